package com.ixvarex.socialmedialibrary.facebook;

import android.content.Context;
import android.content.Intent;

import com.ixvarex.socialmedialibrary.tools.Other_IxvaRexSocialMediaLibrary;

/**
 * Contains utility methods for use within a Android project
 * 
 */
public class Facebook_IxvaRexSocialMediaLibrary {
	
	/**
	 * Post/(status update) with a message through an intent. 
	 * @param currentActivity
	 * @param facebookActivityPackageNameAndClassName activity/subclass of {@link IxvaRex_BaseFacebookActivity} (example: "com.ixvarex.socialmedialibrary.facebook.IxvaRex_BaseFacebookActivity")
	 * @param status_message
	 */
	public static void postStatusUpdate(Context currentActivity, String facebookActivityPackageNameAndClassName, String status_message){
		// The activity is resolved from its class name at runtime, so any subclass can be
		// launched. Like any started activity, it must be declared in the manifest.
		Class<?> activityToLaunch = Other_IxvaRexSocialMediaLibrary.getClass(facebookActivityPackageNameAndClassName);
		Intent intent = new Intent(currentActivity, activityToLaunch);
		// The launched activity reads this type in onCreate to choose which action to run.
		intent.putExtra(FacebookPostType.POST_TYPE, FacebookPostType.STATUS_UPDATE);
		intent.putExtra(FacebookPostType.STATUS_MESSAGE_OR_PHOTO_DESCRIPTION, status_message);
		currentActivity.startActivity(intent);
	}
	
	/**
	 * Upload photo with a photo description through an intent.
	 * @param currentActivity
	 * @param facebookActivityPackageNameAndClassName activity/subclass of {@link IxvaRex_BaseFacebookActivity} (example: "com.ixvarex.socialmedialibrary.facebook.IxvaRex_BaseFacebookActivity")
	 * @param bitmapPath
	 * @param photo_description
	 */
	public static void postPhoto(Context currentActivity, String facebookActivityPackageNameAndClassName, String bitmapPath, String photo_description){
		Class<?> activityToLaunch = Other_IxvaRexSocialMediaLibrary.getClass(facebookActivityPackageNameAndClassName);
		Intent intent = new Intent(currentActivity, activityToLaunch);
		intent.putExtra(FacebookPostType.POST_TYPE, FacebookPostType.POST_PHOTO);
		// Only the file path is sent, not the bitmap. The activity decodes the file itself, which
		// keeps the intent small.
		intent.putExtra(FacebookPostType.PHOTO_BITMAP_PATH, bitmapPath);
		intent.putExtra(FacebookPostType.STATUS_MESSAGE_OR_PHOTO_DESCRIPTION, photo_description);
		currentActivity.startActivity(intent);
	}
	
	/**
	 * Logs the user out of Facebook. To perform Facebook tasks again, user will need to authorize the app again.
	 * @param currentActivity
	 * @param facebookActivityPackageNameAndClassName activity/subclass of {@link IxvaRex_BaseFacebookActivity} (example: "com.ixvarex.socialmedialibrary.facebook.IxvaRex_BaseFacebookActivity")
	 */
	public static void logOut(Context currentActivity, String facebookActivityPackageNameAndClassName){
		Class<?> activityToLaunch = Other_IxvaRexSocialMediaLibrary.getClass(facebookActivityPackageNameAndClassName);
		Intent intent = new Intent(currentActivity, activityToLaunch);
		// No message extra is needed, because the activity reads only the type for a log out.
		intent.putExtra(FacebookPostType.POST_TYPE, FacebookPostType.LOG_OUT);
		currentActivity.startActivity(intent);
	}

}
