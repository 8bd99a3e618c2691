/*
 * Stand-in paths for jp.co.valraria.library's own ads: the banner and rectangle ad
 * (AdFragment, RichAdFragment through AdLibrary: POST /AdOne) and the icon ads (IconAdFragment,
 * NewIconAdFragment: POST /IconAd). The ads on offer live in memory here (tests may change
 * them); each image is a placeholder PNG drawn on request, at a URL whose last segment has a '.'.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdPaths {
	/** The banner ads on offer, each {adId, pkg}; a frame gets the first one not of the asking app. */
	public static final List<String[]> ads = new CopyOnWriteArrayList<>();
	/** Frames the server has stopped: they get registState "2". */
	public static final Set<String> stoppedFrames = ConcurrentHashMap.newKeySet();
	/** How long (ms) the app waits before asking again for a frame. */
	public static volatile String interval;
	/** The show and click counts sent per ad id, summed: {shows, clicks}. */
	public static final Map<String, int[]> counts = new ConcurrentHashMap<>();
	/** The icon ads on offer, by the apps' package names. */
	public static final List<String> icons = new CopyOnWriteArrayList<>();

	private static final Color[] COLOURS = {new Color(0xE04040), new Color(0x3080E0), new Color(0x30A050),
			new Color(0xE0A020), new Color(0xA040C0), new Color(0x20A0A0), new Color(0x806040), new Color(0xD060A0)};

	static void register(StandInServer s) {
		ads.clear();
		ads.add(new String[] {"101", "com.example.dogkick"});
		ads.add(new String[] {"102", "com.example.birdjump"});
		stoppedFrames.clear();
		interval = "60000";
		counts.clear();
		icons.clear();
		for (String name : new String[] {"dogkick", "birdjump", "fishcatch", "mousehunt", "frogleap", "owlnight", "bearhug", "foxrun"}) {
			icons.add("com.example." + name);
		}

		// The frame's ad; newAdState "1" when the app holds another ad (or none) for the frame.
		s.handle("/AdOne", (server, req) -> {
			String adId = req.get("adId");
			if (adId != null) {
				int[] c = counts.computeIfAbsent(adId, k -> new int[2]);
				c[0] += Integer.parseInt(req.get("showNo"));
				c[1] += Integer.parseInt(req.get("clickNo"));
			}
			String[] ad = null;
			for (String[] a : ads) if (ad == null && !a[1].equals(req.get("pkg"))) ad = a;
			boolean stopped = ad == null || stoppedFrames.contains(req.get("frameId"));
			String id = ad == null ? "" : ad[0];
			// The rectangle frame ("rich") gets 300x250 images, the others 7:1 banners.
			boolean rich = "rich".equals(req.get("frameId"));
			String name = ad == null ? "" : ad[1].substring(ad[1].lastIndexOf('.') + 1);
			String path = "/adimg/" + id + (rich ? "_rect" : "_banner");
			Color colour = COLOURS[Math.max(ads.indexOf(ad), 0) % COLOURS.length];
			String off = image(server, path + "_off.png", rich ? 300 : 700, rich ? 250 : 100, colour, name);
			String on = image(server, path + "_on.png", rich ? 300 : 700, rich ? 250 : 100, colour.darker(), name);
			return StandInServer.Reply.json("{\"registState\":" + q(stopped ? "2" : "1")
					+ ",\"newAdState\":" + q(id.equals(adId) ? "0" : "1")
					+ ",\"offImageUrl\":" + q(off) + ",\"onImageUrl\":" + q(on) + ",\"adId\":" + q(id)
					+ ",\"url\":" + q(ad == null ? "" : "market://details?id=" + ad[1])
					+ ",\"interval\":" + q(interval) + "}");
		});
		// Every icon ad but the asking app's own; images are served at /iconimg/<pkg>_off.png, _on.png,
		// named by the app, as the fragments cache them by file name.
		s.handle("/IconAd", (server, req) -> {
			StringBuilder json = new StringBuilder("[");
			for (String pkg : icons) {
				if (pkg.equals(req.get("pkg"))) continue;
				int n = icons.indexOf(pkg);
				String name = pkg.substring(pkg.lastIndexOf('.') + 1);
				if (json.length() > 1) json.append(',');
				json.append("{\"imageOff\":").append(q(image(server, "/iconimg/" + pkg + "_off.png", 120, 120, COLOURS[n % COLOURS.length], name)))
						.append(",\"imageOn\":").append(q(image(server, "/iconimg/" + pkg + "_on.png", 120, 120, COLOURS[n % COLOURS.length].darker(), name)))
						.append(",\"link\":").append(q("market://details?id=" + pkg))
						.append(",\"pkg\":").append(q(pkg)).append('}');
			}
			return StandInServer.Reply.json(json.append(']').toString());
		});
	}

	/** Serves a placeholder PNG (the pressed image a darker shade) at path and returns its URL. */
	private static String image(StandInServer server, String path, int w, int h, Color colour, String text) {
		server.handle(path, (sv, r) -> new StandInServer.Reply(200, "image/png", png(w, h, colour, text)));
		return server.base() + path;
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A solid rectangle with the app's name in white. */
	private static byte[] png(int w, int h, Color colour, String text) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 3, w / Math.max(text.length(), 1))));
		g.drawString(text, w / 20, h * 3 / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
