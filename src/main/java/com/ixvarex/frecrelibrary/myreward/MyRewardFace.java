/*
 * Entry points the host app calls: fetching the reward list into preferences, opening the wall,
 * and reporting installed packages to the server. A package reaches the report step only after
 * MyRewardReciever has saved it as a pending install. A successful report clears the pending flag
 * and marks the package registered, which hides it from the wall and stops further reports.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.R;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.IxvaRexResultBuilder;
import com.ixvarex.frecrelibrary.network.LoadingTask;

import java.util.Collection;

/**
* 直接使うクラスまとめ
*/
public class MyRewardFace {
	public static void downloadAsync(final Context context) {
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				downloadSync(context);
				return null;
			}
		}.execute();

		// Runs alongside the download on its own task, with no ordering between the two.
		sendInstallPkgAllAsync(context);
	}

	private static boolean downloadSync(Context context) {
		String listJson = MyRewardServer.getListJson(context);
		boolean downloaded;
		if ( listJson == null ) {
			Log.d("ixvarex", "myReward network error");
			downloaded = false;
		} else {
			MyRewardIo.saveListJson(context, listJson);
			downloaded = true;
		}
		return downloaded;
	}

	public static void openWall(final Activity context) {
		LoadingTask loadingTask = new LoadingTask(context, true) {
			@Override
			protected void before() {
				return;
			}

			@Override
			protected Object background() {
				String listJson = MyRewardIo.getListJson(context);
				Boolean result;
				// True means the activity can open, either because a list was already cached or
				// because one was just downloaded and saved.
				if (listJson == null) {
					boolean isSuccessDownload = downloadSync(context);
					result= isSuccessDownload?true:false;
				} else {
					result = true;
				}
				return result;
			}

			@Override
			protected void after(Object result) {
				if ((Boolean) result) {
					Intent intent = new Intent(context, MyRewardActivity.class);
					context.startActivity(intent);
				} else {
					String nodata = context.getResources().getString(R.string.frecrelibrary_myreward_nodata);
					Toast.makeText(context, nodata, Toast.LENGTH_LONG).show();
				}
			}
		};
		loadingTask.execute();
	}

	public static void sendInstallPkg(Context context, String pkg) {
		// Only packages whose pending-install flag is still true are sent.
		if ( ! MyRewardIo.isInstalledPkg(context, pkg) ) {
			Log.d("ixvarex", "the pkg is not should be send");
			return;
		}

		String result = MyRewardServer.sendInstalledPkg(context, pkg);
		if ( result == null ) {
			Log.d("ixvarex", "sendInstalledPkg result is null");
			return;
		}

		IxvaRexResult ixvarexResult = IxvaRexResultBuilder.build(result);
		// On a failed result both flags stay as they were, so the next sendInstallPkgAllAsync
		// retries this package.
		if (ixvarexResult.isSuccess()) {
			Log.d("ixvarex", "sendInstalledPkg success");
			MyRewardIo.doneInstalledPkg(context, pkg);
			MyRewardIo.registered(context, pkg);
		}
	}

	public static void sendInstallPkgAllAsync(final Context context) {
		new AsyncTask<Object,Object,Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Collection<String> installedPkgList = MyRewardIo.getInstalledPkgList(context);
				for (String pkg : installedPkgList) {
					// Cleared packages remain as keys with the value false, so the key list alone
					// is not enough and each flag is checked.
					if ( MyRewardIo.isInstalledPkg(context, pkg) ) {
						sendInstallPkg(context, pkg);
					}
				}
				return null;
			}

		}.execute();
	}
}
