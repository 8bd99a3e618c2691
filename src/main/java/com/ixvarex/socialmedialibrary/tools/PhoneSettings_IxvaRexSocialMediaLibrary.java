package com.ixvarex.socialmedialibrary.tools;

import android.os.Environment;

import java.util.Locale;

public class PhoneSettings_IxvaRexSocialMediaLibrary {

	/**
    * SD card is available or not
    * @return boolean true=available
    * */
    public static boolean isSDCardAvailable(){
    	// Only MEDIA_MOUNTED counts. Storage mounted read-only reports false.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    /**
    * Gets if the language is Japanese or not
    * @return boolean true=Japanese
    * 
    * Checks if the Locale is or not Japan.
    * */
    public static boolean isLanguageJapanese() {
		// Reads the default locale on every call, so a locale change is seen on the next call.
		if (Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry()) || Locale.getDefault().getLanguage().equals(Locale.JAPANESE.toString()))
			return true;
		return false;
	}
}
