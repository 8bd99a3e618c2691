/*
 * Checks IxvaRexInfoFace's account setup under Robolectric against the local server. The first
 * init registers an account and stores an ID and password, and later inits reuse them without
 * registering again. getPointSync reads points with those credentials and returns -1 once the
 * server is gone. A server failure during init shows a dialog that finishes the activity without
 * running the callback. A GCM ID sent before any account exists is sent again by init until it
 * succeeds, and not after that.
 */
package com.ixvarex.frecrelibrary.ixvarexInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ixvarex.frecrelibrary.FrecreTestBase;
import com.ixvarex.frecrelibrary.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.valraria.library.gcm.C2DMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IxvaRexInfoFaceTest extends FrecreTestBase {
	private final AtomicInteger ran = new AtomicInteger();
	/**
	 * Shared init callback; ran tells how many times init completed.
	 */
	private final Runnable r = ran::incrementAndGet;

	@Test
	public void newInstallGetsAnAccountOnceAndReadsItsPoints() {
		IxvaRexInfoFace.init(ac, r);
		idle();
		assertEquals(1, ran.get());
		String id = IxvaRexInfoFace.getIxvaRexId(ac);
		assertNotNull(id);
		assertNotNull(IxvaRexInfoFace.getPassword(ac));

		IxvaRexInfoFace.init(ac, r);
		idle();
		assertEquals(2, ran.get());
		// Two inits ran the callback twice, but only one register request was made, so the stored
		// account is reused.
		assertEquals(1, server.requests("/IxvaRexInfoRegister").size());

		// A new account reads 0 points, and its request carries the stored id and password.
		assertEquals(0, IxvaRexInfoFace.getPointSync(ac));
		StandInServer.Request q = server.requests("/ServerPoint").get(0);
		assertEquals(id, q.get("id"));
		assertEquals(IxvaRexInfoFace.getPassword(ac), q.get("pass"));
		server.stop();
		// With the server stopped, the read gives -1 instead of throwing.
		assertEquals(-1, IxvaRexInfoFace.getPointSync(ac));
	}

	@Test
	public void serverDownShowsTheFailureDialogWhoseCloseFinishes() {
		server.stop();
		IxvaRexInfoFace.init(ac, r);
		idle();
		AlertDialog d = dialog();
		assertEquals(ac.getString(R.string.failed_frecreinfo), message(d));
		// Closing the failure dialog finishes the activity; the callback never ran and no ID was
		// stored.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ac.isFinishing());
		assertEquals(0, ran.get());
		assertEquals(null, IxvaRexInfoFace.getIxvaRexId(ac));
	}

	@Test
	public void newGcmIdIsSentOnceAndAFailedSendIsRetriedAtInit() {
		// The push registration ends before the account exists: the send fails.
		C2DMUtil.setRegistrationId(ac, "gcm-1");
		C2DMUtil.sendChangeGcmId(ac);
		idle();
		// The failed send is still counted as a request.
		assertEquals(1, server.requests("/IxvaRexGCMIdRegister").size());
		IxvaRexInfoFace.init(ac, r);
		idle();
		IxvaRexInfoFace.init(ac, r);
		idle();
		List<StandInServer.Request> sent = server.requests("/IxvaRexGCMIdRegister");
		StandInServer.Request last = sent.get(sent.size() - 1);
		assertEquals("gcm-1", last.get("gcmId"));
		assertEquals(IxvaRexInfoFace.getIxvaRexId(ac), last.get("id"));
		// After the retry succeeds, the pending-send flag is cleared.
		assertFalse(IxvaRexInfoIo.needSendGCMId(ac));
		int n = sent.size();
		IxvaRexInfoFace.init(ac, r);
		idle();
		// A further init sends nothing more.
		assertEquals(n, server.requests("/IxvaRexGCMIdRegister").size());
	}
}
