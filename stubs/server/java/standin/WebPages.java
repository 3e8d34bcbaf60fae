/*
 * STAND-IN: the web pages of the local stand-in server (see StandInServer): what the articles'
 * articleURL / mobileURL, the video items and the config's web view routes point at.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * GET /web/article/{articleId}   the article as a plain HTML page
 * GET /web/video/{articleId}     a video article's player page (a still image and the title)
 * GET /web/embed.verite.co/timeline/?source=   a timeline embed page naming its source
 * GET /web/{name}                the HTML stored under name in the pages document
 * </pre>
 */
class WebPages implements StandInServer.Handler {
	private final StandInServer server;
	private final Data data;

	WebPages(StandInServer server) {
		this.server = server;
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("GET", "article", "*") || c.is("GET", "video", "*")) {
				ObjectNode a = data.article(c.seg(1));
				if (a == null) return null;
				String title = esc(a.path("title").asText());
				String img = esc(a.path("thumbnailURL").asText());
				String main = c.seg(0).equals("video")
						? "<div class=\"video\"><img src=\"" + img + "\" width=\"100%\"><p>&#9654; " + title + "</p></div>"
						: "<h1>" + title + "</h1><p><em>" + esc(a.path("synopsis").asText()) + "</em></p>" + Cms.body(data, a);
				return StandInServer.Reply.html(server, page(title, main));
			}
			if (c.is("GET", "embed.verite.co", "timeline")) {
				String source = esc(c.q("source") == null ? "" : c.q("source"));
				return StandInServer.Reply.html(server, page("Timeline " + source, "<div class=\"timeline\">Timeline " + source + "</div>"));
			}
			if (c.is("GET", "*")) {
				JsonNode html = data.object("pages").get(c.seg(0));
				return html == null ? null : StandInServer.Reply.html(server, html.asText());
			}
			return null;
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
