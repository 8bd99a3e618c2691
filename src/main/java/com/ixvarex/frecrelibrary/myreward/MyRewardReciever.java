/*
 * Handles a package broadcast. The package is marked as a pending install only if it was opened
 * from the wall and is not yet registered; then every pending install is reported.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
* PKG_REPLACED _PKG_REMOVE の処理もいるのでは
*/
public class MyRewardReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent inIntent) {
		Uri uri =inIntent.getData();
		// For data such as package:com.aaa.bbb, this yields com.aaa.bbb.
		String pkgName = uri.getEncodedSchemeSpecificPart();

		Log.d("ixvarex" ,"start_onReceive:pkgName");

		boolean openedPkg = MyRewardIo.isOpenedPkg(context, pkgName);
		if ( ! openedPkg ) {
			Log.d("ixvarex","openedPkg == false");
			return;
		}

		boolean uploaded = MyRewardIo.isRegistered(context, pkgName);
		if ( uploaded ) {
			Log.d("ixvarex","registered");
			return;
		}

		MyRewardIo.saveInstalledPkg(context, pkgName);

		MyRewardFace.sendInstallPkgAllAsync(context);
	}
}
