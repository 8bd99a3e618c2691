/*
 * Checks that showAdStir opens an AlertDialog whose view is a FrameLayout holding an ad web view
 * built for the given media id and number.
 */
package com.ixvarex.frecrelibrary.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.ad_stir.webview.AdstirWebView;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IxvaRexDialogAdFaceTest {

	@Test
	public void showsAdStirAdInADialog() {
		CommonFragmentActivity ac = Robolectric.buildActivity(CommonFragmentActivity.class).setup().get();
		IxvaRexDialogAdFace.showAdStir(ac, "media-7", 3);
		FrameLayout frame = (FrameLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The web view's text must carry both arguments, "media-7" and 3.
		assertEquals("AD media-7 #3", ((AdstirWebView) frame.getChildAt(0)).getText().toString());
	}
}
