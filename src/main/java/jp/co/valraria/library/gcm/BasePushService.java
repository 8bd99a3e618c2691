/*
 * Receives push-related intents on the service's worker thread and routes each one, by its action
 * string, to one of six abstract hooks that subclasses implement. A partial wake lock is created
 * once per service instance and acquired at the start of every intent. It is released in the
 * finally block, so the device stays awake while a hook runs and the lock is freed even after an
 * early return or an exception. Actions other than the five listed ones fall through and are
 * ignored.
 */
package jp.co.valraria.library.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public abstract class BasePushService extends IntentService {

    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";

    public static final String ACTION_C2DM_AVAILABLE = "com.google.android.c2dm.intent.C2DM_AVAILABLE";
    public static final String ACTION_C2DM_UNAVAILABLE = "com.google.android.c2dm.intent.C2DM_UNAVAILABLE";

    //C2DM系のIntent
    private static final String ACTION_C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_C2DM_LASTMASSAGEID = "com.google.android.c2dm.intent.LASTMASSAGEID";

    private PowerManager.WakeLock mWakeLock;

    private static final String WAKELOCK_KEY = "C2DM_LIB";

    public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING"; // アカウントが見つからない
    public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED"; // Googleアカウントの認証に失敗した
    public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR"; // 電話機がC2DMで利用できない
    public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS"; // 不正なパラメーター
    public static final String ERR_INVALID_SENDER = "INVALID_SENDER"; // 送信者が正しくない
    public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS"; // 登録数が多すぎる
    public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    /**
     * The sender ID is handed to IntentService as its name, which names the worker thread.
     */
    public BasePushService(String senderId) {
        super(senderId);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            // Created lazily on the first intent and reused afterwards; the tag only labels the
            // lock.
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            }

            // Acquired before the null checks so that each acquire is matched by one release in
            // the finally block.
            mWakeLock.acquire();

            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            Log.d("gcm", ":" + action);

            if (action == null) {
                return;
            }
            else if (action.equals(ACTION_C2DM_AVAILABLE)) {
                onEnable(context);
            }
            else if (action.equals(ACTION_C2DM_LASTMASSAGEID)) {
                // Handles the ID forwarded from a LASTMASSAGEID broadcast and stores it as the
                // last seen message ID.
                String messageId = intent.getExtras().getString("messageId");
                C2DMUtil.setLastMessageId(context, messageId);
            }
            else if (action.equals(ACTION_C2DM_UNAVAILABLE)) {
                onDisable(context);
            }
            else if (action.equals(ACTION_C2DM_RECEIVE)) {
                onReceive(context, intent);
            }
            else if (action.equals(ACTION_C2DM_REGISTRATION)) {
                String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
                String error = intent.getStringExtra(EXTRA_ERROR);
                String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);

                // An error extra wins over the other two: a reply carrying both an error and an ID
                // reaches only onError, and a reply with none of the three extras triggers no
                // hook.
                if (error != null) {
                    // we have an error!
                    onError(context, error);
                }
                else if ((unregistered) != null) {
                    // unregistration done
                    onC2DMUnRegisterSuccess(context);
                }
                else if (registrationId != null) {
                    onC2DMRegisterSuccess(context, registrationId);
                }
            }
        } finally {
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        }

    }


    /**
     * Every hook below runs on the worker thread while the wake lock is held, so blocking work
     * such as network calls can be done inside them.
     */
    protected abstract void onEnable(Context context);

    protected abstract void onDisable(Context context);

    protected abstract void onError(Context context, String error);

    protected abstract void onReceive(Context context, Intent intent);

    protected abstract void onC2DMRegisterSuccess(Context context, String registrationId);

    protected abstract void onC2DMUnRegisterSuccess(Context context);
}
