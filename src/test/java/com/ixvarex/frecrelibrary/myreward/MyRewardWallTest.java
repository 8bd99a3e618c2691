/*
 * Tests the reward app wall that the game's main menu opens, with the billing service bound as
 * Play's before each test. The server's app list is fetched and parsed into apps, and the tests
 * compare the wall's rows to it by position. Installed or already registered packages are hidden.
 * Tapping a row, or ticking one and pressing download, opens its Play page with a referrer. A
 * later PACKAGE_ADDED for a package opened from the wall is reported once and credits its points.
 * A push point change for this package refreshes an open wall.
 */
package com.ixvarex.frecrelibrary.myreward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.ixvarex.catpunch.screen.MainMenuScreen;
import com.ixvarex.frecrelibrary.FrecreTestBase;
import com.ixvarex.frecrelibrary.R;
import com.ixvarex.frecrelibrary.billing.PlayStoreHost;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;

import java.util.ArrayList;
import java.util.List;

import jp.co.valraria.library.gcm.C2DMUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRewardWallTest extends FrecreTestBase {
	/**
	 * Same order as the wall's rows when nothing is hidden: row i is apps.get(i) in the tap and
	 * tick checks.
	 */
	private List<MyRewardInfoModel> apps;
	/**
	 * Kept so tests can pause and resume the wall and read the activities it starts.
	 */
	private ActivityController<MyRewardActivity> wall;

	@Before
	public void playStore() throws Exception {
		PlayStoreHost.register(InAppBillingService.class);
		// Read straight from the server, not through the UI, to have the expected rows.
		apps = new MyRewardList().build(MyRewardServer.getListJson(ac)).getList();
	}

	/** Taps the menu's recommend-app button. */
	private MainMenuScreen tapRecommendApp() {
		// A fresh menu on each tap; idle lets the click's posted work (account setup, list load)
		// finish.
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		menu.findViewById(com.ixvarex.catpunch.R.id.mainmenu_btn_recommendApp).performClick();
		idle();
		return menu;
	}

	/** The wall the recommend-app button opens, drawn. */
	private ListView openWall() {
		MainMenuScreen menu = tapRecommendApp();
		// Starts the wall with the very intent the menu launched, so it gets the same extras.
		wall = Robolectric.buildActivity(MyRewardActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		idle();
		return (ListView) wall.get().findViewById(R.id.myrewardwall_list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Reads only the row views laid out as children.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.myrewardwall_record_appname)).getText().toString());
		}
		return names;
	}

	private Uri nextPlayPage() {
		// Each call consumes one started intent, which must be an ACTION_VIEW.
		Intent play = shadowOf(wall.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		return play.getData();
	}

	/**
	 * The system's PACKAGE_ADDED broadcast, to the receivers the manifest declares for it (Robolectric's
	 * own broadcasts leave out the data scheme of manifest filters, so they are looked up and called here).
	 */
	private void packageAdded(String pkg) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = ac.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one manifest receiver must match, so a second one would fail here.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(ac, added);
		idle();
	}

	@Test
	public void wallListsTheServersAppsButNotInstalledOrRewardedOnes() {
		// App 0 is installed and app 1 already registered, so only app 2 is left as a row.
		PackageInfo installed = new PackageInfo();
		installed.packageName = apps.get(0).getPkg();
		shadowOf(ac.getPackageManager()).installPackage(installed);
		MyRewardIo.registered(ac, apps.get(1).getPkg());

		ListView list = openWall();

		MyRewardInfoModel app = apps.get(2);
		assertEquals(List.of(app.getAppName()), names(list));
		View row = list.getChildAt(0);
		assertEquals(app.getPoint() + " coins", ((TextView) row.findViewById(R.id.myrewardwall_record_point)).getText().toString());
		ImageView isFree = (ImageView) row.findViewById(R.id.myrewardwall_record_isfree);
		// The badge drawable follows the app's free flag.
		assertEquals(app.isFree() ? R.drawable.free : R.drawable.paid, shadowOf(isFree.getDrawable()).getCreatedFromResId());
		ImageView icon = (ImageView) row.findViewById(R.id.myrewardwall_record_icon);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void withNothingDownloadedAndNoServerTheNoDataToastShows() {
		IxvaRexInfoFace.init(ac, () -> { });
		idle();
		server.stop();
		// No activity starts; only the no-data toast shows.
		assertNull(shadowOf(tapRecommendApp()).getNextStartedActivity());
		assertEquals(ac.getString(R.string.frecrelibrary_myreward_nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playOpensForTappedOrTickedAppsAndItsInstallIsReportedOnce() throws Exception {
		ListView list = openWall();
		String tapped = apps.get(0).getPkg();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Uri page = nextPlayPage();
		assertEquals(tapped, page.getQueryParameter("id"));
		// For package p, the referrer is
		// "utm_source=p&utm_medium=myreward&utm_campaign=p_myreward".
		assertEquals("utm_source=" + tapped + "&utm_medium=myreward&utm_campaign=" + tapped + "_myreward",
				page.getQueryParameter("referrer"));

		((CheckBox) list.getChildAt(2).findViewById(R.id.myrewardwall_record_checkbox)).setChecked(true);
		wall.get().findViewById(R.id.myrewardwall_download).performClick();
		assertEquals(apps.get(2).getPkg(), nextPlayPage().getQueryParameter("id"));
		// Only the ticked row opens a page; the tapped row 0 is not ticked, so no second page.
		assertNull(shadowOf(wall.get()).getNextStartedActivity());

		// Installs: one never opened from the wall, then the tapped one twice.
		for (String pkg : new String[] {apps.get(1).getPkg(), tapped, tapped}) {
			packageAdded(pkg);
		}
		// App 1 was never opened from the wall, and the tapped app's second install adds nothing,
		// so there is one report.
		assertEquals(1, server.requests("/MyRewardRegister").size());
		assertEquals(tapped, server.requests("/MyRewardRegister").get(0).get("installPkgName"));
		// The menu made the account before the wall opened; the reward went to it.
		assertEquals(apps.get(0).getPoint(), IxvaRexInfoFace.getPointSync(ac));

		wall.pause().resume();
		idle();
		// After resume the list reloads and the rewarded app drops out.
		assertEquals(List.of(apps.get(1).getAppName(), apps.get(2).getAppName()), names(list));
		assertEquals(MyRewardActivity.class.getName(), shadowOf(tapRecommendApp()).getNextStartedActivity().getComponent().getClassName());
		// The menu now opens the wall directly, and it still registered the account only once.
		assertEquals(1, server.requests("/IxvaRexInfoRegister").size());
	}

	@Test
	public void pointChangeForThisPackageRefreshesTheOpenWall() {
		ListView list = openWall();
		MyRewardIo.registered(ac, apps.get(0).getPkg());

		C2DMUtil.sendChangePoint(ac, "com.example.other", "100");
		idle();
		// A change for another package leaves all three rows.
		assertEquals(3, names(list).size());

		C2DMUtil.sendChangePoint(ac, ac.getPackageName(), "100");
		idle();
		// A change for this app's own package refreshes the wall, and the registered app 0
		// disappears.
		assertEquals(List.of(apps.get(1).getAppName(), apps.get(2).getAppName()), names(list));
	}
}
