/*
 * Stand-in paths of com.ixvarex.frecrelibrary's account, GCM id, invite-id and install-referrer
 * servers. Accounts live in memory; every path but /IxvaRexInfoRegister needs a known id and pass
 * (403 otherwise). Entering a friend's invite id or referrer id gives both accounts 100 points.
 * Replies are {"message","result","content"} objects, or bare digits for counts and points.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class FrecreAccountPaths {

	static final int ENTRY_POINTS = 100;

	static class Account {
		final String id;
		final String password;
		int points;
		String gcmId;
		String inviteId;
		Account invitedBy;
		String referrerId;
		Account referredBy;

		Account(String id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	private static final Map<StandInServer, FrecreAccountPaths> AREAS = new ConcurrentHashMap<>();

	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final List<Account> order = new ArrayList<>();

	static void register(StandInServer s) {
		FrecreAccountPaths p = new FrecreAccountPaths();
		AREAS.put(s, p);
		s.handle("/IxvaRexInfoRegister", (server, req) -> p.newAccount());
		s.handle("/ServerPoint", (server, req) -> p.withAccount(req, a -> StandInServer.Reply.text("" + a.points)));
		s.handle("/IxvaRexGCMIdRegister", (server, req) -> p.withAccount(req, a -> {
			a.gcmId = req.get("gcmId");
			return result("gcm id stored", true, "" + a.gcmId);
		}));
		s.handle("/InviteIdRegister", (server, req) -> p.withAccount(req, a -> {
			if (a.inviteId == null) a.inviteId = "" + (100000 + p.order.indexOf(a) * 7919 % 900000);
			return result("Your invite ID. A friend who enters it gets " + ENTRY_POINTS + " points, and so do you.", true, a.inviteId);
		}));
		s.handle("/InviteIdEntry", (server, req) -> p.withAccount(req, a -> {
			String inviteId = req.get("inviteId");
			Account friend = null;
			for (Account o : p.accounts.values()) if (o.inviteId != null && o.inviteId.equals(inviteId)) friend = o;
			if (a.invitedBy != null) return result("You have already entered an invite ID.", false, "");
			if (friend == null) return result("Unknown invite ID: " + inviteId, false, "");
			if (friend == a) return result("That is your own invite ID.", false, "");
			a.invitedBy = friend;
			a.points += ENTRY_POINTS;
			friend.points += ENTRY_POINTS;
			return result("Invite ID " + inviteId + " entered: " + ENTRY_POINTS + " points each.", true, inviteId);
		}));
		s.handle("/InviteRegisterCount", (server, req) -> p.withAccount(req, a -> {
			int n = 0;
			for (Account o : p.accounts.values()) if (o.invitedBy == a) n++;
			return StandInServer.Reply.text("" + n);
		}));
		s.handle("/InviteEntryCount", (server, req) -> p.withAccount(req, a -> StandInServer.Reply.text(a.invitedBy == null ? "0" : "1")));
		s.handle("/ReferrerUrlRegister", (server, req) -> p.withAccount(req, a -> {
			if (a.referrerId == null) a.referrerId = "r" + a.id;
			String url = "https://play.google.com/store/apps/details?id=" + req.get("pkg") + "&referrer="
					+ URLEncoder.encode("id=" + a.referrerId, StandardCharsets.UTF_8);
			return result("Share this URL. A friend who installs from it gets " + ENTRY_POINTS + " points, and so do you.", true, url);
		}));
		s.handle("/ReferrerUrlEntry", (server, req) -> p.withAccount(req, a -> {
			String entryId = req.get("entryId");
			Account friend = null;
			for (Account o : p.accounts.values()) if (o.referrerId != null && o.referrerId.equals(entryId)) friend = o;
			if (a.referredBy != null) return result("You have already been credited for an invite.", false, "");
			if (friend == null) return result("Unknown referrer ID: " + entryId, false, "");
			if (friend == a) return result("That is your own referrer ID.", false, "");
			a.referredBy = friend;
			a.points += ENTRY_POINTS;
			friend.points += ENTRY_POINTS;
			return result("Invited by a friend: " + ENTRY_POINTS + " points each.", true, entryId);
		}));
		s.handle("/ReferrerUrlRegisterCount", (server, req) -> p.withAccount(req, a -> {
			int n = 0;
			for (Account o : p.accounts.values()) if (o.referredBy == a) n++;
			return StandInServer.Reply.text("" + n);
		}));
		s.handle("/ReferrerUrlEntryCount", (server, req) -> p.withAccount(req, a -> StandInServer.Reply.text(a.referredBy == null ? "0" : "1")));
	}

	/** Runs h with the account named by id and pass (paths of other areas); 403 if there is none. */
	static StandInServer.Reply withAccount(StandInServer s, StandInServer.Request req, AccountHandler h) {
		return AREAS.get(s).withAccount(req, h);
	}

	private synchronized StandInServer.Reply newAccount() {
		Account a = new Account("" + (1001 + order.size()), UUID.randomUUID().toString().substring(0, 8));
		order.add(a);
		accounts.put(a.id, a);
		return StandInServer.Reply.json("{\"id\":" + quote(a.id) + ",\"password\":" + quote(a.password) + "}");
	}

	interface AccountHandler {
		StandInServer.Reply handle(Account a);
	}

	private synchronized StandInServer.Reply withAccount(StandInServer.Request req, AccountHandler h) {
		Account a = req.get("id") == null ? null : accounts.get(req.get("id"));
		if (a == null || !a.password.equals(req.get("pass"))) {
			return new StandInServer.Reply(403, "text/plain", "unknown account".getBytes(StandardCharsets.UTF_8));
		}
		return h.handle(a);
	}

	static StandInServer.Reply result(String message, boolean result, String content) {
		return StandInServer.Reply.json("{\"message\":" + quote(message) + ",\"result\":" + result + ",\"content\":" + quote(content) + "}");
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
