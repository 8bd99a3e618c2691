package com.ixvarex.frecrelibrary.ad;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ad_stir.webview.AdstirWebView;
import com.ixvarex.frecrelibrary.R;

/**
 * ダイアログによる広告の外部Facadeクラス
 *
 */
public class IxvaRexDialogAdFace {

	/**
	 * ダイアログタイプのAdstir広告を表示
	 * @param ac Activity
	 * @param mediaId Adstir MediaId
	 * @param spotId Adstir SpotId
	 */
	public static void showAdStir(FragmentActivity ac, String mediaId, int spotId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		// 広告付加
		FrameLayout v = (FrameLayout) ac.getLayoutInflater().inflate(R.layout.ad_300_250, null);
		v.addView(new AdstirWebView(ac, mediaId, spotId));

		builder.setView(v);
		builder.show();
	}

}
