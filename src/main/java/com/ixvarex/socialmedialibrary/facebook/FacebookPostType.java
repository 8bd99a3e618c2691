package com.ixvarex.socialmedialibrary.facebook;

/**
 * Contains constants for introducing a Facebook post action to {@link IxvaRex_BaseFacebookActivity}
 * through a Intent
 *
 */
public class FacebookPostType {

    static final String PHOTO_BITMAP_PATH = "photoBitmapPath";
    static final String STATUS_MESSAGE_OR_PHOTO_DESCRIPTION = "facebookStatusMessageOrPhotoDescription";
    /**
     * Key for an int extra holding one of STATUS_UPDATE, POST_PHOTO or LOG_OUT below.
     */
    static final String POST_TYPE = "facebookPostType";
    static final int STATUS_UPDATE = 0;
    static final int POST_PHOTO = 1;
    /**
     * Also the value used when the POST_TYPE extra is missing.
     */
    static final int LOG_OUT = 2;

}
