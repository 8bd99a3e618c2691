package jp.co.valraria.library.network;

/**
 * The "server" system property (a base URL such as http://127.0.0.1:8080) sends every request to
 * that base, keeping the path and query of the URL the code names. Unset, URLs are used as given.
 */
public class ServerSetting {

	public static String resolve(String url) {
		String base = System.getProperty("server");
		if (base == null || base.length() == 0 || url == null) return url;
		int host = url.indexOf("://");
		if (host < 0) return url;
		int path = url.indexOf('/', host + 3);
		if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
		return path < 0 ? base + "/" : base + url.substring(path);
	}
}
