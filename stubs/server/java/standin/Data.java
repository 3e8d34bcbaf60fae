/*
 * STAND-IN: the data store of the local stand-in server (see StandInServer). Not the real service's
 * data: plain JSON documents read from stubs/server/data, held and changed in memory.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One JSON document per data file, by file name without ".json" (articles, galleries, comments,
 * liveposts, pages, ...). Documents are live: changes through the methods below (or on the nodes
 * themselves, inside {@code synchronized (data)}) show in the next answer. Nothing is written back.
 *
 * <ul>
 * <li>articles: [Article] in the app's wire form; an article's categories are its categoryBreadCrumb
 * and categoryBreadCrumbs ("site/cat/sub"); ids are UUID strings.</li>
 * <li>galleries: {articleId: [GalleryItem {url, blurb}]} (a video article's first item is the video).</li>
 * <li>comments: {articleId: [Comment, with replies in childComments]}.</li>
 * <li>liveposts: {articleId: [LiveUpdateArticleInfo]} for live-update articles.</li>
 * <li>pages: {name: html} served under /web/name.</li>
 * </ul>
 * Strings may contain {base}, the server's own address.
 */
public class Data {
	/** The app's date form for article and comment dates. */
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm:ss a", Locale.US);

	private final ObjectMapper json = new ObjectMapper();
	private final Map<String, JsonNode> docs = new LinkedHashMap<>();
	private File dir;

	/**
	 * Reads the data folder: -Dstandin.data, else stubs/server/data found upwards from the working
	 * folder or from where this class was loaded; none found gives empty data.
	 */
	public static Data load() throws IOException {
		String p = System.getProperty("standin.data");
		if (p != null) return load(new File(p));
		List<File> starts = new ArrayList<>();
		starts.add(new File("").getAbsoluteFile());
		try {
			starts.add(new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
		}
		for (File start : starts)
			for (File d = start; d != null; d = d.getParentFile()) {
				File f = new File(d, "stubs/server/data");
				if (f.isDirectory()) return load(f);
			}
		return new Data();
	}

	public static Data load(File dir) throws IOException {
		Data d = new Data();
		d.dir = dir;
		File[] files = dir.listFiles((f, n) -> n.endsWith(".json"));
		if (files != null)
			for (File f : files)
				d.docs.put(f.getName().substring(0, f.getName().length() - 5), d.json.readTree(f));
		return d;
	}

	public File dir() {
		return dir;
	}

	public ObjectMapper json() {
		return json;
	}

	/** The live document of that name, or null. */
	public synchronized JsonNode doc(String name) {
		return docs.get(name);
	}

	public synchronized void putDoc(String name, JsonNode doc) {
		docs.put(name, doc);
	}

	/** The document as an array, made empty if missing. */
	public synchronized ArrayNode array(String name) {
		JsonNode n = docs.get(name);
		if (!(n instanceof ArrayNode)) docs.put(name, n = json.createArrayNode());
		return (ArrayNode) n;
	}

	/** The document as an object, made empty if missing. */
	public synchronized ObjectNode object(String name) {
		JsonNode n = docs.get(name);
		if (!(n instanceof ObjectNode)) docs.put(name, n = json.createObjectNode());
		return (ObjectNode) n;
	}

	/** The array under key in object document name, made empty if missing. */
	public synchronized ArrayNode list(String name, String key) {
		ObjectNode o = object(name);
		JsonNode n = o.get(key);
		if (!(n instanceof ArrayNode)) o.set(key, n = json.createArrayNode());
		return (ArrayNode) n;
	}

	// ---------------------------------------------------------------- articles

	public synchronized List<ObjectNode> articles() {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode n : array("articles"))
			if (n instanceof ObjectNode) list.add((ObjectNode) n);
		return list;
	}

	public synchronized ObjectNode article(String id) {
		for (ObjectNode a : articles())
			if (a.path("articleId").asText().equalsIgnoreCase(id)) return a;
		return null;
	}

	/** Adds an article, or replaces the one with the same articleId. A missing id gets a new UUID. */
	public synchronized ObjectNode putArticle(ObjectNode article) {
		if (!article.hasNonNull("articleId")) article.put("articleId", UUID.randomUUID().toString());
		ArrayNode all = array("articles");
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).path("articleId").asText().equalsIgnoreCase(article.get("articleId").asText())) {
				all.set(i, article);
				return article;
			}
		all.add(article);
		return article;
	}

	public ObjectNode putArticle(String articleJson) throws IOException {
		return putArticle((ObjectNode) json.readTree(articleJson));
	}

	// ---------------------------------------------------------------- galleries

	public synchronized ArrayNode galleryItems(String articleId) {
		return list("galleries", articleId);
	}

	public synchronized ObjectNode addGalleryItem(String articleId, String url, String blurb) {
		ObjectNode item = galleryItems(articleId).addObject();
		item.put("url", url);
		item.put("blurb", blurb);
		return item;
	}

	// ---------------------------------------------------------------- comments

	/** Top-level comments of the article, replies inside each one's childComments. */
	public synchronized ArrayNode comments(String articleId) {
		return list("comments", articleId);
	}

	/**
	 * Stores a posted comment: gives it an id and (if missing) a creation date; a comment with a
	 * parentId goes into that top-level comment's childComments. Returns null when the parent is
	 * unknown.
	 */
	public synchronized ObjectNode addComment(String articleId, ObjectNode comment) {
		comment.put("id", UUID.randomUUID().toString());
		if (!comment.hasNonNull("creationDate") || comment.get("creationDate").asText().isEmpty())
			comment.put("creationDate", DATE.format(LocalDateTime.now()));
		String parentId = comment.path("parentId").asText("");
		ArrayNode top = comments(articleId);
		if (parentId.isEmpty()) {
			comment.remove("parentId");
			comment.set("childComments", json.createArrayNode());
			top.add(comment);
			return comment;
		}
		for (JsonNode c : top)
			if (c.path("id").asText().equals(parentId)) {
				comment.remove("childComments");
				JsonNode kids = c.get("childComments");
				if (!(kids instanceof ArrayNode)) ((ObjectNode) c).set("childComments", kids = json.createArrayNode());
				((ArrayNode) kids).add(comment);
				return comment;
			}
		return null;
	}

	/** Comments and replies of the article. */
	public synchronized int commentCount(String articleId) {
		JsonNode list = object("comments").get(articleId);
		int n = 0;
		if (list != null)
			for (JsonNode c : list)
				n += 1 + c.path("childComments").size();
		return n;
	}

	// ---------------------------------------------------------------- live posts

	public synchronized ArrayNode livePosts(String articleId) {
		return list("liveposts", articleId);
	}

	/** Adds a published live post to a live-update article, posted now. */
	public synchronized ObjectNode addLivePost(String articleId, String text) {
		ArrayNode posts = livePosts(articleId);
		int id = 1;
		for (JsonNode p : posts)
			id = Math.max(id, p.path("PostId").asInt() + 1);
		ObjectNode p = posts.addObject();
		p.put("PostId", id);
		p.put("CmsArticleId", articleId);
		p.put("PostedOn", LocalDateTime.now().withNano(0).toString());
		p.put("State", "1");
		p.put("PostedText", text);
		return p;
	}
}
