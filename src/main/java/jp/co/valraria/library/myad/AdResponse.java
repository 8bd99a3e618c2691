/*
 * Holds one ad server reply; sendData fills each field from JSON strings and drops the reply if
 * hasNullField is true.
 */
package jp.co.valraria.library.myad;

public class AdResponse {
	// サーバーへ問い合わせる間隔
	public int interval = 0;
	public String registState = null;
	public String newAdState = null;
	public String offImageUrl = null;
	public String onImageUrl = null;
	public String adId = null;
	public String url = null;

	public boolean hasNullField() {
		return registState == null || newAdState == null || offImageUrl == null
				|| onImageUrl == null || adId == null || url == null;
	}
}
