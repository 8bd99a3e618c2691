/*
 * Persists reward-wall state through PreferencesUtil and locates the icon cache directory. One
 * store holds the list JSON and the per-package opened and registered flags, under keys built as
 * prefix_package. A second store, named from the main name plus the installed prefix, uses the
 * package name itself as the key, so its key list enumerates pending installs. For each package
 * the flags advance from opened, to installed true, to installed false with registered true.
 */
package com.ixvarex.frecrelibrary.myreward;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

import java.io.File;
import java.util.Collection;

import jp.co.valraria.library.io.FileIOUtil;

/**
* マイリワードの読み書き
*/
class MyRewardIo {
	private static final String PREFERENCES_NAME = "com.ixvarex.frecrelibrary.myreward.myrewardio";
	private static final String PREFERENCES_KEY_STRING_LISTJSON = "preferences_key_string_listjson";
	private static final String PREFERENCES_KEY_BOOLEAN_PER_PKG_ISREGISTERED = "preferences_key_boolean_per_pkg_isregistered";
	private static final String PREFERENCES_KEY_BOOLEAN_PER_PKG_ISINSTALLED = "preferences_key_boolean_per_pkg_isinstalled";
	/**
	* 初回起動は未保存に注意
	*/
	public static void saveListJson(Context context, String listJson) {
		PreferencesUtil.setString(context, PREFERENCES_NAME, PREFERENCES_KEY_STRING_LISTJSON, listJson);
	}

	/**
	 * Returns null when nothing has been saved, for example before the first successful download.
	 */
	public static String getListJson(Context context){
		String string;
		try {
			string = PreferencesUtil.getString(context, PREFERENCES_NAME, PREFERENCES_KEY_STRING_LISTJSON);
		} catch (PreferencesUtil.NoKeyException e) {
			Log.d("ixvarex","pref lisJson is not saved");
			string = null;
		}
		return string;
	}

	public static boolean isRegistered(Context context, String pkgName) {
		// For example, package com.aaa.bbb reads the key
		// preferences_key_boolean_per_pkg_isregistered_com.aaa.bbb.
		return PreferencesUtil.getBoolean(context, PREFERENCES_NAME, PREFERENCES_KEY_BOOLEAN_PER_PKG_ISREGISTERED+"_"+pkgName);
	}

	public static void registered(Context context, String pkgName) {
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME, PREFERENCES_KEY_BOOLEAN_PER_PKG_ISREGISTERED+"_"+pkgName, true);
	}

	public static String getRootDirectory(Context context){
		String path = null;
		if ( context != null ) {
			try{
				// When getExternalFilesDir returns null, the resulting exception switches the path
				// to the app's internal data directory. A null context yields null.
				path = context.getExternalFilesDir(null).getAbsolutePath()+"/"+"myReward";
			}catch (Exception e) {
				path = context.getApplicationInfo().dataDir+"/"+"myReward";
			}
		}
		return path;
	}

	public static void init(FragmentActivity context) {
		if ( ! FileIOUtil.exists(getRootDirectory(context)) ) {
			File makeDir = new File(getRootDirectory(context));
			makeDir.mkdirs();
		}
	}

	private static final String PREFERENCES_KEY_BOOLEAN_PER_PKG_ISOPENED = "preferences_key_boolean_per_pkg_isopened";
	public static void saveOpenedPkg(Context context, String pkg) {
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME, PREFERENCES_KEY_BOOLEAN_PER_PKG_ISOPENED+"_"+pkg, true);
	}
	public static boolean isOpenedPkg(Context context, String pkg) {
		return PreferencesUtil.getBoolean(context, PREFERENCES_NAME, PREFERENCES_KEY_BOOLEAN_PER_PKG_ISOPENED+"_"+pkg);
	}

	public static void saveInstalledPkg(Context context, String pkg) {
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME+"_"+PREFERENCES_KEY_BOOLEAN_PER_PKG_ISINSTALLED, pkg, true);
	}
	public static boolean isInstalledPkg(Context context, String pkg) {
		return PreferencesUtil.getBoolean(context, PREFERENCES_NAME+"_"+PREFERENCES_KEY_BOOLEAN_PER_PKG_ISINSTALLED, pkg);
	}
	public static void doneInstalledPkg(Context context, String pkg) {
		// Sets false instead of removing the key, so the package still appears in
		// getInstalledPkgList.
		PreferencesUtil.setBoolean(context, PREFERENCES_NAME+"_"+PREFERENCES_KEY_BOOLEAN_PER_PKG_ISINSTALLED, pkg, false);
	}

	public static Collection<String> getInstalledPkgList(Context context) {
		return PreferencesUtil.getKeys(context,PREFERENCES_NAME+"_"+PREFERENCES_KEY_BOOLEAN_PER_PKG_ISINSTALLED);
	}
}
