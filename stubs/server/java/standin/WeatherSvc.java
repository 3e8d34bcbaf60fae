/*
 * STAND-IN: the weather handler (Weather) of the local stand-in server (see StandInServer),
 * answering from the weather data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 * GET /Weather/oneday/{city}     Weather: today's forecast and marine entry
 * GET /Weather/sevenday/{city}   Weather: up to seven daily forecasts and marine entries from today
 * </pre>
 * The weather document is {city: {sunrise, sunset, moonrise, moonset, moonPhase, days: [forecast
 * without weekDay], marine?: [marine]}}, day 0 being today; inland cities have no marine list and
 * get an empty marineList. Each forecast's weekDay is its date's weekday, counted from today. The
 * city is matched ignoring case; an unknown city answers 404.
 */
class WeatherSvc implements StandInServer.Handler {
	private final Data data;

	WeatherSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("GET", "oneday", "*")) return weather(c.seg(1), 1);
			if (c.is("GET", "sevenday", "*")) return weather(c.seg(1), 7);
			return null;
		}
	}

	private ObjectNode weather(String city, int days) {
		Map.Entry<String, JsonNode> e = find(city);
		JsonNode c = e.getValue();
		ObjectNode w = data.json().createObjectNode();
		w.put("weatherCity", e.getKey());
		ArrayNode forecasts = w.putArray("forecastList"), marine = w.putArray("marineList");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < days && i < c.path("days").size(); i++)
			forecasts.add(((ObjectNode) c.path("days").get(i)).deepCopy()
					.put("weekDay", today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)));
		for (int i = 0; i < days && i < c.path("marine").size(); i++)
			marine.add(c.path("marine").get(i).deepCopy());
		for (String k : new String[] { "moonPhase", "moonrise", "moonset", "sunrise", "sunset" })
			w.put(k, c.path(k).asText());
		return w;
	}

	private Map.Entry<String, JsonNode> find(String city) {
		for (Iterator<Map.Entry<String, JsonNode>> it = data.object("weather").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			if (e.getKey().equalsIgnoreCase(city)) return e;
		}
		throw StandInServer.Reply.fail(404, "no weather for " + city);
	}
}
