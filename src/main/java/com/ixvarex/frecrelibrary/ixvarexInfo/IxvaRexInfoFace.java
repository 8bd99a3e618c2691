package com.ixvarex.frecrelibrary.ixvarexInfo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.IxvaRexResult;
import com.ixvarex.frecrelibrary.network.LoadingTask;

import jp.co.valraria.library.gcm.C2DMUtil;

import org.json.JSONException;

/**
 * コンポーネント固有情報のサーバー通信やアプリの内連ストレージ保存を行う窓口となるフェイスクラス
 *
 */
public class IxvaRexInfoFace {

	/**
	 * 最初に呼ぶ初期化処理<br>
	 * 非同期でサーバーを動かす
	 * @param ac Activity
	 * @param r Runnable 固有Id処理が終わったら実行される
	 */
	public static void init(final Activity ac, final Runnable r) {
		// gcmをオンにする
		C2DMUtil.enable(ac);
		// GCMId送信
		confirmGCMIdSendingAsynch(ac);
		// コンポーネント固有ID取得
		confirmSetIxvaRexInfoSynch(ac, r);
	}

	/**
	 * コンポーネント固有IDが存在するかチェックする<br>
	 * なければサーバーに問い合わせて登録する<br>
	 * 失敗した場合、もうアプリは使えないので
	 * 閉じるダイアログを表示する
	 * @param ac Activity
	 * @param r 固有ID処理が成功したら呼ばれる
	 */
	protected static void confirmSetIxvaRexInfoSynch(final Activity ac, final Runnable r) {
		LoadingTask t = new LoadingTask (ac, true) {


			@Override
			protected void before() {

			}

			@Override
			protected Object background() {
				// 固有ID取得が終わっているかチェック
				// 固有ＩＤがなければ、サーバーに登録
				if (getIxvaRexId(ac) != null) {
					return true;
				}else { // IDがない、サーバーにユーザーデータをクエリ
					String result = IxvaRexInfoServer.getIxvaRexInfo(ac);
					if (result == null) {
						LogUtil.trace("result null");
						return false;
					}else { // 固有IDの取得成功
						IxvaRexInfo info;
						try {
							info = new IxvaRexInfo().build(result);
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
						saveMyUserInfo(ac, info);

						return true;
					}
				}
			}

			@Override
			protected void after(Object o) {
				if ((Boolean) o == true) {
					r.run();
				}else {
					// ID取得失敗 ダイアログ出す
					IxvaRexInfoDialog.showFailIxvaRexInfo(ac);
				}
			}
		};
		t.execute(new Runnable[0]);


	}

	/**
	 * GCMIdをサーバーに送信する<br>
	 * GCMIdが新規に取られたとき
	 * @param ac Context
	 */
	static void confirmGCMIdSendingAsynch(final Context ac) {
		AsyncTask<Object, Object, Object> t = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// 送信すべきgcmIdがあるかないか
				if (IxvaRexInfoIo.needSendGCMId(ac)) {
					IxvaRexResult res = IxvaRexInfoServer.sendGCMId(ac);
					if (res == null) {
						LogUtil.trace("send gcm id failed");
					}else {
						// 送信成功、今後送信しない
						if (res.isSuccess()) {
							IxvaRexInfoIo.doneSendGCMId(ac);
						}
					}
				}
				return null;
			}
		};
		t.execute();
	}

	/**
	 * FreCreのIDとパスワードを保存する
	 * @param ac Context
	 * @param mInfo 固有情報
	 */
	protected static void saveMyUserInfo(Context ac, IxvaRexInfo mInfo) {
		IxvaRexInfoIo.saveIxvaRexId(ac, mInfo.getIxvaRexId());
		IxvaRexInfoIo.saveIxvaRexPassword(ac, mInfo.getIxvaRexPassword());
	}

	/**
	 *　FreCre固有Idを取得する
	 *　nullの場合は未取得
	 * @param ac Context
	 * @return 固有Id
	 */
	public static String getIxvaRexId(Context ac) {
		return IxvaRexInfoIo.getIxvaRexId(ac);
	}

	/**
	 * FreCreパスワードを取得する<br>
	 * nullの場合は未取得
	 * @param ac Context
	 * @return FreCreパスワード
	 */
	public static String getPassword(Context ac) {
		return IxvaRexInfoIo.getIxvaRexPassword(ac);
	}

	/**
	 * ポイントを取得する<br>
	 * 通信に失敗した場合-1、変換に失敗した場合-2を返す<br>
	 * 同期処理<br>
	 * 非同期処理の場合、ポイント変動に合わせてインテントが飛んでいるので、キャッチすべし
	 * @param ac Context
	 * @return ポイント
	 */
	public static int getPointSync(Context ac) {
		return IxvaRexInfoServer.getServerPoint(ac);
	}

}
