/*
 * Runs Twitter's three-legged OAuth sign-in and posting with twitter4j. The constructor builds the
 * client from the consumer key and secret and reuses an access token the session has already
 * stored. authorize fetches a request token on a worker thread, then shows the sign-in dialog on
 * the main thread; the callback URL the dialog returns carries the verifier, which another worker
 * thread trades for an access token that the session stores before the outer listener hears
 * onComplete. Errors from either worker reach the listener's onError on the main thread.
 * setListener must be called before authorize, since both paths call the listener.
 */
package com.ixvarex.socialmedialibrary.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter through {@link IxvaRex_TwitterDialog} and posts with the stored
 * account. The network calls throw, so they must not run on the UI thread.
 */
public class IxvaRex_TwitterApp {

    /**
     * Sent with the request-token request; dialogListener reads oauth_verifier from the URL the
     * dialog returns.
     */
    public static final String CALLBACK_URL = "twitterapp://connect";

    private Twitter twitter;
    private IxvaRex_TwitterSession session;
    private AccessToken accessToken;
    private RequestToken requestToken;
    private TwitterDialogListener listener;
    private Context context;
    private Handler handler;

    public interface TwitterDialogListener {
        public void onComplete(String value, Context ctx);
        public void onError(String value, Context ctx);
    }

    public IxvaRex_TwitterApp(Context context, String consumerKey, String consumerSecret) {
        this.context = context;
        // Bound to the main looper, so posted callbacks run on the UI thread whichever thread
        // posts them.
        handler = new Handler(Looper.getMainLooper());
        session = new IxvaRex_TwitterSession(context);

        // The builder also reads twitter4j's own settings (twitter4j.properties, twitter4j.*
        // system properties), which is where Twitter's addresses can be changed.
        twitter = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret).build()).getInstance();

        // With a stored token hasAccessToken reports true and the client is signed in with it
        // right away.
        accessToken = session.getAccessToken();
        if (accessToken != null)
            twitter.setOAuthAccessToken(accessToken);
    }

    public void setListener(TwitterDialogListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return (accessToken != null);
    }

    public String getUsername() {
        return session.getUsername();
    }

    /**
     * Gets a request token and shows the sign-in page in the dialog. The listener hears the
     * result on the UI thread.
     */
    public void authorize() {
        new Thread() {
            @Override public void run() {
                try {
                    // Kept in the field because the access-token step in dialogListener must use
                    // the same request token.
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    final String authUrl = requestToken.getAuthorizationURL();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            new IxvaRex_TwitterDialog(context, authUrl, dialogListener).show();
                        }
                    });
                } catch (Exception e) {
                    postError(e);
                }
            }
        }.start();
    }

    /**
     * Hears the callback URL from the dialog, gets the access token for its oauth_verifier and
     * stores it before the outer listener is told.
     */
    private final TwitterDialogListener dialogListener = new TwitterDialogListener() {

        @Override
        public void onComplete(final String value, Context ctx) {
            final String verifier = Uri.parse(value).getQueryParameter("oauth_verifier");

            new Thread() {
                @Override public void run() {
                    try {
                        accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        // Stored before the listener is told, so a listener that reads getUsername
                        // or hasAccessToken sees the new account.
                        session.storeAccessToken(accessToken, accessToken.getScreenName());
                        handler.post(new Runnable() {
                            @Override public void run() {
                                listener.onComplete(value, context);
                            }
                        });
                    } catch (Exception e) {
                        postError(e);
                    }
                }
            }.start();
        }

        @Override
        public void onError(String value, Context ctx) {
            // Dialog errors go straight to the outer listener, on whichever thread the dialog
            // calls from.
            listener.onError(value, ctx);
        }
    };

    /**
     * Only the exception's message is passed, and it may be null.
     */
    private void postError(final Exception e) {
        handler.post(new Runnable() {
            @Override public void run() {
                listener.onError(e.getMessage(), context);
            }
        });
    }

    public void updateStatus(String status) throws Exception {
        twitter.updateStatus(status);
    }

    public void uploadPic(String status, Bitmap bitmap) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; the bytes are attached under the
        // name picture.png.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        StatusUpdate update = new StatusUpdate(status);
        update.setMedia("picture.png", new ByteArrayInputStream(out.toByteArray()));
        twitter.updateStatus(update);
    }

    public void uploadFile(String status, File file) throws Exception {
        StatusUpdate update = new StatusUpdate(status);
        update.setMedia(file);
        twitter.updateStatus(update);
    }
}
