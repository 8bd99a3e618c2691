/*
 * Stand-in paths of frecrelibrary's login, news and terms servers: daily login bonus days per
 * account (by the request's timezone), the login count, the next check time, the latest news and
 * the terms of use. All in memory.
 */
package standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FrecreLoginPaths {
	private static final Map<StandInServer, FrecreLoginPaths> AREAS = new ConcurrentHashMap<>();

	/** Login days per account id. */
	private final Map<String, Set<LocalDate>> days = new ConcurrentHashMap<>();
	private int newsId = 1;
	private final int termsId = 1;
	private String newsMessage;
	private String newsUrl;

	static void register(StandInServer s) {
		FrecreLoginPaths area = new FrecreLoginPaths();
		AREAS.put(s, area);
		s.handle("/DaylyLogin", (server, req) -> area.daylyLogin(req));
		s.handle("/LoginCount", (server, req) -> StandInServer.Reply.text("" + area.days(req).size()));
		s.handle("/DaylyLoginNextTime", (server, req) -> StandInServer.Reply.text(
				"" + nextDay(req).toInstant().toEpochMilli()));
		s.handle("/News", (server, req) -> area.news(req));
		s.handle("/Terms", (server, req) -> StandInServer.Reply.json("{\"termsId\":" + area.termsId
				+ ",\"termsMessage\":" + quote("Terms of use of " + req.get("pkg") + " (" + req.get("la") + "_"
						+ req.get("lo") + "): play fair. Full text: https://" + req.get("pkg") + ".example/terms") + "}"));
	}

	/** Puts out a new news item: the next /News reply carries it under a new newsId. */
	public static void publishNews(StandInServer s, String message, String url) {
		AREAS.get(s).publish(message, url);
	}

	private synchronized void publish(String message, String url) {
		newsId++;
		newsMessage = message;
		newsUrl = url;
	}

	private Set<LocalDate> days(StandInServer.Request req) {
		return days.computeIfAbsent(String.valueOf(req.get("id")), k -> ConcurrentHashMap.newKeySet());
	}

	private static ZonedDateTime now(StandInServer.Request req) {
		String zone = req.get("timezone");
		return ZonedDateTime.now(zone == null ? ZoneId.of("UTC") : ZoneId.of(zone));
	}

	private static ZonedDateTime nextDay(StandInServer.Request req) {
		return now(req).toLocalDate().plusDays(1).atStartOfDay(now(req).getZone());
	}

	/** True with a bonus message on the account's first login of the day; content: ms to the next day. */
	private StandInServer.Reply daylyLogin(StandInServer.Request req) {
		ZonedDateTime now = now(req);
		Set<LocalDate> loginDays = days(req);
		boolean first = loginDays.add(now.toLocalDate());
		String message = first ? "Login bonus! Day " + loginDays.size() + " of logging in."
				: "Already logged in on " + now.toLocalDate() + ".";
		return StandInServer.Reply.json("{\"result\":" + first + ",\"message\":" + quote(message) + ",\"content\":"
				+ (nextDay(req).toInstant().toEpochMilli() - now.toInstant().toEpochMilli()) + "}");
	}

	private synchronized StandInServer.Reply news(StandInServer.Request req) {
		String message = newsMessage != null ? newsMessage : "Welcome to " + req.get("pkg") + "!";
		String url = newsUrl != null ? newsUrl : "https://play.google.com/store/apps/details?id=" + req.get("pkg");
		return StandInServer.Reply.json("{\"newsId\":" + quote("" + newsId) + ",\"newsMessage\":" + quote(message)
				+ ",\"newsUrl\":" + quote(url) + "}");
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
