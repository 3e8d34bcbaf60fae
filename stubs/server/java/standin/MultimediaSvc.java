/*
 * STAND-IN: the CMS multimedia service (Multimedia.svc) of the local stand-in server (see
 * StandInServer), answering from the articles and galleries data documents.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * GET /Multimedia.svc/{site}/{itemSize}?pageNo&pageSize&breadcrumb        EntityList&lt;Article&gt;
 * GET /Multimedia.svc/{cmsArticleId}/{itemSize}/items?pageNo&pageSize     EntityList&lt;GalleryItem&gt; {url, blurb}
 * </pre>
 * The feed holds the gallery (20) and video (21) articles under site/breadcrumb (breadcrumb
 * "multimedia" when missing), newest first. itemSize (original, large, medium, small, thumbnail)
 * sets the size of the stand-in's own images.
 */
class MultimediaSvc implements StandInServer.Handler {
	private final Data data;

	MultimediaSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("GET", "*", "*")) return feed(c);
			if (c.is("GET", "*", "*", "items")) return items(c);
			return null;
		}
	}

	private Object feed(StandInServer.Call c) {
		String crumb = c.q("breadcrumb");
		String path = c.seg(0) + "/" + (crumb == null || crumb.isEmpty() ? "multimedia" : crumb);
		List<ObjectNode> list = new ArrayList<>();
		for (ObjectNode a : data.articles())
			if ((Cms.type(a) == Cms.TYPE_GALLERY || Cms.type(a) == Cms.TYPE_VIDEO) && Cms.under(a, path)) list.add(a);
		Cms.newestFirst(list);
		ObjectNode page = Cms.page(data, list, c.qInt("pageNo", 1), c.qInt("pageSize", Cms.DEFAULT_PAGE_SIZE));
		ArrayNode out = data.json().createArrayNode();
		for (JsonNode a : page.get("entities"))
			out.add(Cms.resized(Cms.render(data, (ObjectNode) a, true, false), c.seg(1)));
		page.set("entities", out);
		return page;
	}

	private Object items(StandInServer.Call c) {
		String id = c.seg(0);
		JsonNode stored = data.object("galleries").get(id);
		if (data.article(id) == null && stored == null) throw StandInServer.Reply.fail(404, "no gallery " + id);
		List<ObjectNode> items = new ArrayList<>();
		for (JsonNode n : data.galleryItems(id)) {
			ObjectNode item = (ObjectNode) n.deepCopy();
			item.put("url", Cms.resize(item.path("url").asText(null), c.seg(1)));
			items.add(item);
		}
		return Cms.page(data, items, c.qInt("pageNo", 1), c.qInt("pageSize", Cms.DEFAULT_PAGE_SIZE));
	}
}
