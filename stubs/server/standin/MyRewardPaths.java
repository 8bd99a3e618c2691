/*
 * Stand-in paths of frecrelibrary's MyReward server: the wall of recommended apps (/MyRewardWall,
 * with a placeholder icon per app at /MyRewardIcon), install reports that reward an account once
 * per app and credit the app's points to the account (/MyRewardRegister), and the in-app purchases
 * the app registers, each order once (/BillingRegister). Those two answer only for an id and pass
 * that the account paths issued (403 otherwise). All in memory.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class MyRewardPaths {

	static class App {
		final String pkg;
		final String appName;
		final int point;
		final boolean free;

		App(String pkg, String appName, int point, boolean free) {
			this.pkg = pkg;
			this.appName = appName;
			this.point = point;
			this.free = free;
		}
	}

	/** The apps the wall recommends. */
	private final List<App> apps = new ArrayList<>();
	/** Rewarded packages per account id. */
	private final Map<String, Set<String>> rewarded = new ConcurrentHashMap<>();
	/** Order ids of the registered purchases. */
	private final Set<String> orders = ConcurrentHashMap.newKeySet();

	static void register(StandInServer s) {
		MyRewardPaths p = new MyRewardPaths();
		p.apps.add(new App("com.ixvarex.standin.catjump", "Cat Jump", 100, true));
		p.apps.add(new App("com.ixvarex.standin.nekopuzzle", "Neko Puzzle", 200, true));
		p.apps.add(new App("com.ixvarex.standin.mousechase", "Mouse Chase", 300, false));
		s.handle("/MyRewardWall", (server, req) -> p.wall(server, req));
		s.handle("/MyRewardIcon", (server, req) -> icon(req.get("pkg")));
		s.handle("/MyRewardRegister", (server, req) -> FrecreAccountPaths.withAccount(server, req, a -> p.install(a, req)));
		s.handle("/BillingRegister", (server, req) -> FrecreAccountPaths.withAccount(server, req, a -> p.orders.add(String.valueOf(req.get("orderId")))
				? FrecreAccountPaths.result("Purchase " + req.get("orderId") + " registered.", true, String.valueOf(req.get("orderId")))
				: FrecreAccountPaths.result("Purchase " + req.get("orderId") + " was already registered.", false, "")));
	}

	private Set<String> rewarded(String id) {
		return rewarded.computeIfAbsent(String.valueOf(id), k -> ConcurrentHashMap.newKeySet());
	}

	/** The apps other than the asking one that its account has not been rewarded for. */
	private StandInServer.Reply wall(StandInServer server, StandInServer.Request req) {
		StringBuilder json = new StringBuilder("[");
		for (App a : apps) {
			if (a.pkg.equals(req.get("pkg")) || rewarded(req.get("id")).contains(a.pkg)) continue;
			if (json.length() > 1) json.append(',');
			json.append("{\"iconUrl\":").append(FrecreAccountPaths.quote(server.base() + "/MyRewardIcon?pkg="
					+ URLEncoder.encode(a.pkg, StandardCharsets.UTF_8)))
					.append(",\"point\":").append(a.point).append(",\"free\":").append(a.free)
					.append(",\"appName\":").append(FrecreAccountPaths.quote(a.appName))
					.append(",\"pkg\":").append(FrecreAccountPaths.quote(a.pkg)).append('}');
		}
		return StandInServer.Reply.json(json.append(']').toString());
	}

	/** The first report of a recommended app for an account credits its points to that account. */
	private synchronized StandInServer.Reply install(FrecreAccountPaths.Account account, StandInServer.Request req) {
		String pkg = req.get("installPkgName");
		for (App a : apps) {
			if (!a.pkg.equals(pkg)) continue;
			if (!rewarded(account.id).add(pkg)) return FrecreAccountPaths.result(a.appName + " was already rewarded.", false, "");
			account.points += a.point;
			return FrecreAccountPaths.result(a.point + " coins for installing " + a.appName + ".", true, "" + a.point);
		}
		return FrecreAccountPaths.result(pkg + " is not on the wall.", false, "");
	}

	/** A square in a colour of its own for each package. */
	private static StandInServer.Reply icon(String pkg) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((String.valueOf(pkg).hashCode() & 0xff) / 256f, 0.6f, 0.9f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StandInServer.Reply(200, "image/png", out.toByteArray());
	}
}
