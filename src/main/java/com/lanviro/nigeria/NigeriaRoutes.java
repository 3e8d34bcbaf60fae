/*
 * Route set for the app, built on the sport routes, plus JSON registration of the settings route
 * type.
 */
package com.lanviro.nigeria;

import com.miritix.ui.config.Routes;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import za.co.melmerix.config.SportRoutes;

public class NigeriaRoutes extends Routes {

    private static final long serialVersionUID = -8670381697505793936L;

    public NigeriaRoutes() {
        super(new SportRoutes());
    }

    /**
     * Maps the type name "settings" to SettingsFrag.Route, so JSON route entries with that name
     * read as a settings route.
     */
    public static void registerTypes(ObjectMapper om) {
        om.registerSubtypes(new NamedType(SettingsFrag.Route.class, SettingsFrag.Route.ROUTE));
    }
}
