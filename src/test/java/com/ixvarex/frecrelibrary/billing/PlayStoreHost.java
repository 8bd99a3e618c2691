package com.ixvarex.frecrelibrary.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

/**
 * Hosts the stand-in billing service under Robolectric as the Play Store's own, and plays Play's
 * purchase screen. Test code (and the start command) only.
 */
public class PlayStoreHost {

	/** Starts the service (InAppBillingService answers unpaid) and lets the app bind to it as Play's. */
	public static <T extends InAppBillingService> T register(Class<T> type) {
		T play = Robolectric.setupService(type);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", type.getName()), play.onBind(bind));
		return play;
	}

	/** What Play's purchase screen, opened by the activity's last purchase, hands back (null: left unpaid). */
	public static Intent purchaseScreen(Activity ac, InAppBillingService play) {
		RoboIntentSender buy = (RoboIntentSender) shadowOf(ac).getLastIntentSenderRequest().intentSender;
		Intent screen = shadowOf(buy.getPendingIntent()).getSavedIntent();
		return play.purchaseScreenResult(screen);
	}

	/** Closes Play's purchase screen: its result goes back to the activity. */
	public static void closePurchaseScreen(Activity ac, Intent result) {
		shadowOf(ac).callOnActivityResult(shadowOf(ac).getLastIntentSenderRequest().requestCode,
				result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
	}
}
