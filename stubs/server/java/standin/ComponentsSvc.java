/*
 * STAND-IN: the CMS components service (Components.svc) of the local stand-in server (see
 * StandInServer), answering from the components data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * GET /Components.svc/{componentId}           Component {componentId, name, content}: the published content
 * GET /Components.svc/{componentId}/preview   the same with the draft content (the published one when there is no draft)
 * </pre>
 * Data: components {componentId: {name, content, draft}}.
 */
class ComponentsSvc implements StandInServer.Handler {
	private final Data data;

	ComponentsSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			boolean preview = c.is("GET", "*", "preview");
			if (!preview && !c.is("GET", "*")) return null;
			JsonNode stored = data.object("components").get(c.seg(0));
			if (stored == null) throw StandInServer.Reply.fail(404, "no component " + c.seg(0));
			ObjectNode out = data.json().createObjectNode();
			out.put("componentId", c.seg(0));
			out.put("name", stored.path("name").asText());
			out.put("content", (preview && stored.hasNonNull("draft") ? stored.get("draft") : stored.path("content")).asText());
			return out;
		}
	}
}
