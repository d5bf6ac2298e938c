// Stand-in for multipleimageselect's Constants: the extras and request code the app uses with AlbumSelectActivity.
package com.darsh.multipleimageselect.helpers;

public final class Constants {
    public static final String INTENT_EXTRA_LIMIT = "limit";
    public static final String INTENT_EXTRA_IMAGES = "images";
    public static final int REQUEST_CODE = 2000;
}
