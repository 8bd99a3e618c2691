/*
 * One ad entry: normal and pressed image URLs, link, package name.
 */
package jp.co.valraria.library.myad;

public class IconAdInfo {

	/***
	 * 画像ファイルが配置されているurl
	 */
	public String imageOff;
	public String imageOn;
	/***
	 * タップされた時に飛ぶリンク先のurl
	 */
	public String link;
	/***
	 * パッケージ名
	 */
	public String pkg;

}
