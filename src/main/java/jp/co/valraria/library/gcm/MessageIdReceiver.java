/*
 * Redirects each received broadcast, with its action and extras unchanged, to C2DMService, so the
 * service's onHandleIntent processes it.
 */
package jp.co.valraria.library.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver to handle the lastMessageid intent
 */
public class MessageIdReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        intent.setClass(context, C2DMService.class);
        context.startService(intent);
    }
}
