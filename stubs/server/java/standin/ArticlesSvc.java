/*
 * STAND-IN: the CMS article service (Articles.svc) of the local stand-in server (see StandInServer),
 * answering from the articles, comments and liveposts data documents.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * GET  /Articles.svc/{site}/{c1}[/{c2}..{c5}]/?pageNo&pageSize&all&keywords   EntityList&lt;Article&gt;
 * GET  /Articles.svc/{site}/{articleId}?ww&related&keywords                    Article
 * GET  /Articles.svc/{site}/{articleId}/body/?ww                               ArticleBody {body}
 * GET  /Articles.svc/{site}/{articleId}/comments/?pageNo&pageSize&sortOrder&loadUserProfiles   EntityList&lt;Comment&gt;
 * POST /Articles.svc/{site}/{articleId}/comments/   Comment                      the stored Comment (rapUserId: a Rap token of a signed-in user, see RapProfile)
 * GET  /Articles.svc/{site}/keyword/{group}/{keyword}/                         EntityList&lt;Article&gt;
 * POST /Articles.svc/search?keywords   ArticleSearchQueryParam                  EntityList&lt;Article&gt;
 * POST /Articles.svc/LiveArticleInfo   LiveUpdateArticleParam                   PagedList&lt;LiveUpdateArticleInfo&gt;
 * </pre>
 * Literal segments win over category names; "/{site}/{id}" (no trailing slash) is an article,
 * "/{site}/{cat}/" a category. Articles are found by id whatever the site segment says.
 */
class ArticlesSvc implements StandInServer.Handler {
	private final Data data;

	ArticlesSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("POST", "search")) return search(c);
			if (c.is("POST", "LiveArticleInfo")) return liveInfo(c);
			if (c.is("GET", "*", "*") && !c.trailingSlash) return article(c);
			if (c.is("GET", "*", "*", "body")) return body(c);
			if (c.is("GET", "*", "*", "comments")) return comments(c);
			if (c.is("POST", "*", "*", "comments")) return postComment(c);
			if (c.is("GET", "*", "keyword", "*", "*")) return keyword(c);
			if (c.method.equals("GET") && c.path.size() >= 2 && c.path.size() <= 6) return category(c);
			return null;
		}
	}

	private ObjectNode find(String id) {
		ObjectNode a = data.article(id);
		if (a == null) throw StandInServer.Reply.fail(404, "no article " + id);
		return a;
	}

	/** Articles of the category path and below, newest first; all=false leaves out meta articles. */
	private Object category(StandInServer.Call c) {
		String path = String.join("/", c.path);
		boolean all = c.qBool("all", true), keywords = c.qBool("keywords", true);
		List<ObjectNode> list = new ArrayList<>();
		for (ObjectNode a : data.articles())
			if (Cms.under(a, path) && (all || Cms.type(a) != Cms.TYPE_META)) list.add(a);
		return page(list, c.qInt("pageNo", 1), c.qInt("pageSize", Cms.DEFAULT_PAGE_SIZE), keywords);
	}

	private ObjectNode page(List<ObjectNode> list, int pageNo, int pageSize, boolean keywords) {
		Cms.newestFirst(list);
		ObjectNode page = Cms.page(data, list, pageNo, pageSize);
		ArrayNode out = data.json().createArrayNode();
		for (JsonNode a : page.get("entities"))
			out.add(Cms.render(data, (ObjectNode) a, keywords, false));
		page.set("entities", out);
		return page;
	}

	private Object article(StandInServer.Call c) {
		return Cms.render(data, find(c.seg(1)), c.qBool("keywords", true), c.qBool("related", false));
	}

	private Object body(StandInServer.Call c) {
		ObjectNode body = data.json().createObjectNode();
		body.put("body", Cms.body(data, find(c.seg(1))));
		return body;
	}

	/**
	 * Top-level comments, paged, replies in childComments (oldest first). sortOrder=1 gives the
	 * oldest first (new comments come last, as the app appends them), anything else newest first.
	 * loadUserProfiles=false leaves out profilePic.
	 */
	private Object comments(StandInServer.Call c) {
		String id = find(c.seg(1)).path("articleId").asText();
		boolean profiles = c.qBool("loadUserProfiles", true);
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode n : data.comments(id)) {
			ObjectNode copy = (ObjectNode) n.deepCopy();
			List<ObjectNode> kids = new ArrayList<>();
			for (JsonNode k : copy.path("childComments"))
				kids.add((ObjectNode) k);
			kids.sort(Comparator.comparing(ArticlesSvc::created));
			ArrayNode ka = copy.putArray("childComments");
			for (ObjectNode k : kids) {
				if (!profiles) k.remove("profilePic");
				ka.add(k);
			}
			if (!profiles) copy.remove("profilePic");
			list.add(copy);
		}
		Comparator<ObjectNode> order = Comparator.comparing(ArticlesSvc::created);
		list.sort(c.qInt("sortOrder", 1) == 1 ? order : order.reversed());
		return Cms.page(data, list, c.qInt("pageNo", 1), c.qInt("pageSize", Cms.DEFAULT_PAGE_SIZE));
	}

	private static java.time.LocalDateTime created(JsonNode comment) {
		return Cms.parse(comment.path("creationDate").asText(), Data.DATE);
	}

	private Object postComment(StandInServer.Call c) {
		String id = find(c.seg(1)).path("articleId").asText();
		JsonNode body = c.jsonBody();
		if (!(body instanceof ObjectNode) || body.path("body").asText("").trim().isEmpty())
			throw StandInServer.Reply.fail(400, "a comment needs a body");
		if (RapProfile.user(data, body.path("rapUserId").asText("")) == null)
			throw StandInServer.Reply.fail(401, "a comment needs a signed-in Rap user");
		ObjectNode stored = data.addComment(id, (ObjectNode) body);
		if (stored == null) throw StandInServer.Reply.fail(404, "no comment " + body.path("parentId").asText());
		return stored;
	}

	private Object keyword(StandInServer.Call c) {
		List<ObjectNode> list = new ArrayList<>();
		for (ObjectNode a : data.articles())
			if (Cms.under(a, c.seg(0)) && Cms.hasKeyword(a, c.seg(2), c.seg(3))) list.add(a);
		return page(list, c.qInt("pageNo", 1), c.qInt("pageSize", Cms.DEFAULT_PAGE_SIZE), true);
	}

	/** Articles of siteName (all sites when empty) containing every word of searchTerm. */
	private Object search(StandInServer.Call c) {
		JsonNode p = c.jsonBody();
		String site = p.path("siteName").asText("");
		String[] words = p.path("searchTerm").asText("").toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<ObjectNode> list = new ArrayList<>();
		if (!words[0].isEmpty())
			for (ObjectNode a : data.articles()) {
				if (!site.isEmpty() && !Cms.under(a, site)) continue;
				String text = Cms.text(data, a);
				boolean all = true;
				for (String w : words)
					all &= text.contains(w);
				if (all) list.add(a);
			}
		return page(list, p.path("pageNumber").asInt(1), p.path("pageSize").asInt(Cms.DEFAULT_PAGE_SIZE), c.qBool("keywords", true));
	}

	/** Published posts of a live-update article, newest first, as PagedList {Items, PageNumber, PageSize, TotalItems}. */
	private Object liveInfo(StandInServer.Call c) {
		JsonNode p = c.jsonBody();
		String id = find(p.path("CmsArticleId").asText()).path("articleId").asText();
		List<ObjectNode> posts = Cms.publishedPosts(data, id);
		ObjectNode page = Cms.page(data, posts, p.path("PageNumber").asInt(1), p.path("PageSize").asInt(Cms.DEFAULT_PAGE_SIZE));
		ObjectNode out = data.json().createObjectNode();
		out.set("Items", page.get("entities").deepCopy());
		out.set("PageNumber", page.get("pageNo"));
		out.set("PageSize", page.get("pageSize"));
		out.set("TotalItems", page.get("totalEntities"));
		return out;
	}
}
