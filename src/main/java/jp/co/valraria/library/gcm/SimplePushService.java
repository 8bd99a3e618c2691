/*
 * Implements the lifecycle hooks of BasePushService on top of the preferences kept by C2DMUtil,
 * leaving server reporting, message handling and the old or repeated checks to subclasses.
 * Enabling checks the device and manifest, sets the enable flag, and requests a new ID when none
 * is stored or the stored one is past its validity period. It then retries any pending server
 * report. A successful registration stores the ID and its time, marks the report as pending and
 * then attempts it.
 */
package jp.co.valraria.library.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import jp.co.valraria.library.debug.LogUtil;

public abstract class SimplePushService extends BasePushService {
    private final String senderId;
    /**
     * Validity period of a stored registration ID in milliseconds: one day (86,400,000) unless
     * changed through the setter below.
     */
    private long registrationIdEffectiveMillSecond = DateUtils.DAY_IN_MILLIS;

    public SimplePushService(String senderId) {
        super(senderId);

        this.senderId = senderId;
    }

    protected void setRegistrationIdEffectiveMillSecond(long millSecond) {
        this.registrationIdEffectiveMillSecond = millSecond;
    }

    @Override
    protected void onEnable(Context context) {
        if (context == null) {
            return;
        }
        try {
            // If either check throws, the method returns before the enable flag is written.
            GCMRegistrar.checkDevice(this); //デバイスが動作対象かチェック

            GCMRegistrar.checkManifest(this);//ManiFestの設定が正しくされているかチェック
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.showException(e);
            return;
        }
        C2DMUtil.enableC2DM(context);

        //登録IDがない場合、または登録IDが期限切れになっている場合は再登録する
        boolean hasNoRegistrationId = C2DMUtil.getRegistrationId(context).equals("");
        // For example, an ID saved at T and checked at T+90,000,000 ms exceeds 86,400,000, so a
        // new registration is requested; the request is asynchronous, and the new ID arrives later
        // through onC2DMRegisterSuccess.
        boolean isExpiredRegistrationId = (System.currentTimeMillis()
                - C2DMUtil.getRegistrationIdRegisterMillSecond(context)
                > registrationIdEffectiveMillSecond);

        Log.d("gcm", "hasRegistrationId:" + hasNoRegistrationId);
        Log.d("gcm", "isExpired:" + isExpiredRegistrationId);

        if (hasNoRegistrationId || isExpiredRegistrationId) {
            Log.d("gcm", "register:" + senderId);
            C2DMUtil.register(context, senderId);
        }

        // Read only for logging; the report below uses the ID stored by C2DMUtil, not this value.
        String registrationId = GCMRegistrar.getRegistrationId(context);
        Log.d("gcm", "registrationId:" + registrationId);

        if (C2DMUtil.isRegisteredState(context)) {
            String id = C2DMUtil.getRegistrationId(context);
            notifyRegister(context, id);
        }
    }

    @Override
    protected void onDisable(Context context) {
        if (context == null) {
            return;
        }
        C2DMUtil.disableC2DM(context);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }

        // Order matters: C2DMService's isRepeatedMessage saves the message ID, so it runs only for
        // messages that passed the enable and age checks.
        if (!C2DMUtil.isEnableC2DM(context)) {
            return;
        }

        if (isOldMessage(intent)) {
            return;
        }

        if (isRepeatedMessage(context, intent)) {
            return;
        }

        onReceiveEffectiveMessage(context, intent);
    }

    @Override
    protected void onC2DMRegisterSuccess(Context context, String registrationId) {
        if (context == null) {
            return;
        }
        if (registrationId == null) {
            return;
        }
        C2DMUtil.setRegistrationId(context, registrationId);
        C2DMUtil.setRegistrationIdRegisterMillSecond(context);
        // The pending flag is set before the report, so if notifyRegister fails, the next onEnable
        // sends the ID again.
        C2DMUtil.changeRegisteredState(context, true);

        notifyRegister(context, registrationId);
    }

    @Override
    protected void onC2DMUnRegisterSuccess(Context context) {
    }

    protected void notifyRegister(Context context, String registrationId) {
        if (context == null) {
            return;
        }
        if (registrationId == null) {
            return;
        }

        // On failure the pending flag stays true; on success it is cleared and a CHANGEGCMID
        // broadcast announces the new ID.
        boolean isSuccessNotifyRegistered = onNotifyRegistered(context, registrationId);

        if (isSuccessNotifyRegistered) {
            C2DMUtil.changeRegisteredState(context, false);
            C2DMUtil.sendChangeGcmId(context);
        }
    }

    /**
     * RegistrationIdをサーバーに登録
     *
     * @param context
     * @return 登録結果
     */
    protected abstract boolean onNotifyRegistered(Context context, String registrationId);

    /**
     * 有効な受信データを処理
     *
     * @param intent
     */
    protected abstract void onReceiveEffectiveMessage(Context context, Intent intent);

    /**
     * 古いデータかどうかのチェック
     *
     * @param intent
     * @return
     */
    protected abstract boolean isOldMessage(Intent intent);

    /**
     * 重複した受信データでないかチェック
     *
     * @param context
     * @param intent
     * @return
     */
    protected abstract boolean isRepeatedMessage(Context context, Intent intent);

    /**
     * エラー時の処理
     *
     * @param context
     * @param error
     */
    protected abstract void onError(Context context, String error);
}
