/*
 * Drives the invite-ID flow end to end under Robolectric against the local server. The first user
 * registers and is shown a numeric ID, which the copy button puts on the clipboard. A second
 * install enters that ID, first mistyped and then correctly, and both sides then read their points
 * and counts from toasts. Each call into IxvaRexInviteIdFace is followed by idle() so the dialog
 * or toast it posts exists before it is read. A second test checks that a failure reply with null
 * content still shows the server's message.
 */
package com.ixvarex.frecrelibrary.inviteid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvarex.frecrelibrary.FrecreTestBase;
import com.ixvarex.frecrelibrary.R;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IxvaRexInviteIdFaceTest extends FrecreTestBase {
	private static final String INVITE = "com.ixvarex.frecrelibrary.inviteid";

	@Test
	public void friendEntersMyInviteIdAndBothGetPoints() {
		// Counts callback runs: one for each init, and one for showEntry's callback, which runs
		// only once the success dialog is closed (2 before that click, 3 after).
		AtomicInteger ran = new AtomicInteger();
		// With checking on, starting an activity that nothing resolves throws
		// ActivityNotFoundException, and that is what the registration dialog's positive button
		// meets here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app here
		IxvaRexInfoFace.init(ac, ran::incrementAndGet);
		idle();
		IxvaRexInviteIdFace.showRegister(ac);
		idle();
		AlertDialog d = dialog();
		ViewGroup v = (ViewGroup) shadowOf(d).getView();
		String shown = ((TextView) v.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.matches("ID:\\d+"));
		// The shown text is "ID:" followed by digits, so cutting three characters leaves the bare
		// ID.
		String inviteId = shown.substring(3);
		v.getChildAt(1).performClick();
		assertEquals(inviteId, ((ClipboardManager) ac.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("copied", ShadowToast.getTextOfLatestToast());
		assertTrue(message(d).contains("invite ID"));
		assertEquals(ac.getString(R.string.frecrelibrary_google), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(d, AlertDialog.BUTTON_POSITIVE);

		Map<String, Map<String, ?>> me = newInstall(INFO, INVITE);
		IxvaRexInfoFace.init(ac, ran::incrementAndGet);
		idle();
		IxvaRexInviteIdFace.showEntry(ac, ran::incrementAndGet);
		idle();
		((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1).performClick();
		enter("999");
		d = dialog();
		assertEquals("Unknown invite ID: 999", message(d));
		click(d, AlertDialog.BUTTON_NEGATIVE); // retry
		enter(inviteId);
		d = dialog();
		assertTrue(message(d), message(d).contains("100 points each"));
		assertEquals(2, ran.get());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, ran.get());
		assertTrue(IxvaRexInviteIdFace.isEntried(ac));
		// Index 1, because the first /InviteIdEntry request carried the unknown "999".
		assertEquals(inviteId, server.requests("/InviteIdEntry").get(1).get("inviteId"));

		IxvaRexInviteIdFace.showPoint(ac);
		idle();
		assertEquals("100", ShadowToast.getTextOfLatestToast());
		IxvaRexInviteIdFace.showEntryCount(ac);
		idle();
		assertEquals("1", ShadowToast.getTextOfLatestToast());

		// Back on the registering side: one friend entered its ID, and it also got 100 points.
		restore(me);
		IxvaRexInviteIdFace.showRegisterCount(ac);
		idle();
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		IxvaRexInviteIdFace.showPoint(ac);
		idle();
		assertEquals("100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failureWithNullContentShowsTheServersMessage() {
		// A failed result whose content is null must still surface the server's message text.
		server.handle("/InviteIdEntry", (s, r) -> StandInServer.Reply.json("{\"message\":\"No such ID\",\"result\":false,\"content\":null}"));
		IxvaRexInviteIdFace.showEntry(ac, null);
		enter("999");
		assertEquals("No such ID", message(dialog()));
	}

	/**
	 * Idles first so the input dialog is showing, then types into its EditText (child 0) and
	 * presses OK.
	 */
	private void enter(String id) {
		idle();
		AlertDialog d = dialog();
		((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(id);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}
}
