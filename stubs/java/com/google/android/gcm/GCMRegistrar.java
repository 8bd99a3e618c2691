/*
 * Stand-in for the GCM client helper (gcm.jar can't be had here): the device and manifest checks
 * and the registration id that the GCM library itself keeps.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

public class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";

	/** Throws when the device has no Google push service (package com.google.android.gsf). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
		}
	}

	/**
	 * Throws when the manifest lacks the app's C2D_MESSAGE permission, or a receiver guarded by
	 * com.google.android.c2dm.permission.SEND for GCM's REGISTRATION and RECEIVE intents in the
	 * app's category.
	 */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		String permission = pkg + ".permission.C2D_MESSAGE";
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (String action : new String[] {"com.google.android.c2dm.intent.REGISTRATION", "com.google.android.c2dm.intent.RECEIVE"}) {
			boolean found = false;
			for (ResolveInfo r : pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg).addCategory(pkg), 0)) {
				found |= "com.google.android.c2dm.permission.SEND".equals(r.activityInfo.permission);
			}
			if (!found) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
	}
}
