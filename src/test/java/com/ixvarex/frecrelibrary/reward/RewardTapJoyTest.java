/*
 * Checks that RewardTapJoy, built with an app ID and secret and initialised with a user ID, opens
 * a dialog on open() whose message names the app and the user on separate lines.
 */
package com.ixvarex.frecrelibrary.reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import jp.co.valraria.library.analytics.CommonFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardTapJoyTest {

	@Test
	public void opensOfferWallForTheUser() {
		CommonFragmentActivity ac = Robolectric.buildActivity(CommonFragmentActivity.class).setup().get();
		RewardFace reward = new RewardTapJoy("tj-app", "tj-secret");
		reward.init(ac, "12345");
		// open() comes after init so the user ID is known; the message uses the first constructor
		// argument.
		reward.open();
		assertEquals("app tj-app\nuser 12345", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
