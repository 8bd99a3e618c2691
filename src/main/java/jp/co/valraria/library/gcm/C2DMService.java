/*
 * Reports the device's registration ID to a push server and turns incoming messages into either a
 * status-bar notification or a point-change broadcast. Messages that lack an ID, or whose ID
 * matches the last one stored, are dropped. Registration details are posted as form fields through
 * C2DMUtil.notify, and the server's reply is judged by its first character. The last message ID is
 * kept in shared preferences and also broadcast, so other receivers of that action can store the
 * same value.
 */
package jp.co.valraria.library.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.valraria.library.R;
import jp.co.valraria.library.debug.LogUtil;

public class C2DMService extends SimplePushService {
    private static final String APP_VERSION = "app_version";
    private static final String LOCALE = "locale";
    private static final String MESSAGE = "message";
    private static final String PACKAGE_NAME = "package_name";
    private static final String EXPIRY = "expiry";
    private static final String REGISTER_ID = "register_id";
    private static final String OS_VERSION = "os_version";
    private static final String MESSAGE_ID = "messageID";
    private static final String UTF_8 = "UTF-8";


    private static final int NOTIFICATION_ICON = R.drawable.ic_launcher;

    private static final String PUSH_SERVER_URL = "https://push.example/GCMRegister";


    private static final String RESULT_FAIL = "0";
    private static final String RESULT_SUCCESS = "1";


    public C2DMService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected boolean onNotifyRegistered(Context context, String registrationId) {
        // Returns true only when the reply's first character is "1"; a null context or ID, a
        // failed request, an empty reply or any other leading character gives false.
        boolean result = false;
        if (context == null) {
            return result;
        }
        if (registrationId == null) {
            return result;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(PACKAGE_NAME, context.getPackageName());
        try {
            // Only versionCode is read; when the package lookup fails, the app_version field is
            // simply left out of the form.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            params.put(APP_VERSION, packageInfo.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put(LOCALE, Locale.getDefault().toString());
        params.put(REGISTER_ID, registrationId);
        params.put(OS_VERSION, android.os.Build.VERSION.RELEASE);

        String responseStr = C2DMUtil.notify(PUSH_SERVER_URL, params,UTF_8);

        if (responseStr == null) {
            return result;
        }
        String resultStr;
        try {
            // Takes only the first character, so a reply such as "1OK" counts as success; an empty
            // reply throws here and is treated as failure.
            resultStr = responseStr.substring(0, 1);
        } catch (IndexOutOfBoundsException e) {
            return result;
        }

        if (resultStr.equals(RESULT_SUCCESS)) {
            result = true;
        } else if (resultStr.equals(RESULT_FAIL)) {
            result = false;
        }

        return result;

    }

    @Override
    protected void onReceiveEffectiveMessage(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String message = intent.getStringExtra(MESSAGE);

        //titleがupdatePointの場合は、link(パッケージ名)とmessageをポイント変更として通知する
        String title  = intent.getStringExtra("title");
        String link   = intent.getStringExtra("link");

        // An "updatePoint" title turns the push into a CHANGEPOINT broadcast with the link as
        // package name, and no notification is shown, even when the message is empty.
        if("updatePoint".equals(title)){
            C2DMUtil.sendChangePoint(context,link,message);
            return;
        }

        if (message == null || message.equals("")){
            return;
        }

        NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        Notification notification = new Notification();

        // A fixed ID means each new notification replaces the previous one instead of stacking.
        int identifierId = 1;

        PendingIntent contentIntent = null;
        Intent intentOrientation = null;

        //intentOrientationにはクリックされた時に移行させたいactivityを入れる
        if (link != null && (link.contains("http") || link.contains("market"))){
            intentOrientation = new Intent(android.content.Intent.ACTION_VIEW);
            intentOrientation.setData(Uri.parse(link));
        }else if (link != null){
            intentOrientation = (context.getPackageManager().getLaunchIntentForPackage(link));
        }

        // Without a link, or for a package not installed, a tap opens nothing.
        if (intentOrientation != null){
            contentIntent = PendingIntent.getActivity(this, 0, intentOrientation, 0);
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = NOTIFICATION_ICON;
        notification.tickerText = title+message;
        notification.setLatestEventInfo(getApplicationContext(), title, message, contentIntent);

        notificationManager.notify(identifierId, notification);
    }

    /**
     * No age check is done here, so every message passes this filter.
     */
    @Override
    protected boolean isOldMessage(Intent intent) {
        return false;
    }

    @Override
    protected void onError(Context context, String error) {
        LogUtil.trace(error);
    }

    @Override
    protected boolean isRepeatedMessage(Context context, Intent intent) {
        // Starts as true, so an intent without a messageID extra is treated as a repeat and
        // dropped.
        boolean result = true;
        if (context == null || intent == null) {
            return result;
        }
        String msgId = intent.getStringExtra(MESSAGE_ID);
        if(msgId != null) {
            String lastMsgId = C2DMUtil.getLastMessageId(context);

            // An empty stored ID means nothing was recorded yet; for example, stored "" and
            // incoming "42" saves "42" and returns false, then a second "42" returns true.
            if(lastMsgId.equals("")) {
                saveLastMessageId(context,msgId);
                result = false;
            } else {
                if(!msgId.equals(lastMsgId)){
                    saveLastMessageId(context,msgId);
                    result = false;
                }
            }
        }
        return result;
    }

    private void saveLastMessageId(Context context, String msgId) {
        C2DMUtil.setLastMessageId(context, msgId);

        // Broadcasting the action that BasePushService handles, including to stopped packages,
        // lets receivers such as MessageIdReceiver forward the ID to their service, which stores
        // it too.
        Intent intent = new Intent("com.google.android.c2dm.intent.LASTMASSAGEID");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("messageId", msgId);//messageIdは利用時に指定する
        context.sendOrderedBroadcast(intent, null);
    }


}
