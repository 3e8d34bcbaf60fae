/*
 * STAND-IN: the CMS polls service (Vote.svc) of the local stand-in server (see StandInServer),
 * counting votes in the votes data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * GET  /Vote.svc/{voteId}                  VoteResult {voteId, question, options [{voteOptionId, text, votes}]}
 * POST /Vote.svc/vote/{voteOptionId}       adds one vote to the option; 204
 * POST /Vote.svc/demographic   VoteDemographicParam {voteId, gender, age, location}: kept under the poll's demographics; 204
 * </pre>
 * Data: votes {voteId: {question, options: [...], demographics: [...]}}.
 */
class VoteSvc implements StandInServer.Handler {
	private static final StandInServer.Reply NO_CONTENT = new StandInServer.Reply(204, "text/plain", new byte[0]);
	private final Data data;

	VoteSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("POST", "vote", "*")) {
				for (JsonNode poll : data.object("votes"))
					for (JsonNode o : poll.path("options"))
						if (o.path("voteOptionId").asText().equalsIgnoreCase(c.seg(1))) {
							((ObjectNode) o).put("votes", o.path("votes").asInt() + 1);
							return NO_CONTENT;
						}
				throw StandInServer.Reply.fail(404, "no vote option " + c.seg(1));
			}
			if (c.is("POST", "demographic")) {
				JsonNode p = c.jsonBody();
				JsonNode poll = data.object("votes").get(p.path("voteId").asText());
				if (poll == null) throw StandInServer.Reply.fail(404, "no poll " + p.path("voteId").asText());
				JsonNode list = poll.get("demographics");
				if (list == null || !list.isArray()) ((ObjectNode) poll).set("demographics", list = data.json().createArrayNode());
				((com.fasterxml.jackson.databind.node.ArrayNode) list).add(p);
				return NO_CONTENT;
			}
			if (c.is("GET", "*")) {
				JsonNode poll = data.object("votes").get(c.seg(0));
				if (poll == null) throw StandInServer.Reply.fail(404, "no poll " + c.seg(0));
				ObjectNode out = data.json().createObjectNode();
				out.put("voteId", c.seg(0));
				out.put("question", poll.path("question").asText());
				out.set("options", poll.path("options").deepCopy());
				return out;
			}
			return null;
		}
	}
}
