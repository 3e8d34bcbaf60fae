/*
 * STAND-IN: the CMS related-articles service (RelatedArticle.svc) of the local stand-in server (see
 * StandInServer), answering from the articles data document.
 */
package standin;

/**
 * <pre>
 * GET /RelatedArticle.svc/{articleId}   [RelatedArticle]: up to 5 other articles of its site, ranked by shared keywords and category
 * </pre>
 */
class RelatedArticleSvc implements StandInServer.Handler {
	private final Data data;

	RelatedArticleSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (!c.is("GET", "*")) return null;
			com.fasterxml.jackson.databind.node.ObjectNode a = data.article(c.seg(0));
			if (a == null) throw StandInServer.Reply.fail(404, "no article " + c.seg(0));
			return Cms.related(data, a, 5);
		}
	}
}
