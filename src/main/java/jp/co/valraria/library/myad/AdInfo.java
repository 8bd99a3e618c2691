/*
 * Plain mutable record of one ad: its id, the two image file names, click and show counters, frame
 * id, target URL and interval. Fields are public and have matching getters and setters. AdFragment
 * reads the image names, which are resolved against AdLibrary's image root, and the URL opened on
 * click.
 */
package jp.co.valraria.library.myad;

public class AdInfo {
	public String adId;
	public String onImageFileName;
	public String offImageFileName;
	/**
	 * Changing the counters here alters only this object. Whether they persist depends on what
	 * AdLibrary writes back.
	 */
	public int clickNo;
	public int showNo;
	public String frameId;
	public String url;
	public int interval;

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getOnImageFileName() {
		return onImageFileName;
	}

	public void setOnImageFileName(String onImageFileName) {
		this.onImageFileName = onImageFileName;
	}

	public int getClickNo() {
		return clickNo;
	}

	public void setClickNo(int clickNo) {
		this.clickNo = clickNo;
	}

	public int getShowNo() {
		return showNo;
	}

	public void setShowNo(int showNo) {
		this.showNo = showNo;
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOffImageFileName() {
		return offImageFileName;
	}

	public void setOffImageFileName(String offImageFileName) {
		this.offImageFileName = offImageFileName;
	}

}
