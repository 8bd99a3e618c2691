/*
 * Checks the myad fragments (banner, rectangle, icon strip and icon block) by hosting them in bare
 * activities and answering their requests from a StandInServer. Each test publishes the server's
 * base URL in the "server" system property and makes AsyncTasks run in place; open() then inflates
 * the fragments through FragmentActivity.onCreateView as layout tags would, and idles the main
 * looper so replies and downloaded images are already set. Static settings such as
 * AdPaths.interval and AdPaths.stoppedFrames are set by individual tests before opening, and the
 * icon-ad test backdates a stored time stamp preference to force a new request.
 */
package jp.co.valraria.library.myad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.valraria.library.R;
import jp.co.valraria.library.io.PreferencesUtil;
import jp.co.valraria.library.layout.DisplayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.AdPaths;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {
	private StandInServer server;

	/** A second host, so its icon-ad cache (kept per activity class) is its own. */
	public static class OtherActivity extends FragmentActivity {
	}

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		// The fragments' AsyncTasks run in place; their results reach the UI at the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Puts back Robolectric's default executor, since the icon-ad test swaps in a queue part
		// of the way through.
		ShadowPausedAsyncTask.reset();
		System.clearProperty("server");
		server.stop();
	}

	/**
	 * Opens an activity holding the fragments as a layout's &lt;fragment android:name=".." frameID=".."/&gt;
	 * tags would: the inflater hands each tag to FragmentActivity.onCreateView.
	 */
	static ActivityController<? extends FragmentActivity> open(Class<? extends FragmentActivity> type, String... classAndFrameIds) {
		// Only create() runs here, so the fragments are added before start; the later start,
		// resume and visible calls then carry them through their lifecycle with the activity.
		ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(type).create();
		FragmentActivity a = c.get();
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		// Arguments come in pairs, a fragment class name and then its frameID or null; an odd
		// count makes the i + 1 read throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < classAndFrameIds.length; i += 2) {
			AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
					.addAttribute(android.R.attr.name, classAndFrameIds[i]).addAttribute(android.R.attr.tag, "f" + i);
			// With no frameID, the tests expect the fragment to use the activity's simple class
			// name as its frame, as the lookups for "FragmentActivity" below show.
			if (classAndFrameIds[i + 1] != null) attrs.addAttribute(R.attr.frameID, classAndFrameIds[i + 1]);
			root.addView(a.onCreateView("fragment", a, attrs.build()));
		}
		a.setContentView(root);
		c.start().resume().visible();
		// Lets posted AsyncTask results and image loads reach the views before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static View child(FragmentActivity a, int... path) {
		// The path indexes from the single root added in open(), so child(a, 1) is the second
		// fragment's view.
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		for (int i : path) v = ((ViewGroup) v).getChildAt(i);
		return v;
	}

	private StandInServer.Request last(String path, String frameId) {
		StandInServer.Request found = null;
		// found keeps being overwritten, so the latest matching request wins; the result is null
		// when none matched.
		for (StandInServer.Request r : server.requests(path)) if (frameId.equals(r.get("frameId"))) found = r;
		return found;
	}

	@Test
	public void bannerAndRectangleShowTheServersAdAndReportShowsAndClicks() throws Exception {
		// A zero interval is set before opening; the pause/resume steps below rely on the
		// fragments asking /AdOne again.
		AdPaths.interval = "0";
		ActivityController<? extends FragmentActivity> c = open(FragmentActivity.class,
				AdFragment.class.getName(), null, RichAdFragment.class.getName(), null);
		FragmentActivity a = c.get();
		ImageView banner = (ImageView) child(a, 0).findViewById(R.id.adimage);
		ImageView rect = (ImageView) child(a, 1).findViewById(R.id.adimage);
		// Sizes derive from the short screen side s: the banner is s by s/7 and the rectangle 5s/6
		// by 25s/36, so s = 720 gives 720x102 and 600x500, keeping the rectangle at 300x250's 6:5
		// ratio.
		int s = new DisplayUtil(a).getShortPixels();
		assertEquals(s, banner.getLayoutParams().width);
		assertEquals(s / 7, banner.getLayoutParams().height);
		assertEquals(s * 5 / 6, rect.getLayoutParams().width);
		assertEquals(s * 25 / 36, rect.getLayoutParams().height);
		// The images downloaded from the URLs in the reply: a 700x100 banner and a 300x250 rectangle.
		assertEquals(700, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		assertEquals(300, ((BitmapDrawable) rect.getDrawable()).getBitmap().getWidth());
		// The first request has no adId, since no ad has been shown yet.
		assertNull(last("/AdOne", "FragmentActivity").get("adId"));

		banner.performClick();
		assertEquals("market://details?id=com.example.dogkick", shadowOf(a).getNextStartedActivity().getDataString());

		// The next request reports the shown ad 101 with one show and the banner's one click,
		// while the rectangle's frame "rich" reports no click.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		StandInServer.Request menu = last("/AdOne", "FragmentActivity");
		assertEquals("101", menu.get("adId"));
		assertEquals("1", menu.get("showNo"));
		assertEquals("1", menu.get("clickNo"));
		assertEquals("0", last("/AdOne", "rich").get("clickNo"));

		// Images whose last segment has no '.' are saved and shown too.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// Handlers replaced on the running server apply from the next request on.
		server.handle("/img/103", (sv, r) -> new StandInServer.Reply(200, "image/png", png.toByteArray()));
		server.handle("/AdOne", (sv, r) -> StandInServer.Reply.json("{\"registState\":\"1\",\"newAdState\":\"1\",\"offImageUrl\":\"" + sv.base()
				+ "/img/103\",\"onImageUrl\":\"" + sv.base() + "/img/103\",\"adId\":\"103\",\"url\":\"market://details?id=com.example.foxrun\",\"interval\":\"0\"}"));
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A width of 40 shows that the new image replaced the 700-pixel one.
		assertEquals(40, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aFrameTheServerStoppedShowsNoAd() {
		// The activity's simple class name is also the frame id passed to open below, so that
		// frame is reported as stopped.
		AdPaths.stoppedFrames.add("FragmentActivity");
		FragmentActivity a = open(FragmentActivity.class, AdFragment.class.getName(), "FragmentActivity").get();
		// One /AdOne request only, and the image view stays empty.
		assertEquals(1, server.requests("/AdOne").size());
		assertNull(((ImageView) child(a, 0).findViewById(R.id.adimage)).getDrawable());
		assertNull(AdLibrary.getAdInfo(a, "FragmentActivity"));
	}

	@Test
	public void iconAdsLeaveOutInstalledAppsAndAskTheServerAtMostOnceADay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.birdjump";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Registering the package with Robolectric's package manager lets the fragment find it
		// installed.
		shadowOf(app.getPackageManager()).installPackage(installed);

		FragmentActivity a = open(FragmentActivity.class, IconAdFragment.class.getName(), null).get();
		// Eight icons on offer, one of them installed.
		ViewGroup strip = (ViewGroup) child(a, 0, 0, 0);
		assertEquals(7, strip.getChildCount());
		strip.getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.fishcatch", shadowOf(a).getNextStartedActivity().getDataString());
		// The request names the host's simple class name, which is also the suffix of the time
		// stamp preference key.
		assertEquals("FragmentActivity", server.requests("/IconAd").get(0).get("class"));

		// Within a day the cached list is shown without asking.
		a = open(FragmentActivity.class, IconAdFragment.class.getName(), null).get();
		assertEquals(7, ((ViewGroup) child(a, 0, 0, 0)).getChildCount());
		assertEquals(1, server.requests("/IconAd").size());
		// Backdates the stored time stamp by 25 hours, past the one-day limit, so the next open
		// must ask the server again.
		PreferencesUtil.setLong(app, app.getPackageName(), "iconAd_time_stamp" + "FragmentActivity",
				System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		open(FragmentActivity.class, IconAdFragment.class.getName(), null);
		assertEquals(2, server.requests("/IconAd").size());

		// Paused and resumed while its first task still loads, the strip gets each icon once.
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued instead of run, so the pause/resume below happens while the first load
		// is still pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<? extends FragmentActivity> c = open(FragmentActivity.class, IconAdFragment.class.getName(), null);
		c.pause().resume();
		// The executor is restored before the queued tasks run, so any task they start runs at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable t : tasks) t.run();
		shadowOf(Looper.getMainLooper()).idle();
		// Seven icons, not fourteen: the two loads must not both append to the strip.
		assertEquals(7, ((ViewGroup) child(c.get(), 0, 0, 0)).getChildCount());

		// The block: one large icon, then rows of six.
		a = open(OtherActivity.class, NewIconAdFragment.class.getName(), null).get();
		List<StandInServer.Request> asked = server.requests("/IconAd");
		assertEquals("OtherActivity", asked.get(asked.size() - 1).get("class"));
		// In the block, child 0 holds the single large icon and child 1 holds the rows; its first
		// row is expected to be empty and its second to hold six.
		assertEquals(1, ((ViewGroup) child(a, 0, 0, 0)).getChildCount());
		assertEquals(6, ((ViewGroup) child(a, 0, 0, 1, 1)).getChildCount());
		assertEquals(0, ((ViewGroup) child(a, 0, 0, 1, 0)).getChildCount());
		((ViewGroup) child(a, 0, 0, 0)).getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.dogkick", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
