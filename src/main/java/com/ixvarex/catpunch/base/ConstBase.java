/*
 * Shared string constants: preference keys, JSON field names, query-string fragments for ranking
 * requests, user-facing messages and format patterns.
 */
package com.ixvarex.catpunch.base;

public class ConstBase {
	/**
	 * Prefixes for the stored server-issued user key; the posting task appends the mode name, so
	 * each ranking and mode keeps its own key.
	 */
	public final static String USER_PREF_KEY_TEXT = "userKey";
	public final static String USER_PREF_KEY_TODAY_TEXT = "userKeyToday";
	
	public final static String PLAYER_NAME = "userName";
	public final static String PLAYER_NAME_DEFAULT = "Player";
	public final static String REFRESH_RANKING = "refresh";
	
	public final static String JSON_OBJECT_USERNAME = "userName";
	public final static String JSON_OBJECT_USERSCORE = "userScore";
	
	public final static String MODE_TEXT = "mode";
	/**
	 * Both query fragments end with an open mode= parameter.
	 */
	public final static String MODE_URL = "?sort=desc&mode=";
	public final static String GETKEY_URL = "?getID=getkey&mode=";
	
	public final static String INTERNET_CONNECTION_FAILED = "Internet connection failed!";
	public final static String NO_NETWORK_AVAILABLE = "No network connection available!";
	
	/**
	 * Boolean preference flags set when a post fails: the first for today's score, the second for
	 * the all-time high score.
	 */
	public final static String POST_CURRENT_SCORE_ON_NEXT_ONLINE = "currentScoreQueue";
	public final static String POST_HIGHSCORE_ON_NEXT_ONLINE = "highScoreQueue";
	
	public final static String DIALOG_TITLE = "Enter your name.";
	public final static String DIALOG_OK = "Ok";
	public final static String DIALOG_CANCEL = "Cancel";
	public final static String PLS_ENTER_NAME = "Please enter your name!";
	public final static String PROGRESS_LOADING = "Loading...";

	public final static String MY_DECIMAL_FORMAT = "#.###";
	
	/**
	 * When the first configured mode name equals this value, ignoring case, posting skips the
	 * per-mode lookup and uses the first key URL with an empty mode name.
	 */
	public final static String GAME_MODE_NAMES_DEFAULT = "default";
	
	public static final String MY_DATE_FORMAT = "MM/dd/yyyy";
	public static final String LAST_PLAY_DATE = "lastPlayDate";
	public final static String USER_HIGHSCORE = "highscore";
	public final static String USER_CURRENT_SCORE = "currentScore";
	
	public static final String IXVAREX_GAME_TAG = "IxvaRexGame";
}
