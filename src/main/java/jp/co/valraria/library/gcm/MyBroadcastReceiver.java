package jp.co.valraria.library.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * A GCM broadcast receiver that hands incoming GCM intents to
 * {@link C2DMService}.
 */

public class MyBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return C2DMService.class.getName();
    }

}
