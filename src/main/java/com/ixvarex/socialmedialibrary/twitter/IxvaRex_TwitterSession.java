/*
 * Persists a Twitter access token, its secret and the user name in private shared preferences.
 * storeAccessToken writes all three values in one commit and resetAccessToken clears them.
 * getAccessToken rebuilds an AccessToken only while both the token and the secret are stored.
 */
package com.ixvarex.socialmedialibrary.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public class IxvaRex_TwitterSession {

    private static final String SHARED = "IxvaRex_Twitter_App_Preferences";
    private SharedPreferences sharedPref;
    /**
     * One editor is created per session and reused by every write, so each write method must end
     * with commit.
     */
    private SharedPreferences.Editor editor;

    private static final String	TWEET_AUTH_KEY = "auth_key";
    private static final String	TWEET_AUTH_SECRET_KEY = "auth_secret_key";
    private static final String	TWEET_USER_NAME	= "user_name";

    public IxvaRex_TwitterSession(Context context) {
        sharedPref   = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    /**
     * This stores the authorized token as well as the User's name with this app
     * @param accessToken
     * @param username
     */
    public void storeAccessToken(AccessToken accessToken, String username) {
        editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
        editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
        editor.putString(TWEET_USER_NAME, username);
        // commit writes synchronously, so a getAccessToken call right after it already sees the
        // new values.
        editor.commit();
    }

    /**
     * Reset access token
     */
    public void resetAccessToken() {
        // Putting null removes the key, so afterwards getAccessToken returns null and getUsername
        // returns the empty default.
        editor.putString(TWEET_AUTH_KEY, null);
        editor.putString(TWEET_AUTH_SECRET_KEY, null);
        editor.putString(TWEET_USER_NAME, null);
        editor.commit();
    }

    public String getUsername() {
        // Returns an empty string, not null, when no name is stored; callers test for "" to
        // substitute a placeholder.
        return(sharedPref.getString(TWEET_USER_NAME, ""));
    }

    public AccessToken getAccessToken() {
        String token = sharedPref.getString(TWEET_AUTH_KEY, null);
        String secret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);

        // A half-stored pair, such as a token without a secret, counts as not logged in.
        if (token != null && secret != null)
            return new AccessToken(token,secret);
        else
            return null;
    }
}
