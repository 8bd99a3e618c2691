/*
 * Stand-in for the game's ranking server (a game's server, which can't be had here), at
 * MyConst.GAME_DB_NAME: hands out user keys, keeps each key's best score in memory, and lists a
 * ranking highest first. A mode parameter ending in "t" names that mode's list of today.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RankingPaths {

	static class Entry {
		final String list;
		String name;
		double score = Double.NEGATIVE_INFINITY;
		LocalDate day;

		Entry(String list) {
			this.list = list;
		}
	}

	public static void register(StandInServer server) {
		Map<String, Entry> byKey = new ConcurrentHashMap<>();
		server.handle("/IxvaRexBaseGameSystemRankDB", (s, req) -> {
			String mode = req.get("mode");
			if ("getkey".equals(req.get("getID"))) {
				String key = UUID.randomUUID().toString().replace("-", "");
				byKey.put(key, new Entry(mode));
				return StandInServer.Reply.text(key);
			}
			if (req.get("userKey") != null) {
				Entry entry = byKey.get(req.get("userKey"));
				if (entry == null) return StandInServer.Reply.text("Unknown user key.");
				double score = Double.parseDouble(req.get("userScore"));
				synchronized (entry) {
					boolean today = entry.list.endsWith("t");
					if (score > entry.score || (today && !LocalDate.now().equals(entry.day))) {
						entry.score = score;
					}
					entry.name = req.get("userName");
					entry.day = LocalDate.now();
				}
				return StandInServer.Reply.text("Score " + format(entry.score) + " of " + entry.name + " is ranked.");
			}
			if ("desc".equals(req.get("sort"))) {
				List<Entry> list = new ArrayList<>();
				for (Entry e : byKey.values()) {
					if (e.list.equals(mode) && e.name != null
							&& (!mode.endsWith("t") || LocalDate.now().equals(e.day))) list.add(e);
				}
				list.sort((a, b) -> Double.compare(b.score, a.score));
				StringBuilder json = new StringBuilder("[");
				for (Entry e : list) {
					if (json.length() > 1) json.append(',');
					json.append("{\"userName\":\"").append(e.name.replace("\\", "\\\\").replace("\"", "\\\""))
							.append("\",\"userScore\":").append(format(e.score)).append('}');
				}
				return StandInServer.Reply.json(json.append(']').toString());
			}
			return new StandInServer.Reply(400, "text/plain", "bad request".getBytes());
		});
	}

	private static String format(double score) {
		return score == Math.rint(score) ? Long.toString((long) score) : Double.toString(score);
	}
}
