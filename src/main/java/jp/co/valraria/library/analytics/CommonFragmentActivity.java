package jp.co.valraria.library.analytics;

import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base of the library's activities: reports each one to Google Analytics while it is shown.
 */
public class CommonFragmentActivity extends FragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
