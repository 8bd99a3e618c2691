/*
 * Tests the share-URL referral flow. The first user's dialog shows a Play URL, prefixed "url:",
 * whose referrer is "id=" plus their ID; it can be copied or shared. A second install gets that
 * referrer through Play's INSTALL_REFERRER broadcast, and showEntry then credits 100 points each,
 * once only. Referrer data also reaches the GAv2 analytics log, with or without an ID. A failed
 * entry keeps the ID, so the next showEntry sends it again.
 */
package com.ixvarex.frecrelibrary.referrerurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvarex.frecrelibrary.FrecreTestBase;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IxvaRexReferrerUrlFaceTest extends FrecreTestBase {
	private static final String REFERRER = "com.ixvarex.frecrelibrary.referrerurl";
	private final AtomicInteger ran = new AtomicInteger();

	@Test
	public void installFromMyShareUrlCreditsTheFriendOnce() throws Exception {
		IxvaRexInfoFace.init(ac, ran::incrementAndGet);
		idle();
		IxvaRexReferrerUrlFace.showRegister(ac);
		idle();
		AlertDialog d = dialog();
		ViewGroup v = (ViewGroup) shadowOf(d).getView();
		// Cuts the "url:" prefix off the shown text.
		String url = ((TextView) v.getChildAt(0)).getText().toString().substring("url:".length());
		v.getChildAt(1).performClick();
		assertEquals(url, ((ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The negative button starts a chooser; its EXTRA_INTENT carries the prefixed URL as text.
		click(d, AlertDialog.BUTTON_NEGATIVE);
		Intent share = shadowOf(ac).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("url:" + url, share.getStringExtra(Intent.EXTRA_TEXT));
		String referrer = Uri.parse(url).getQueryParameter("referrer");
		assertTrue(referrer, referrer.startsWith("id="));

		Map<String, Map<String, ?>> me = newInstall(INFO, REFERRER);
		IxvaRexInfoFace.init(ac, ran::incrementAndGet);
		idle();
		install(referrer);
		assertTrue(ShadowLog.getLogsForTag("GAv2").toString().contains("campaign"));
		IxvaRexReferrerUrlFace.showEntry(ac, ran::incrementAndGet);
		idle();
		d = dialog();
		assertTrue(message(d), message(d).contains("100 points each"));
		click(d, AlertDialog.BUTTON_NEGATIVE);
		// Two inits plus the entry callback, which runs after the result dialog closes.
		assertEquals(3, ran.get());
		// The entryId is the referrer with "id=" cut off.
		assertEquals(referrer.substring(3), server.requests("/ReferrerUrlEntry").get(0).get("entryId"));
		IxvaRexReferrerUrlFace.showEntry(ac, ran::incrementAndGet);
		// A second showEntry runs the callback at once, with no dialog, and sends no second
		// request.
		assertEquals(4, ran.get());
		assertEquals(1, server.requests("/ReferrerUrlEntry").size());

		IxvaRexReferrerUrlFace.showPoint(ac);
		idle();
		assertEquals("100", ShadowToast.getTextOfLatestToast());
		IxvaRexReferrerUrlFace.showEntryCount(ac);
		idle();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		restore(me);
		IxvaRexReferrerUrlFace.showRegisterCount(ac);
		idle();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedEntryKeepsTheReferrerIdForTheNextTry() throws Exception {
		IxvaRexInfoFace.init(ac, ran::incrementAndGet);
		idle();
		install("id=r999");
		IxvaRexReferrerUrlFace.showEntry(ac, ran::incrementAndGet);
		idle();
		IxvaRexReferrerUrlFace.showEntry(ac, ran::incrementAndGet);
		idle();
		// One init, plus one callback run for each failed entry.
		assertEquals(3, ran.get());
		// The second try resends the kept ID "r999".
		assertEquals("r999", server.requests("/ReferrerUrlEntry").get(1).get("entryId"));
	}

	@Test
	public void referrerWithoutIdStillReachesAnalytics() throws Exception {
		install("utm_source=ad");
		// A referrer with no id part is still passed on as campaign data.
		assertTrue(ShadowLog.getLogsForTag("GAv2").toString().contains("campaign utm_source"));
	}

	/** Play's broadcast after an install; the referrer comes URL-encoded. */
	private void install(String referrer) throws Exception {
		ac.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
		// Robolectric also hands an explicit intent to receivers whose filter matches its action, so the
		// forward to CampaignTrackingReceiver would come back here for ever: the manifest's
		// ReferrerReceiver leaves once this broadcast is queued.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof ReferrerReceiver) RuntimeEnvironment.getApplication().unregisterReceiver(w.broadcastReceiver);
		}
		idle();
	}
}
