/*
 * Registers the weather sidebar item with a Jackson ObjectMapper, so JSON typed "weather" can be
 * read into WeatherCell.SidebarItem.
 */
package com.evsalin;

import com.miritix.ui.config.Routes;
import com.fasterxml.jackson.databind.ObjectMapper;

public class WeatherRoutes extends Routes {

	private static final long serialVersionUID = 34857443081974692L;
	
	public WeatherRoutes() {
		super();
	}
	
	public static void registerTypes(ObjectMapper mapper) {
		mapper.registerSubtypes(new Class<?>[]{
			WeatherCell.SidebarItem.class
		});
	}

}
