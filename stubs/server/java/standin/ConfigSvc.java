/*
 * STAND-IN: the app config download (AppConfigManager) of the local stand-in server (see
 * StandInServer). Not the real service: it answers the app's bundled res/raw/appconfig.json with
 * the changes kept in the "configs" data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 * GET /appconfig/{platform}_{siteId}_{versionName}.json   the config
 * </pre>
 * The configs document: {"{platform}_{siteId}": {field: value, ...}}; the answer is the bundled
 * config with those top-level fields replaced (for every versionName). A name without an entry
 * answers 404.
 */
class ConfigSvc implements StandInServer.Handler {
	private final Data data;

	ConfigSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) throws IOException {
		if (!c.is("GET", "*") || !c.seg(0).endsWith(".json") || c.seg(0).lastIndexOf('_') < 0) return null;
		String name = c.seg(0).substring(0, c.seg(0).lastIndexOf('_'));
		JsonNode changes;
		synchronized (data) {
			changes = data.object("configs").get(name);
			if (changes == null) return null;
			changes = changes.deepCopy();
		}
		ObjectNode config = (ObjectNode) data.json().readTree(bundled());
		config.setAll((ObjectNode) changes);
		return config;
	}

	/** res/raw/appconfig.json, found upwards from the data folder or the working folder. */
	private File bundled() throws IOException {
		for (File start : new File[] { data.dir(), new File("").getAbsoluteFile() })
			for (File d = start; d != null; d = d.getParentFile()) {
				File f = new File(d, "res/raw/appconfig.json");
				if (f.isFile()) return f;
			}
		throw new IOException("res/raw/appconfig.json not found");
	}
}
