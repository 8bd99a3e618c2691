/*
 * Static entry point for posting a status, optionally with a bitmap or a file, to Twitter. Each
 * public call rebuilds the app object and handler through initialize. If a token is stored it
 * posts at once. Otherwise it saves the arguments in static fields, records a PendingAction and
 * starts authorization; the login listener then replays that post and resets the action. Posts run
 * on a new thread and report success (0) or failure (1) to the handler, which shows a toast. All
 * state is static, so only one pending post is kept and a second call made before login finishes
 * overwrites it.
 */
package com.ixvarex.socialmedialibrary.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvarex.socialmedialibrary.R;

import java.io.File;

public class Twitter_IxvaRexSocialMediaLibrary {

    /**
     * Replaced on every public call by initialize; the listener and the posting threads read
     * whichever instance is current.
     */
    private static IxvaRex_TwitterApp twitterApp;
    private static Handler handler;
    private static String userName = "";

    private enum PendingAction {
        NONE,
        POST_STATUS,
        POST_STATUS_WITH_BITMAP,
        POST_STATUS_WITH_FILE,
    }

    private static Bitmap myBitmap;
    private static String myStatus;
    private static File myFile;
    /**
     * Says which saved post to replay after login; it is reset to NONE on both success and error.
     */
    private static PendingAction pendingAction = PendingAction.NONE;

    private final static IxvaRex_TwitterApp.TwitterDialogListener mTwLoginDialogListener = new IxvaRex_TwitterApp.TwitterDialogListener() {

        @Override
        public void onComplete(String value, Context context) {

            userName = twitterApp.getUsername();
            // Only the toast uses this placeholder; initialize uses a string resource for the same
            // case.
            userName = (userName.equals("")) ? "No Name"	: userName;

            Toast.makeText(context, "Connected to Twitter as " + userName, Toast.LENGTH_LONG).show();

            switch (pendingAction) {
                case POST_STATUS:
                    // The replay goes back through the public method, which runs initialize again
                    // and checks the token before posting.
                    postStatusUpdate(context, myStatus);
                    break;
                case POST_STATUS_WITH_BITMAP:
                    postStatusUpdateWithBitmap(context, myStatus, myBitmap);
                    break;
                case POST_STATUS_WITH_FILE:
                    postStatusUpdateWithFile(context, myStatus, myFile);
                    break;
                default:
                    break;
            }
            // Cleared after the replay so a later login does not repeat the same post.
            pendingAction = PendingAction.NONE;
            return;
        }

        @Override
        public void onError(String value, Context context) {
            // Dropping the action on failure means the saved status is not retried; the caller
            // must post again.
            pendingAction = PendingAction.NONE;
            Toast.makeText(context, "Twitter connection failed", Toast.LENGTH_LONG).show();
        }
    };

    public static void postStatusUpdate (Context context, String status) {

        initialize(context);

        if (twitterApp.hasAccessToken()) {
            postToTwitter(status);
            return;
        }
        // The action and its arguments are set before authorize so that they are in place when the
        // listener fires.
        pendingAction = PendingAction.POST_STATUS;
        myStatus = status;
        twitterApp.authorize();
    }

    public static void postStatusUpdateWithBitmap (Context context, String status, Bitmap bitmap) {

        initialize(context);

        if (twitterApp.hasAccessToken()) {
            postToTwitter(status, bitmap);
            return;
        }
        pendingAction = PendingAction.POST_STATUS_WITH_BITMAP;
        myStatus = status;
        myBitmap = bitmap;
        twitterApp.authorize();
    }

    public static void postStatusUpdateWithFile (Context context, String status, File file) {

        initialize(context);

        if (twitterApp.hasAccessToken()) {
            postToTwitter(status, file);
        } else {
            myStatus = status;
            myFile = file;
            pendingAction = PendingAction.POST_STATUS_WITH_FILE;
            twitterApp.authorize();
        }
    }

    private static void initialize(final Context context) {
        // A Handler built without a Looper binds to the calling thread's looper, so the public
        // methods must be called from a thread that has one, normally the UI thread.
        handler = new Handler()	{
            @Override public void handleMessage(Message msg) {

                // msg.what 0 means the post succeeded; any other value shows the failure message.
                String text = (msg.what == 0)
                        ?context.getString(R.string.ixvarex_social_media_library_twitter_post_successful_message)
                        :context.getString(R.string.ixvarex_social_media_library_twitter_post_failed_message);

                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };

        // Consumer key and secret come from string resources; a new app object is created and the
        // listener reattached on every call.
        twitterApp = new IxvaRex_TwitterApp(context, context.getString(R.string.ixvarex_social_media_library_twitter_consumer_key), context.getString(R.string.ixvarex_social_media_library_twitter_secret_key));
        twitterApp.setListener(mTwLoginDialogListener);

        if (twitterApp.hasAccessToken()) {
            userName = twitterApp.getUsername();
            userName = (userName.equals("")) ? context.getString(R.string.ixvarex_social_media_library_twitter_no_username) : userName;
        }
    }

    private static void postToTwitter(final String status) {

        // The network call runs off the calling thread, and its result returns through the handler
        // so the toast is shown on the handler's thread.
        final Thread thread = new Thread(){
            @Override public void run() {
                int what = 0;
                try {
                    twitterApp.updateStatus(status);
                } catch (Exception e) {
                    // Every exception, whatever its cause, is reported only as failure code 1.
                    what = 1;
                }
                handler.sendMessage(handler.obtainMessage(what));
            }
        };
        thread.start();
    }

    private static void postToTwitter(final String status, final Bitmap bitmap) {

        final Thread thread = new Thread(){
            @Override public void run() {
                int what = 0;
                try {
                    twitterApp.uploadPic(status, bitmap);
                } catch (Exception e) {
                    what = 1;
                }
                handler.sendMessage(handler.obtainMessage(what));
            }
        };
        thread.start();
    }

    private static void postToTwitter(final String status, final File file) {

        final Thread thread = new Thread(){
            @Override public void run() {
                int what = 0;
                try {
                    twitterApp.uploadFile(status, file);
                } catch (Exception e) {
                    what = 1;
                }
                handler.sendMessage(handler.obtainMessage(what));
            }
        };
        thread.start();
    }

}
