/*
 * Checks that ProgressAsynkTask and LoadingTask show a ProgressDialog while their work runs and
 * close it afterwards. The executor is replaced by Runnable::run, so background work runs inline
 * and working() can sample the dialog at that moment. The samples collect in shownWhileWorking.
 * tearDown resets the shadow executor so other tests get the normal one.
 */
package jp.co.valraria.library.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.valraria.library.network.LoadingTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressAsynkTaskTest {
	private final List<Boolean> shownWhileWorking = new ArrayList<Boolean>();

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private void working() {
		// Each call adds one sample. A sample is true only when the latest dialog is a
		// ProgressDialog and is showing.
		shownWhileWorking.add(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bothTasksShowTheirProgressDialogWhileWorkingAndCloseItAfter() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		new ProgressAsynkTask<Void, Void, Void>(a, false, "loading") {
			@Override
			protected Void doInBackground(Void... params) {
				working();
				return null;
			}
		}.execute();
		// Idling runs the main-thread steps that follow the work, which is where the dialog
		// closes.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Both runnables run, so this task adds two samples.
		new LoadingTask(a).execute(new Runnable() {
			public void run() {
				working();
			}
		}, new Runnable() {
			public void run() {
				working();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// There are three samples: one from the first task and one from each LoadingTask runnable.
		assertEquals(Arrays.asList(true, true, true), shownWhileWorking);
	}
}
