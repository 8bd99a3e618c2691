package com.ixvarex.socialmedialibrary.twitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationFactory;

/**
 * The host's part for the Twitter code (tests, start command): points twitter4j at a stand-in
 * through twitter4j's own system properties, so the code keeps Twitter's addresses; and, as
 * Robolectric's WebView loads nothing, signs in on the page the dialog shows and hands the
 * callback URL to the dialog, as the WebView would.
 */
public class TwitterHost {

	private static final String[][] URLS = {
			{ "twitter4j.restBaseURL", "/1.1/" },
			{ "twitter4j.oauth.requestTokenURL", "/oauth/request_token" },
			{ "twitter4j.oauth.authorizationURL", "/oauth/authorize" },
			{ "twitter4j.oauth.accessTokenURL", "/oauth/access_token" } };

	/**
	 * twitter4j's settings as the system properties are at each call: twitter4j keeps its default
	 * settings from the first use on (request tokens build the sign-in URL from them), and each
	 * test has a stand-in of its own.
	 */
	public static class Settings implements ConfigurationFactory {
		public Configuration getInstance() {
			return new ConfigurationBuilder().build();
		}

		public Configuration getInstance(String configTreePath) {
			return getInstance();
		}

		public void dispose() {
		}
	}

	/** Sends twitter4j to base (e.g. the "server" setting); null restores Twitter's addresses. */
	public static void use(String base) {
		System.setProperty("twitter4j.configurationFactory", Settings.class.getName());
		for (String[] url : URLS) {
			if (base == null) {
				System.clearProperty(url[0]);
			} else {
				System.setProperty(url[0], base + url[1]);
			}
		}
	}

	/** The WebView of a Twitter dialog. */
	public static WebView webView(Dialog dialog) {
		return find(dialog.getWindow().getDecorView());
	}

	/** Authorizes the app as screenName on the dialog's page, then hands the dialog the callback. */
	public static void approve(Dialog dialog, String screenName) throws IOException {
		WebView web = webView(dialog);
		String page = shadowOf(web).getLastLoadedUrl();
		Matcher token = Pattern.compile("oauth_token=([^&]*)").matcher(page);
		token.find();
		HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("oauth_token=" + token.group(1) + "&screen_name="
					+ URLEncoder.encode(screenName, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher back = Pattern.compile("url=([^\"]*)\"").matcher(reply);
		back.find();
		web.getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
