/*
 * STAND-IN: shared rules of the stand-in CMS services (see StandInServer): which articles belong to a
 * category, ordering, paging, and how an article is put on the wire.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Cms {
	static final int DEFAULT_PAGE_SIZE = 20;
	static final int TYPE_META = 3, TYPE_GALLERY = 20, TYPE_VIDEO = 21;

	/** Image sizes of the Multimedia service's itemSize ("original" keeps the stored size). */
	static final Map<String, int[]> SIZES = Map.of("large", new int[] { 640, 360 }, "medium", new int[] { 320, 180 },
			"small", new int[] { 160, 90 }, "thumbnail", new int[] { 120, 68 });

	private Cms() {
	}

	/** The article's category paths, lower case: categoryBreadCrumb and categoryBreadCrumbs. */
	static List<String> crumbs(JsonNode a) {
		List<String> l = new ArrayList<>();
		if (a.hasNonNull("categoryBreadCrumb")) l.add(a.get("categoryBreadCrumb").asText().toLowerCase(Locale.ROOT));
		for (JsonNode c : a.path("categoryBreadCrumbs"))
			l.add(c.asText().toLowerCase(Locale.ROOT));
		return l;
	}

	/** The site of the article: the first segment of its breadcrumb. */
	static String site(JsonNode a) {
		List<String> c = crumbs(a);
		return c.isEmpty() ? "" : c.get(0).split("/")[0];
	}

	/** True when one of the article's categories is the path or lies below it ("news" holds "news/sport"). */
	static boolean under(JsonNode a, String path) {
		String p = trim(path.toLowerCase(Locale.ROOT));
		for (String c : crumbs(a))
			if (c.equals(p) || c.startsWith(p + "/")) return true;
		return false;
	}

	private static String trim(String p) {
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		while (p.startsWith("/")) p = p.substring(1);
		return p;
	}

	static int type(JsonNode a) {
		return a.path("type").asInt(2);
	}

	static LocalDateTime date(JsonNode a) {
		String s = a.hasNonNull("displayDate") ? a.get("displayDate").asText() : a.path("publishedDate").asText();
		return parse(s, Data.DATE);
	}

	static LocalDateTime parse(String s, DateTimeFormatter f) {
		try {
			return f == null ? LocalDateTime.parse(s) : LocalDateTime.parse(s, f);
		} catch (Exception e) {
			return LocalDateTime.MIN;
		}
	}

	static void newestFirst(List<ObjectNode> list) {
		list.sort(Comparator.comparing(Cms::date).reversed());
	}

	/** One page of items as an EntityList {entities, pageNo, pageSize, totalEntities}; pages count from 1. */
	static ObjectNode page(Data data, List<? extends JsonNode> items, int pageNo, int pageSize) {
		pageNo = Math.max(1, pageNo);
		pageSize = pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
		ObjectNode list = data.json().createObjectNode();
		ArrayNode entities = list.putArray("entities");
		long from = (long) (pageNo - 1) * pageSize;
		for (long i = from; i < Math.min(items.size(), from + pageSize); i++)
			entities.add(items.get((int) i));
		list.put("pageNo", pageNo);
		list.put("pageSize", pageSize);
		list.put("totalEntities", items.size());
		return list;
	}

	/**
	 * The article as sent: a copy with its current body (live posts on top for live-update
	 * articles) and comment count; keywords only when asked; related articles only when asked.
	 */
	static ObjectNode render(Data data, ObjectNode a, boolean keywords, boolean related) {
		ObjectNode out = a.deepCopy();
		String id = a.path("articleId").asText();
		out.put("body", body(data, a));
		out.put("commentCount", data.commentCount(id));
		if (!keywords) out.remove("keywords");
		if (related) out.set("relatedArticleLinks", related(data, a, 3));
		else out.remove("relatedArticleLinks");
		return out;
	}

	static boolean isLive(JsonNode a) {
		for (JsonNode kv : a.path("extendedProperties"))
			if ("live".equalsIgnoreCase(kv.path("Key").asText()) && "updates".equalsIgnoreCase(kv.path("Value").asText())) return true;
		return false;
	}

	/** Published live posts of the article, newest first. */
	static List<ObjectNode> publishedPosts(Data data, String articleId) {
		List<ObjectNode> posts = new ArrayList<>();
		for (JsonNode p : data.livePosts(articleId))
			if (p instanceof ObjectNode && ("1".equals(p.path("State").asText()) || "published".equalsIgnoreCase(p.path("State").asText())))
				posts.add((ObjectNode) p);
		posts.sort(Comparator.comparing((ObjectNode p) -> parse(p.path("PostedOn").asText(), null)).reversed());
		return posts;
	}

	/** The body; a live-update article gets its published posts on top, newest first. */
	static String body(Data data, ObjectNode a) {
		String body = a.path("body").asText("");
		if (!isLive(a)) return body;
		StringBuilder sb = new StringBuilder("<div class=\"liveupdates\">");
		for (ObjectNode p : publishedPosts(data, a.path("articleId").asText())) {
			LocalDateTime t = parse(p.path("PostedOn").asText(), null);
			sb.append("<div class=\"livepost\"><strong>").append(t == LocalDateTime.MIN ? "" : String.format("%02d:%02d", t.getHour(), t.getMinute()))
					.append("</strong> ").append(p.path("PostedText").asText("")).append("</div>");
		}
		return sb.append("</div>").append(body).toString();
	}

	private static Set<String> keywordSet(JsonNode a) {
		Set<String> s = new HashSet<>();
		for (JsonNode kv : a.path("keywords"))
			for (JsonNode k : kv.path("Value"))
				s.add(kv.path("Key").asText().toLowerCase(Locale.ROOT) + "/" + k.asText().toLowerCase(Locale.ROOT));
		return s;
	}

	static boolean hasKeyword(JsonNode a, String group, String keyword) {
		return keywordSet(a).contains(group.toLowerCase(Locale.ROOT) + "/" + keyword.toLowerCase(Locale.ROOT));
	}

	/**
	 * Up to max other articles of the same site, ranked by shared keywords (2 each) and same
	 * category (1), newest first on ties, as RelatedArticle {articleId, publishedDate, siteName,
	 * synopsis, thumbnailURL, title, type}.
	 */
	static ArrayNode related(Data data, ObjectNode a, int max) {
		Set<String> kw = keywordSet(a);
		List<String> cr = crumbs(a);
		String site = site(a);
		List<ObjectNode> cands = new ArrayList<>();
		Map<ObjectNode, Integer> score = new java.util.IdentityHashMap<>();
		for (ObjectNode o : data.articles()) {
			if (o == a || !site(o).equals(site) || type(o) == TYPE_META) continue;
			Set<String> shared = keywordSet(o);
			shared.retainAll(kw);
			int s = shared.size() * 2 + (!cr.isEmpty() && crumbs(o).contains(cr.get(0)) ? 1 : 0);
			if (s > 0) {
				score.put(o, s);
				cands.add(o);
			}
		}
		cands.sort(Comparator.comparing((ObjectNode o) -> score.get(o)).thenComparing(Cms::date).reversed());
		ArrayNode out = data.json().createArrayNode();
		for (ObjectNode o : cands.subList(0, Math.min(max, cands.size()))) {
			ObjectNode r = out.addObject();
			r.put("articleId", o.path("articleId").asText());
			r.put("publishedDate", o.path("publishedDate").asText());
			r.put("siteName", site(o));
			r.put("synopsis", o.path("synopsis").asText());
			r.put("thumbnailURL", o.path("thumbnailURL").asText());
			r.put("title", o.path("title").asText());
			r.put("type", type(o));
		}
		return out;
	}

	/** Title, synopsis, author, body text and keywords, lower case, for search. */
	static String text(Data data, ObjectNode a) {
		StringBuilder sb = new StringBuilder();
		for (String f : new String[] { "title", "synopsis", "author" })
			sb.append(a.path(f).asText("")).append(' ');
		sb.append(body(data, a).replaceAll("<[^>]*>", " ")).append(' ');
		for (String k : keywordSet(a))
			sb.append(k.substring(k.indexOf('/') + 1)).append(' ');
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	/** A stand-in image URL ({base}/img/...) set to the size named by itemSize; other URLs as they are. */
	static String resize(String url, String itemSize) {
		int[] wh = itemSize == null ? null : SIZES.get(itemSize.toLowerCase(Locale.ROOT));
		if (url == null || wh == null || !url.startsWith("{base}/img/")) return url;
		int q = url.indexOf('?');
		StringBuilder sb = new StringBuilder(q < 0 ? url : url.substring(0, q)).append("?w=").append(wh[0]).append("&h=").append(wh[1]);
		if (q >= 0)
			for (String kv : url.substring(q + 1).split("&"))
				if (!kv.isEmpty() && !kv.startsWith("w=") && !kv.startsWith("h=")) sb.append('&').append(kv);
		return sb.toString();
	}

	/** Applies resize to the article's thumbnail and images (and their width/height). */
	static ObjectNode resized(ObjectNode a, String itemSize) {
		int[] wh = itemSize == null ? null : SIZES.get(itemSize.toLowerCase(Locale.ROOT));
		if (wh == null) return a;
		if (a.hasNonNull("thumbnailURL")) a.put("thumbnailURL", resize(a.get("thumbnailURL").asText(), itemSize));
		for (JsonNode img : a.path("images"))
			if (img instanceof ObjectNode && img.path("url").asText().startsWith("{base}/img/")) {
				((ObjectNode) img).put("url", resize(img.get("url").asText(), itemSize));
				((ObjectNode) img).put("width", wh[0]);
				((ObjectNode) img).put("height", wh[1]);
			}
		return a;
	}
}
