/*
 * Stand-in for Twitter's OAuth 1.0a sign-in and REST v1.1 posting, as twitter4j 4.0.7 calls them
 * (com.ixvarex.socialmedialibrary.twitter.IxvaRex_TwitterApp; twitter4j is pointed here through its
 * twitter4j.* system properties, see the tests' TwitterHost). OAuth fields are read from the
 * Authorization header and the form; signatures are not checked, tokens are.
 * - POST /oauth/request_token (oauth_callback): a new request token.
 * - GET /oauth/authorize?oauth_token=T: the sign-in page, a form asking for a screen name;
 *   POST /oauth/authorize (oauth_token, screen_name): the page that sends the browser on to the
 *   callback with oauth_token and a new oauth_verifier.
 * - POST /oauth/access_token (oauth_token, oauth_verifier): the account's access
 *   token and its screen_name (twitter4j's AccessToken reads the screen name from this reply).
 * - POST /1.1/statuses/update.json (status) and /1.1/statuses/update_with_media.json (multipart:
 *   status, media[]; the parts are put into the request's fields, a file part as its bytes in
 *   ISO-8859-1): the new status as twitter4j parses it; 401 for an access token never issued, 403
 *   for an empty status.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterPaths {

	/** A request token on its way to becoming an account's access token. */
	private static class Grant {
		String callback;
		String verifier;
		String screenName;
	}

	static void register(StandInServer s) {
		Map<String, Grant> grants = new ConcurrentHashMap<>();
		Map<String, String> accounts = new ConcurrentHashMap<>();
		AtomicLong ids = new AtomicLong(1000);

		s.handle("/oauth/request_token", (server, req) -> {
			Map<String, String> oauth = oauth(req);
			String callback = oauth.get("oauth_callback");
			if (oauth.get("oauth_consumer_key") == null || callback == null) {
				return error(401, "Failed to validate oauth signature and token");
			}
			Grant grant = new Grant();
			grant.callback = callback;
			String token = "request-" + ids.incrementAndGet();
			grants.put(token, grant);
			return StandInServer.Reply.text("oauth_token=" + token + "&oauth_token_secret=" + token
					+ "-secret&oauth_callback_confirmed=true");
		});

		s.handle("/oauth/authorize", (server, req) -> {
			String token = req.get("oauth_token");
			Grant grant = token == null ? null : grants.get(token);
			if (grant == null) {
				return html(401, "<p>This page is no longer valid.</p>");
			}
			String name = req.get("screen_name");
			if (!"POST".equals(req.method) || name == null || name.isEmpty()) {
				return html(200, "<h3>Authorize the app to use your account?</h3>"
						+ "<form method=\"post\" action=\"/oauth/authorize\">"
						+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
						+ "<p>Username <input name=\"screen_name\"></p>"
						+ "<input type=\"submit\" value=\"Authorize app\"></form>");
			}
			grant.screenName = name;
			grant.verifier = "verifier-" + ids.incrementAndGet();
			String back = grant.callback + "?oauth_token=" + token + "&oauth_verifier=" + grant.verifier;
			return html(200, "<meta http-equiv=\"refresh\" content=\"0;url=" + back + "\">"
					+ "<p>Redirecting you back to the application: <a href=\"" + back + "\">" + back + "</a></p>");
		});

		s.handle("/oauth/access_token", (server, req) -> {
			Map<String, String> oauth = oauth(req);
			String token = oauth.get("oauth_token");
			Grant grant = token == null ? null : grants.get(token);
			if (grant == null || grant.verifier == null || !grant.verifier.equals(oauth.get("oauth_verifier"))) {
				return error(401, "Invalid request token");
			}
			grants.remove(token);
			long userId = ids.incrementAndGet();
			String access = userId + "-access-" + token;
			accounts.put(access, grant.screenName);
			return StandInServer.Reply.text("oauth_token=" + access + "&oauth_token_secret=" + access
					+ "-secret&user_id=" + userId + "&screen_name=" + grant.screenName);
		});

		StandInServer.Handler update = (server, req) -> {
			String type = req.headers.getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(req, type.substring(type.indexOf("boundary=") + 9));
			}
			String name = accounts.get(String.valueOf(oauth(req).get("oauth_token")));
			if (name == null) {
				return error(401, "Invalid or expired token.");
			}
			String text = req.get("status");
			if (text == null || text.isEmpty()) {
				return error(403, "Missing required parameter: status.");
			}
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String date = quote(format.format(new Date()));
			long id = ids.incrementAndGet();
			return StandInServer.Reply.json("{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + quote(text)
					+ ",\"created_at\":" + date + ",\"user\":{\"id\":" + name.hashCode() + ",\"screen_name\":"
					+ quote(name) + ",\"name\":" + quote(name) + ",\"created_at\":" + date + "}}");
		};
		s.handle("/1.1/statuses/update.json", update);
		s.handle("/1.1/statuses/update_with_media.json", update);
	}

	/** The request's fields with those of the Authorization header ("OAuth k="v", ..."), decoded. */
	private static Map<String, String> oauth(StandInServer.Request req) {
		Map<String, String> fields = new ConcurrentHashMap<>(req.params);
		String header = req.headers.getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				fields.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** Puts each part of a multipart/form-data body into the request's fields. */
	private static void multipart(StandInServer.Request req, String boundary) {
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			String value = part.substring(end + 4, part.length() - 2);
			if (!part.substring(0, end).contains("filename=")) {
				value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
			req.params.put(name.group(1), value);
		}
	}

	private static StandInServer.Reply error(int status, String message) {
		return new StandInServer.Reply(status, "application/json; charset=UTF-8",
				("{\"errors\":[{\"code\":" + status + ",\"message\":" + quote(message) + "}]}").getBytes(StandardCharsets.UTF_8));
	}

	private static StandInServer.Reply html(int status, String body) {
		return new StandInServer.Reply(status, "text/html; charset=UTF-8",
				("<html><head><title>Twitter</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
