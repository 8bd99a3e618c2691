/*
 * Stand-in for the push server (jp.co.valraria.library.gcm.C2DMService): POST /GCMRegister takes
 * an app's registration (package_name, app_version, locale, register_id, os_version; the server's
 * request log keeps it) and answers 1 when it names a package and an id, 0 otherwise (the app reads
 * the first character).
 */
package standin;

public class PushPaths {

	static void register(StandInServer s) {
		s.handle("/GCMRegister", (server, req) -> {
			String pkg = req.get("package_name");
			String id = req.get("register_id");
			boolean ok = "POST".equals(req.method) && pkg != null && !pkg.isEmpty() && id != null && !id.isEmpty();
			return StandInServer.Reply.text(ok ? "1" : "0");
		});
	}
}
