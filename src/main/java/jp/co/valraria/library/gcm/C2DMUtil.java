/*
 * Static helpers shared by the push classes. They start a push service with the available or
 * unavailable action, send register and unregister requests to the Google services framework
 * package, post form data over HTTP, and read and write one private preferences file. That file
 * holds the enable flag, the registration ID with its save time, the last message ID and a flag
 * saying the ID still has to be reported to the server. Empty string, false and zero are returned
 * for keys never written. Two ordered broadcasts announce a newly reported ID and a point change.
 */
package jp.co.valraria.library.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.valraria.library.network.ServerSetting;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * GCM/C2DM周りのUtil
 */
public class C2DMUtil {

    private static final String ACTION_C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
    private static final String ACTION_C2DM_UNREGISTRATION = "com.google.android.c2dm.intent.UNREGISTER";
    private static final String COM_ANDROID_VENDING = "com.android.vending";
    private static final String EXTRA_KEY_C2DM_GSF_PACKAGE = "com.google.android.gsf";
    private static final String EXTRA_KEY_C2DM_APPLICATION_PENDING = "app";
    private static final String EXTRA_KEY_C2DM_SENDER = "sender";
    private static final String SETTING_C2DM_ENABLE_FLAG = "c2dm_enable_flag";
    private static final String SETTING_LAST_MESSAGEID = "last_messageid";
    private static final String SETTING_REGISTRATION_ID = "registration_id";
    private static final String SETTING_NOTIFY_REGISTRATION_ID = "notify_registration_id";
    private static final String SETTING_REGISTRATION_ID_EFFECTIVE_MILLSECOND = "effective_date";
    private static final String SETTING_C2DM_PREFERENCE = "com_google_android_c2dm";
    private static final int MIN_SUPPORT_OS_VERSION = 8;

    /**
     * ユーティリティクラスなので、インスタンスは生成しない
     */
    private C2DMUtil() {
    }

    /**
     * C2DMSerivceを動かす
     *
     * @param activity
     */
    public static void enable(Context activity) {
        // Starts C2DMService with the available action, which leads to onEnable and, when needed,
        // a new registration.
        Intent intent = new Intent(
                BasePushService.ACTION_C2DM_AVAILABLE);
        intent.setClass(activity, C2DMService.class);
        activity.startService(intent);
    }

    /**
     * C2DMSerivceを止める
     *
     * @param activity
     */
    public static void disable(Context activity) {
        // The unavailable action reaches onDisable, which only clears the enable flag; the stored
        // registration is kept.
        Intent intent = new Intent(
                BasePushService.ACTION_C2DM_UNAVAILABLE);
        intent.setClass(activity, C2DMService.class);
        activity.startService(intent);
    }

    /**
     * C2DMSerivceを動かす（Class指定)
     *
     * @param activity
     */
    public static void enable(Context activity, Class c) {
        Intent intent = new Intent(
                BasePushService.ACTION_C2DM_AVAILABLE);
        // Same as the one-argument form, but targets the given service class, so another
        // BasePushService subclass can receive the action.
        intent.setClass(activity, c);
        activity.startService(intent);
    }

    /**
     * C2DMSerivceを止める(Class指定)
     *
     * @param activity
     */
    public static void disable(Context activity, Class c) {
        Intent intent = new Intent(
                BasePushService.ACTION_C2DM_UNAVAILABLE);
        intent.setClass(activity, c);
        activity.startService(intent);
    }

    /**
     * Androidバージョンが2.2（Froyo）以上であること、また、 Androidマーケット（Google Play）がインストールされているかを確認する。
     * 条件に適合しない場合、アプリケーションは現状ではC2DMの利用ができない。
     *
     * @param context
     * @return
     */
    public static boolean isC2DMSupported(Context context) {
        boolean result = false;

        try {
            // getApplicationInfo throws NameNotFoundException when the store package is absent,
            // which lands in the catch and yields false; otherwise SDK level 8 or higher gives
            // true, so level 7 gives false.
            context.getPackageManager()
                    .getApplicationInfo(COM_ANDROID_VENDING, 0);
            if (Build.VERSION.SDK_INT >= MIN_SUPPORT_OS_VERSION) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * C2DM用のRegistrationIDを取得する
     *
     * @param context
     * @param senderId GCM登録時に使用するセンダーID
     */
    public static void register(Context context, String senderId) {
        if (context == null) {
            return;
        }
        if (senderId == null) {
            return;
        }
        // Returns at once; the ID is not returned here but delivered later in a REGISTRATION
        // intent, which BasePushService turns into onC2DMRegisterSuccess or onError.
        Intent registrationIntent = new Intent(ACTION_C2DM_REGISTRATION);
        registrationIntent.setPackage(EXTRA_KEY_C2DM_GSF_PACKAGE);
        // The pending intent wraps an empty intent and serves only to identify the calling
        // application to the registration service.
        registrationIntent.putExtra(EXTRA_KEY_C2DM_APPLICATION_PENDING,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_KEY_C2DM_SENDER, senderId);
        context.startService(registrationIntent);
    }

    /**
     * C2DM用のRegistrationIDを解除する
     *
     * @param context
     */
    public static void unregister(Context context) {
        if (context == null) {
            return;
        }
        // Mirrors register without a sender; stored preferences such as the registration ID are
        // left unchanged.
        Intent regIntent = new Intent(ACTION_C2DM_UNREGISTRATION);
        regIntent.setPackage(EXTRA_KEY_C2DM_GSF_PACKAGE);
        regIntent.putExtra(EXTRA_KEY_C2DM_APPLICATION_PENDING,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(regIntent);
    }

    /**
     * runs the http request
     *
     * @param url
     * @param paramsMap
     * @param encoding
     * @return
     */
    public static String notify(String url, Map<String, String> paramsMap, final String encoding) {
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // The URL goes through ServerSetting.resolve before use, and each call builds its own
            // client, which the finally block shuts down.
            HttpPost post = new HttpPost(ServerSetting.resolve(url));
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Every map entry becomes one form field; with a HashMap as input, the field order is
            // not fixed.
            for (String key : paramsMap.keySet()) {
                params.add(new BasicNameValuePair(key, paramsMap.get(key)));
            }

            // The form body is always encoded as UTF-8; the encoding argument only decodes the
            // response body.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            return client.execute(post, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response)
                        throws ClientProtocolException, IOException {
                    // Any status other than 200 gives null, as do IllegalStateException and
                    // IOException, so callers see the same null for every kind of failure.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        return EntityUtils.toString(response.getEntity(), encoding);
                    }

                    return null;
                }
            });
        } catch (IllegalStateException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 値をSharePreferenceに対してセット
     */
    public static void enableC2DM(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // commit blocks until the value is written, so the flag is stored before this method
        // returns.
        e.putBoolean(SETTING_C2DM_ENABLE_FLAG, true);
        e.commit();
    }

    /**
     * 値をSharePreferenceに対してセット
     */
    public static void disableC2DM(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(SETTING_C2DM_ENABLE_FLAG, false);
        e.commit();
    }

    /**
     * C2DMサービスの継続状態を管理
     */
    public static boolean isEnableC2DM(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        // False when never set, so SimplePushService.onReceive drops messages until enableC2DM has
        // run once.
        return pref.getBoolean(SETTING_C2DM_ENABLE_FLAG, false);
    }

    /**
     * 値をSharePreferenceに対してセット
     */
    public static void setRegistrationId(Context context, String registrationId) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(SETTING_REGISTRATION_ID, registrationId);
        e.commit();
    }

    public static void clearRegistrationId(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // Stores an empty string rather than removing the key, matching the default of
        // getRegistrationId, so callers test only for "".
        e.putString(SETTING_REGISTRATION_ID, "");
        e.commit();
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        // Empty means no registration ID, and SimplePushService then registers again.
        return pref.getString(SETTING_REGISTRATION_ID, "");
    }

    public static void setRegistrationIdRegisterMillSecond(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // Records the current wall-clock time; SimplePushService compares it with its validity
        // period to decide on re-registration.
        e.putLong(SETTING_REGISTRATION_ID_EFFECTIVE_MILLSECOND, System.currentTimeMillis());
        e.commit();
    }

    public static long getRegistrationIdRegisterMillSecond(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        // Zero when never saved, so the elapsed time equals the whole current epoch time and the
        // default one-day period counts as expired.
        return pref.getLong(SETTING_REGISTRATION_ID_EFFECTIVE_MILLSECOND, 0);
    }

    public static String getLastMessageId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        // Empty when no message was stored; C2DMService reads "" as nothing seen yet.
        return pref.getString(SETTING_LAST_MESSAGEID, "");
    }

    public static void setLastMessageId(Context context, String messageId) {
        if (context == null) {
            return;
        }
        // A null ID is ignored, so the previous value stays.
        if (messageId == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(SETTING_LAST_MESSAGEID, messageId);
        e.commit();
    }

    /**
     * RegistrationIDのサーバーへの通知が必要な状態かをセットする
     *
     * @param context
     * @param flag
     */
    public static void changeRegisteredState(Context context, boolean flag) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // True means the stored ID still has to be sent to the server: it is set on registration
        // success and cleared once the server accepts the ID.
        e.putBoolean(SETTING_NOTIFY_REGISTRATION_ID, flag);
        e.commit();
    }

    /**
     * RegistrationIDのサーバーへの通知が必要な状態かを判断する
     *
     * @param context
     */
    public static boolean isRegisteredState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_C2DM_PREFERENCE,
                Context.MODE_PRIVATE);
        // Defaults to false, so without a successful registration no report is retried.
        return pref.getBoolean(SETTING_NOTIFY_REGISTRATION_ID, false);
    }

    public static void sendChangeGcmId(Context context) {

        // Sent after the server has accepted a registration ID; the ordered broadcast carries no
        // extras and, with the flag, also reaches stopped packages.
        Intent intent = new Intent("com.google.android.c2dm.intent.CHANGEGCMID");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendOrderedBroadcast(intent, null);
    }

    public static void sendChangePoint(Context context,String pkg,String message) {

        // Carries the message text and the package name taken from the push's link field;
        // C2DMService sends it for "updatePoint" pushes.
        Intent intent = new Intent("com.google.android.c2dm.intent.CHANGEPOINT");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("message",message);
        intent.putExtra("pkg",pkg);
        context.sendOrderedBroadcast(intent, null);
    }

}
