/*
 * Stand-in paths for the menu's back-key ad (jp.co.valraria.library.myad.BackKeyAd) and the
 * mail-magazine question (jp.co.valraria.library.mailmagazine.MailMagazinRegister). The ads on
 * offer and the campaign live in memory here (two ads and one campaign after register; tests may
 * change them); each ad image is a placeholder PNG drawn on request.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class BackKeyPaths {
	/** The ads on offer, each {pkg, adid, link}. */
	public static final List<String[]> ads = new CopyOnWriteArrayList<>();
	/** The campaign asked about (the keys MailMagazinRegister reads, but url), or null for none. */
	public static volatile Map<String, String> campaign;

	public static final String FORM = "/MailMagazineForm";

	static void register(StandInServer s) {
		ads.clear();
		ads.add(new String[] {"com.example.dogkick", "11", "market://details?id=com.example.dogkick"});
		ads.add(new String[] {"com.example.birdjump", "12", "market://details?id=com.example.birdjump"});
		campaign = new LinkedHashMap<>();
		campaign.put("mailmagazineId", "1");
		campaign.put("title", "Cat Punch news");
		campaign.put("textId", "1");
		campaign.put("message", "Get new games and events by mail?");
		campaign.put("answer1", "Yes");
		campaign.put("answer2", "Yes, monthly");
		campaign.put("answer3", "No thanks");
		campaign.put("magId", "100");
		campaign.put("formId", "200");
		campaign.put("type", "1");

		// Every ad whose app is not the asking one; its image is served at /backkey/<adid>.png.
		s.handle("/BackKeyAd", (server, req) -> {
			StringBuilder json = new StringBuilder("[");
			for (String[] ad : ads) {
				if (ad[0].equals(req.get("pkg"))) continue;
				String image = "/backkey/" + ad[1] + ".png";
				server.handle(image, (sv, r) -> new StandInServer.Reply(200, "image/png",
						png(ads.indexOf(ad), ad[0].substring(ad[0].lastIndexOf('.') + 1))));
				if (json.length() > 1) json.append(',');
				json.append("{\"pkg\":").append(q(ad[0])).append(",\"adid\":").append(q(ad[1]))
						.append(",\"link\":").append(q(ad[2])).append(",\"imageUrl\":").append(q(server.base() + image)).append('}');
			}
			return StandInServer.Reply.json(json.append(']').toString());
		});
		// No account on the device (empty hash) or no campaign: "empty"; else the campaign.
		s.handle("/MailMagazineSystem", (server, req) -> {
			Map<String, String> c = campaign;
			if (c == null || req.get("hash") == null || req.get("hash").isEmpty()) return StandInServer.Reply.text("empty");
			StringBuilder json = new StringBuilder("{\"url\":").append(q(server.base() + FORM));
			for (Map.Entry<String, String> e : c.entrySet()) json.append(',').append(q(e.getKey())).append(':').append(q(e.getValue()));
			return StandInServer.Reply.json(json.append('}').toString());
		});
		// The form and the register notice are only recorded (the server keeps every request).
		s.handle(FORM, (server, req) -> StandInServer.Reply.text("ok"));
		s.handle("/MailMagazineRegisterSystem", (server, req) -> StandInServer.Reply.text("ok"));
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A 400x200 solid rectangle, its colour by the ad's place in the list, with the app's name. */
	private static byte[] png(int index, String name) throws IOException {
		Color[] colours = {new Color(0xE08030), new Color(0x3080E0), new Color(0x30A050), new Color(0xA040C0)};
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colours[Math.max(index, 0) % colours.length]);
		g.fillRect(0, 0, 400, 200);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		g.drawString(name, 30, 115);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
