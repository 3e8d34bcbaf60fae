/*
 * STAND-IN: the live-scoring and sport services (LiveScoring.svc, Sport.svc) of the local stand-in
 * server (see StandInServer), answering from the data document "sport".
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data document "sport": {tournaments: [{tournamentId, tournamentName, sportType, sites: [site],
 * points: {win, draw, loss}, groups?: [{groupName, teams: [name]}], matches: [match]}],
 * commentary: {"sport/matchId": [{text, minutes}], newest first}}.
 * <p>
 * A stored match is the wire match without its date and summary: "day" (days from today) and
 * "time" ("HH:mm", or "now-N" for N minutes ago) give matchDate ("yyyy/MM/dd HH:mm", the form the
 * app parses); sportType, title and matchSummary come from the tournament. A match is live while
 * "active" is true; else it is played once its date has passed.
 *
 * <pre>
 * LiveScoring.svc (sport = football | cricket | rugby)
 * GET  /{sport}/matches/[{siteName}/]      [{tournament: [{match: [match]}]}] matches from yesterday on
 * GET  /{sport}/livematches/               [match] active matches
 * POST /{sport}/pastmatches/ {fromDate, toDate}  [{matchId, homeTeam, awayTeam, competitionName, isActive, matchDate, sportType}]
 * GET  /{sport}/match/{matchId}            match
 * GET  /{sport}/match/{matchId}/commentary/  [{text, minutes}]
 * Sport.svc
 * GET  /tournaments/{siteName}/            [{sportType, tournaments: [{tournamentId, tournamentName}]}]
 * GET  /tournament/{id}/fixtures/          [SportDetail] not started, soonest first
 * GET  /tournament/{id}/results/           [SportDetail] played, latest first
 * GET  /tournament/{id}/logs/              [{groupName, tournaments: [SportDetail row]}] from the results
 * </pre>
 */
class Sport {
	static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final String[] SPORTS = {"Football", "Cricket", "Rugby"};

	final Data data;

	Sport(StandInServer server) {
		this.data = server.data();
	}

	// ---------------------------------------------------------------- the data

	List<ObjectNode> tournaments() {
		List<ObjectNode> out = new ArrayList<>();
		for (JsonNode t : data.list("sport", "tournaments"))
			out.add((ObjectNode) t);
		return out;
	}

	ObjectNode tournament(String id) {
		for (ObjectNode t : tournaments())
			if (t.path("tournamentId").asText().equalsIgnoreCase(id)) return t;
		return null;
	}

	static boolean isSport(ObjectNode t, String sport) {
		return t.path("sportType").asText().equalsIgnoreCase(sport);
	}

	static boolean onSite(ObjectNode t, String site) {
		if (site == null) return true;
		for (JsonNode s : t.path("sites"))
			if (s.asText().equalsIgnoreCase(site)) return true;
		return false;
	}

	/** The stored match and its tournament, or null. */
	ObjectNode[] find(String sport, String matchId) {
		for (ObjectNode t : tournaments())
			if (isSport(t, sport))
				for (JsonNode m : t.path("matches"))
					if (m.path("matchId").asText().equals(matchId)) return new ObjectNode[] {(ObjectNode) m, t};
		return null;
	}

	/** The commentary of "sport/matchId", newest first. */
	ArrayNode commentaryOf(String feedId) {
		ObjectNode all = (ObjectNode) data.object("sport").get("commentary");
		if (all == null) data.object("sport").set("commentary", all = data.json().createObjectNode());
		JsonNode list = all.get(feedId.toLowerCase());
		if (!(list instanceof ArrayNode)) all.set(feedId.toLowerCase(), list = data.json().createArrayNode());
		return (ArrayNode) list;
	}

	static LocalDateTime start(JsonNode m) {
		String time = m.path("time").asText("00:00");
		if (time.startsWith("now-"))
			return LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).minusMinutes(Integer.parseInt(time.substring(4)));
		return LocalDate.now().plusDays(m.path("day").asInt()).atTime(LocalTime.parse(time));
	}

	static boolean played(JsonNode m) {
		return !m.path("active").asBoolean() && start(m).isBefore(LocalDateTime.now());
	}

	/** The match as the app reads it. */
	static ObjectNode wire(ObjectNode stored, ObjectNode t) {
		ObjectNode m = stored.deepCopy();
		m.remove("day");
		m.remove("time");
		m.remove("result");
		LocalDateTime start = start(stored);
		String sport = t.path("sportType").asText();
		m.put("matchDate", WIRE.format(start));
		m.put("sportType", sport);
		m.put("title", stored.path("homeTeam").path("teamName").asText() + " vs " + stored.path("awayTeam").path("teamName").asText());
		ObjectNode s = m.putObject("matchSummary");
		s.put("matchId", stored.path("matchId").asText());
		s.put("competitionId", t.path("tournamentId").asText());
		s.put("competitonName", t.path("tournamentName").asText());
		s.put("fixtureDate", DAY.format(start));
		s.put("fixtureTime", String.format("%02d:%02d", start.getHour(), start.getMinute()));
		if (stored.has("endDay")) s.put("fixtureEndDate", DAY.format(LocalDate.now().plusDays(stored.path("endDay").asInt())));
		return m;
	}

	// ---------------------------------------------------------------- LiveScoring.svc

	Object liveScoring(StandInServer.Call c) {
		synchronized (data) {
			String sport = c.seg(0);
			if (c.is("GET", "*", "matches") || c.is("GET", "*", "matches", "*")) return upcoming(sport, c.seg(2));
			if (c.is("GET", "*", "livematches")) return live(sport);
			if (c.is("POST", "*", "pastmatches")) return past(sport, c.jsonBody());
			if (c.is("GET", "*", "match", "*")) {
				ObjectNode[] mt = find(sport, c.seg(2));
				return mt == null ? null : wire(mt[0], mt[1]);
			}
			if (c.is("GET", "*", "match", "*", "commentary"))
				return find(sport, c.seg(2)) == null ? null : commentaryOf(sport + "/" + c.seg(2));
			return null;
		}
	}

	private Object upcoming(String sport, String site) {
		LocalDate from = LocalDate.now().minusDays(1);
		ArrayNode tours = data.json().createArrayNode();
		for (ObjectNode t : tournaments()) {
			if (!isSport(t, sport) || !onSite(t, site)) continue;
			ArrayNode matches = data.json().createArrayNode();
			for (JsonNode m : t.path("matches"))
				if (m.path("active").asBoolean() || !start(m).toLocalDate().isBefore(from)) matches.add(wire((ObjectNode) m, t));
			if (matches.size() > 0) tours.addObject().set("match", matches);
		}
		ArrayNode out = data.json().createArrayNode();
		out.addObject().set("tournament", tours);
		return out;
	}

	private Object live(String sport) {
		ArrayNode out = data.json().createArrayNode();
		for (ObjectNode t : tournaments())
			if (isSport(t, sport))
				for (JsonNode m : t.path("matches"))
					if (m.path("active").asBoolean()) out.add(wire((ObjectNode) m, t));
		return out;
	}

	private Object past(String sport, JsonNode range) {
		LocalDate from = day(range.path("fromDate").asText()), to = day(range.path("toDate").asText());
		ArrayNode out = data.json().createArrayNode();
		for (ObjectNode t : tournaments())
			if (isSport(t, sport))
				for (JsonNode m : t.path("matches")) {
					LocalDate d = start(m).toLocalDate();
					if (!played(m) || (from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
					ObjectNode o = out.addObject();
					o.put("matchId", m.path("matchId").asText());
					o.put("homeTeam", m.path("homeTeam").path("teamName").asText());
					o.put("awayTeam", m.path("awayTeam").path("teamName").asText());
					o.put("competitionName", t.path("tournamentName").asText());
					o.put("isActive", false);
					o.put("matchDate", WIRE.format(start(m)));
					o.put("sportType", t.path("sportType").asText());
				}
		return out;
	}

	/** A date in the app's forms (dashes or slashes, time ignored); null when empty. */
	private static LocalDate day(String s) {
		if (s == null || s.isEmpty()) return null;
		try {
			return LocalDate.parse(s.replace('-', '/').split(" ")[0], DAY);
		} catch (Exception e) {
			throw StandInServer.Reply.fail(400, "bad date " + s);
		}
	}

	// ---------------------------------------------------------------- Sport.svc

	Object sport(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("GET", "tournaments", "*")) return tournamentList(c.seg(1));
			if (!c.is("GET", "tournament", "*", "*")) return null;
			ObjectNode t = tournament(c.seg(1));
			if (t == null) return null;
			switch (c.seg(2).toLowerCase()) {
			case "fixtures": return details(t, false);
			case "results": return details(t, true);
			case "logs": return logs(t);
			default: return null;
			}
		}
	}

	private Object tournamentList(String site) {
		Map<String, ArrayNode> bySport = new LinkedHashMap<>();
		for (ObjectNode t : tournaments())
			if (onSite(t, site)) {
				ObjectNode o = bySport.computeIfAbsent(t.path("sportType").asText(), k -> data.json().createArrayNode()).addObject();
				o.put("tournamentId", t.path("tournamentId").asText());
				o.put("tournamentName", t.path("tournamentName").asText());
			}
		ArrayNode out = data.json().createArrayNode();
		bySport.forEach((s, list) -> out.addObject().put("sportType", s).set("tournaments", list));
		return out;
	}

	/** Fixtures (not started, soonest first) or results (played, latest first). */
	private ArrayNode details(ObjectNode t, boolean results) {
		List<JsonNode> ms = new ArrayList<>();
		for (JsonNode m : t.path("matches"))
			if (results ? played(m) : !m.path("active").asBoolean() && !played(m)) ms.add(m);
		Comparator<JsonNode> soonest = Comparator.comparing(Sport::start);
		ms.sort(results ? soonest.reversed() : soonest);
		ArrayNode out = data.json().createArrayNode();
		for (JsonNode m : ms) {
			ObjectNode d = out.addObject();
			d.put("matchDate", WIRE.format(start(m)));
			d.put("homeTeam", m.path("homeTeam").path("teamName").asText());
			d.put("awayTeam", m.path("awayTeam").path("teamName").asText());
			d.put("homeTeamLogo", m.path("homeImageUrl").asText());
			d.put("awayTeamLogo", m.path("awayImageUrl").asText());
			d.put("venue", m.path("matchDetail").path("venueName").asText());
			d.put("sportType", t.path("sportType").asText());
			if (results) {
				d.put("homeScore", runs(m.path("homeTeamScore").asText()));
				d.put("awayScore", runs(m.path("awayTeamScore").asText()));
				d.put("result", m.path("result").asText(null));
			}
		}
		return out;
	}

	/** The leading number of a score ("168/4" gives 168). */
	static int runs(String score) {
		int n = 0;
		for (int i = 0; i < score.length() && Character.isDigit(score.charAt(i)); i++)
			n = n * 10 + score.charAt(i) - '0';
		return n;
	}

	/** One table per group (else one for the tournament), from the played matches; most points first. */
	private ArrayNode logs(ObjectNode t) {
		Map<String, ObjectNode> rows = new LinkedHashMap<>();
		for (JsonNode m : t.path("matches")) {
			if (!played(m)) continue;
			int h = runs(m.path("homeTeamScore").asText()), a = runs(m.path("awayTeamScore").asText());
			record(rows, t, m.path("homeTeam").path("teamName").asText(), Integer.compare(h, a));
			record(rows, t, m.path("awayTeam").path("teamName").asText(), Integer.compare(a, h));
		}
		List<ObjectNode> all = new ArrayList<>(rows.values());
		all.sort(Comparator.comparing((ObjectNode r) -> r.get("points").asInt()).thenComparing(r -> r.get("won").asInt()).reversed()
				.thenComparing(r -> r.get("homeTeam").asText()));
		ArrayNode out = data.json().createArrayNode();
		JsonNode groups = t.path("groups");
		if (groups.size() == 0) {
			ObjectNode g = out.addObject().put("groupName", t.path("tournamentName").asText());
			g.putArray("tournaments").addAll(new ArrayList<JsonNode>(all));
		}
		for (JsonNode gr : groups) {
			ArrayNode list = out.addObject().put("groupName", gr.path("groupName").asText()).putArray("tournaments");
			for (ObjectNode r : all)
				for (JsonNode name : gr.path("teams"))
					if (name.asText().equals(r.get("homeTeam").asText())) list.add(r);
		}
		return out;
	}

	private static void record(Map<String, ObjectNode> rows, ObjectNode t, String team, int outcome) {
		ObjectNode r = rows.computeIfAbsent(team, k -> JsonNodeFactory.instance.objectNode().put("homeTeam", k)
				.put("won", 0).put("lost", 0).put("drew", 0).put("points", 0).put("sportType", t.path("sportType").asText()));
		String key = outcome > 0 ? "won" : outcome < 0 ? "lost" : "drew";
		r.put(key, r.get(key).asInt() + 1);
		r.put("points", r.get("points").asInt() + t.path("points").path(outcome > 0 ? "win" : outcome < 0 ? "loss" : "draw").asInt());
	}
}
