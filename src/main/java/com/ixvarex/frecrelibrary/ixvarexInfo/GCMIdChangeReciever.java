/*
 * Stores the current registration id, marks it as needing to be sent, then starts the async send,
 * which clears that mark only on server success; the mark must be set first because the send task
 * checks it.
 */
package com.ixvarex.frecrelibrary.ixvarexInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.valraria.library.gcm.C2DMUtil;

/**
 * GCMIdが変更された場合、受け取るBroadcastRecieverクラス<br>
 * Manifestのapllicationタグにrecieverとして登録しておく<br>
 *
 */
public class GCMIdChangeReciever extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {
		String registrationId = C2DMUtil.getRegistrationId(context);
		// gcmIdの保存（ただし、インテント環境設定のみ）
		IxvaRexInfoIo.setGCMId(context, registrationId);
		// 更新されたから、GCMIdを送信する
		IxvaRexInfoIo.acquireSendGCMId(context);
		// 受け取ったので、送信を命令する
		IxvaRexInfoFace.confirmGCMIdSendingAsynch(context);
	}
}
