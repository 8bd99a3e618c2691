/*
 * Calls the static entry points that FaceForUnity and IconAdWrapper offer a Unity host, using a
 * plain FragmentActivity as the host, and checks the dialog and views they produce. Server setup
 * and teardown match the other ad tests, with the executor override reset afterwards. Each test
 * makes its calls, then idles the main looper before checking, because the results reach the views
 * only then.
 */
package jp.co.valraria.library.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.valraria.library.R;
import jp.co.valraria.library.myad.IconAdFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The Unity host's calls, made by a plain activity in its place. */
@RunWith(RobolectricTestRunner.class)
public class FaceForUnityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("server", server.base());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		System.clearProperty("server");
		server.stop();
	}

	@Test
	public void backKeyInitThenShowOpensTheBackKeyDialog() {
		FragmentActivity unity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Init is called before show, and the /BackKeyAd fetch asserted below comes from this pair
		// of calls.
		FaceForUnity.tryBackKeyInit(unity);
		FaceForUnity.tryBackKeyShow(unity);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("com.ixvarex.catpunch", server.requests("/BackKeyAd").get(0).get("pkg"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is the library's backkey_msg string, read from the host's resources.
		assertEquals(unity.getString(R.string.backkey_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.isFinishing());
	}

	@Test
	public void createBannerAddsTheIconAdLayerOnceAtTheBottomOrTop() {
		for (boolean isBottom : new boolean[] {true, false}) {
			// Nulls the static iconAd field before each round, so the second host starts from the
			// same state as the first.
			ReflectionHelpers.setStaticField(IconAdWrapper.class, "iconAd", null);
			FragmentActivity unity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			ViewGroup content = (ViewGroup) unity.findViewById(android.R.id.content);
			IconAdWrapper.tryCreateBanner(unity, isBottom);
			// Called twice per host, yet content must still hold a single layer.
			IconAdWrapper.tryCreateBanner(unity, isBottom);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, content.getChildCount());
			// Only the vertical bits of the layer's gravity are compared.
			assertEquals(isBottom ? Gravity.BOTTOM : Gravity.TOP, ((RelativeLayout) content.getChildAt(0)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
			assertTrue(unity.getSupportFragmentManager().findFragmentById(R.id.iconad) instanceof IconAdFragment);
		}
		// Both hosts are FragmentActivity and share one cache key, so the second round finds the
		// first round's list without asking.
		assertEquals(1, server.requests("/IconAd").size());
	}
}
