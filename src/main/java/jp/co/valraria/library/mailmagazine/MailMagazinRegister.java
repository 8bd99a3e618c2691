/*
 * Checks a remote server at most once a day for a mail magazine offer and asks the user whether to
 * subscribe. init runs checkMailInfo on a background task, which caches the server's JSON reply
 * and the fetch time in preferences. show later reads that cached reply on the caller's thread
 * and, unless the offer was already answered, builds a three-button dialog. A positive or neutral
 * answer posts the first Google account's address to the offer's own URL and notifies the register
 * endpoint. Either answer records a per-offer flag so the same offer is not asked again.
 */
package jp.co.valraria.library.mailmagazine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.valraria.library.debug.LogUtil;
import jp.co.valraria.library.io.PreferencesUtil;
import jp.co.valraria.library.network.HttpClientWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches mail magazine information from the server at most once a day and shows a dialog
 * asking the user to subscribe. On consent the Google account address is registered to the
 * mail magazine and the server is notified; either answer is stored so the dialog is not shown again.
 */
public class MailMagazinRegister {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int.
	 */
	private final static int INTERVAL_MILL_SECOND_FOR_CHECK_INFO = 24 * 60 * 60 * 1000;
	private final static String URL = "https://mailmagazine-server.example/MailMagazineSystem";

	private final static String NAME_MAIL_MAGAZIN_REGISTER = "MailMagazinRegister";

	private final static String KEY_INFO = "key_info";
	private final static String IS_ANSWERED = "is_answerd";

	private final static String KEY_LAST_GET_INFO_DATE = "LastGetInfoDate";
	private final static String KEY_HASH_ADDRESS = "key_hash_addless";

	private final static String URL_REGISTER = "https://mailmagazine-server.example/MailMagazineRegisterSystem";

	public static void init(final Activity activity) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				MailMagazinRegister.checkMailInfo(activity);
				return null;
			}
		}.execute();
	}

	private static void checkMailInfo(Activity activity) {
		long lastGetInfoDate = PreferencesUtil.getLong(activity, NAME_MAIL_MAGAZIN_REGISTER,
				KEY_LAST_GET_INFO_DATE);

		long nowDate = System.currentTimeMillis();

		// The fetch is skipped until a full day has passed since the last stored fetch time. What
		// a never-stored time reads as is up to PreferencesUtil.getLong.
		if (nowDate < lastGetInfoDate + INTERVAL_MILL_SECOND_FOR_CHECK_INFO) {
			LogUtil.trace("return:now<lastGetInfoDate+1day");
			return;
		}

		// ハッシュアドレス生成
		String hash = null;

		// The encrypted address is computed once and cached under KEY_HASH_ADDRESS. It is
		// recomputed only while that key is missing.
		try {
			hash = PreferencesUtil.getPreferences(activity, NAME_MAIL_MAGAZIN_REGISTER,
					KEY_HASH_ADDRESS);
			Log.d("trace", "preferences" + hash);
		} catch (PreferencesUtil.NoKeyException e) {
			Account[] accounts = AccountManager.get(activity).getAccounts();
			// Only the first account of type com.google is used. If there is none, hash stays
			// null, nothing is stored, and the lookup repeats on the next check.
			for (Account account : accounts) {
				if (account.type.equals("com.google")) {
					// The account name serves as both key and plaintext, so the same address
					// always yields the same string.
					hash = encrypt(account.name, account.name);
					PreferencesUtil.setPreferences(activity, NAME_MAIL_MAGAZIN_REGISTER,
							KEY_HASH_ADDRESS, hash);
					Log.d("trace", "preferences" + hash);
					break;
				}
			}
		}
		
		HttpClientWrapper hcw = new HttpClientWrapper(URL);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("hash", hash));

		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("co", Locale.getDefault().getCountry()));

		String ret = hcw.getStringByPost(param);

		// A null or empty reply leaves the stored time untouched. The next init then retries at
		// once instead of a day later.
		if (ret == null || ret.equals("")) {
			return;
		}
		
		PreferencesUtil.setPreferences(activity, NAME_MAIL_MAGAZIN_REGISTER, KEY_INFO,
				ret);

		// The time is saved only after the reply itself is stored, so a saved time always has a
		// cached reply behind it.
		PreferencesUtil.setLong(activity, NAME_MAIL_MAGAZIN_REGISTER,
				KEY_LAST_GET_INFO_DATE, System.currentTimeMillis());
	}

	/**
	 * Returns true when no dialog is shown: there is no cached reply, the reply is the literal
	 * "empty", or this offer was already answered. Returns false once the dialog is on screen. It
	 * must run on a thread that can show dialogs.
	 */
	public static boolean show(final Activity activity) {
		String mailStr;
		try {
			mailStr = PreferencesUtil.getPreferences(activity, NAME_MAIL_MAGAZIN_REGISTER,
					KEY_INFO);
		} catch (PreferencesUtil.NoKeyException e) {
			return true;
		}

		if (mailStr.equals("empty")) {
			return true;
		}

		final MagazineInfo magazineInfo = new MagazineInfo(mailStr);

		// The answered flag is keyed by mailmagazineId followed by textId. For example, id "3" and
		// text "7" give "is_answerd37", so a new text for the same magazine asks again.
		boolean isAnswered = PreferencesUtil
				.getBoolean(activity, NAME_MAIL_MAGAZIN_REGISTER, IS_ANSWERED
						+ magazineInfo.mailmagazineId + magazineInfo.textId);
		if (isAnswered) {
			return true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(magazineInfo.title);
		builder.setMessage(magazineInfo.message);
		// The first two buttons both subscribe, and only the third declines.
		builder.setPositiveButton(magazineInfo.answer1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MailMagazinRegister.agree(activity, magazineInfo);
			}
		});
		builder.setNeutralButton(magazineInfo.answer2, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MailMagazinRegister.agree(activity, magazineInfo);
			}
		});
		builder.setNegativeButton(magazineInfo.answer3, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MailMagazinRegister.disagree(activity, magazineInfo);
			}
		});

		builder.create().show();

		return false;
	}

	// Blowfish-encrypts eValue with strPassword as key and returns it as URL-safe Base64, or null on failure
	public static String encrypt(String strPassword, String eValue) {
		// The key is the password's bytes in the platform default charset. Blowfish accepts 4 to
		// 56 key bytes, so an empty name causes an InvalidKeyException and null is returned.
		SecretKeySpec skeySpec = new SecretKeySpec(strPassword.getBytes(), "Blowfish");

		try {
			// No mode or padding is named, so the provider's defaults for Blowfish apply.
			Cipher cipher = Cipher.getInstance("Blowfish");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(eValue.getBytes());
			// URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_WRAP omits line breaks, so the
			// result can go into a form parameter as is.
			return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The two network calls run on a background task. The flag and the back action run immediately
	 * on the caller's thread without waiting, so the offer counts as answered even if the posts
	 * fail.
	 */
	private static void agree(final Activity activity, final MagazineInfo magazineInfo) {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				MailMagazinRegister.register(activity, magazineInfo);
				MailMagazinRegister.noticeServer(activity, magazineInfo);
				return null;
			}
		}.execute();

		// Storing true here stops show from displaying this offer again.
		PreferencesUtil.setBoolean(activity, NAME_MAIL_MAGAZIN_REGISTER, IS_ANSWERED
				+ magazineInfo.mailmagazineId + magazineInfo.textId, true);
		activity.onBackPressed();
	}

	private static void disagree(Activity activity, MagazineInfo magazineInfo) {
		PreferencesUtil.setBoolean(activity, NAME_MAIL_MAGAZIN_REGISTER, IS_ANSWERED
				+ magazineInfo.mailmagazineId + magazineInfo.textId, true);
		activity.onBackPressed();
	}

	/**
	 * Posts a subscription form to the offer's own URL. The address is again the first Google
	 * account, or null if there is none.
	 */
	private static void register(Activity activity, MagazineInfo magazineInfo) {
		String account = null;
		Account[] accounts = AccountManager.get(activity).getAccounts();
		for (Account acc : accounts) {
			if (acc.type.equals("com.google")) {
				account = acc.name;
				break;
			}
		}

		HttpClientWrapper hcw = new HttpClientWrapper(magazineInfo.url);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("title", magazineInfo.title));
		param.add(new BasicNameValuePair("mag_id", magazineInfo.magId));
		param.add(new BasicNameValuePair("form_id", magazineInfo.formId));
		param.add(new BasicNameValuePair("charset", "u"));
		param.add(new BasicNameValuePair("type", magazineInfo.type));
		param.add(new BasicNameValuePair("act", "add"));
		param.add(new BasicNameValuePair("email", account));

		param.add(new BasicNameValuePair("attr1", Locale.getDefault().getCountry()));
		param.add(new BasicNameValuePair("attr2", Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("attr3", magazineInfo.textId));
		param.add(new BasicNameValuePair("attr4", activity.getPackageName()));
		Date date = new Date();
		// Date.getYear counts from 1900 and getMonth starts at 0, hence the +1900 and +1. The
		// result is year/month/day without zero padding, such as month index 0 giving "1".
		param.add(new BasicNameValuePair("attr5", date.getYear()+1900+"/"+(date.getMonth()+1)+"/"+date.getDate()));
		
		// The reply is ignored, so a failed registration is not noticed.
		hcw.getStringByPost(param);
	}

	/**
	 * Tells the register endpoint which magazine was accepted, identified by the cached encrypted
	 * address. If that address was never stored, nothing is sent.
	 */
	private static void noticeServer(Activity activity, MagazineInfo magazineInfo) {
		HttpClientWrapper hcw = new HttpClientWrapper(URL_REGISTER);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("mailmagazine_id", magazineInfo.mailmagazineId));

		String hash;
		try {
			hash = PreferencesUtil.getPreferences(activity, NAME_MAIL_MAGAZIN_REGISTER,KEY_HASH_ADDRESS);
		} catch (PreferencesUtil.NoKeyException e) {
			e.printStackTrace();
			return;
		}
		param.add(new BasicNameValuePair("hash", hash));

		hcw.getStringByPost(param);
	}

	/**
	 * Holds one offer parsed from the cached JSON reply.
	 */
	private static class MagazineInfo {
		public String mailmagazineId;
		public String title;
		public String textId;
		public String message;
		public String answer1;
		public String answer2;
		public String answer3;
		public String url;
		public String magId;
		public String formId;
		public String type;

		public MagazineInfo(String json) {
			try {
				JSONObject jo = new JSONObject(json);

				// getString throws when a key is missing. The exception is caught after the fields
				// already set, so every later field stays null and the constructor still returns
				// normally.
				mailmagazineId = jo.getString("mailmagazineId");
				title = jo.getString("title");
				textId = jo.getString("textId");
				message = jo.getString("message");
				answer1 = jo.getString("answer1");
				answer2 = jo.getString("answer2");
				answer3 = jo.getString("answer3");
				url = jo.getString("url");

				magId = jo.getString("magId");
				formId = jo.getString("formId");
				type = jo.getString("type");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
