/*
 * Holds one app of the reward list as plain fields that are set and read through accessors, with
 * no checks and no derived values. Until a setter runs, each field keeps its Java default of null,
 * 0 or false, so an unset entry reads as not free and not checked.
 */
package com.ixvarex.frecrelibrary.myreward;

/**
* マイリワードのアプリ1件分
*/
public class MyRewardInfoModel {
	private String iconUrl;
	private int point;
	private boolean free;
	private String appName;
	private String pkg;
	private boolean checked;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
