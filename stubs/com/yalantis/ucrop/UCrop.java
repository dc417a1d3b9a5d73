/*
 * Stand-in for UCrop's builder (com.yalantis.ucrop.UCrop, not served by any registry): sets up
 * UCropActivity, which crops the picture, and reads its result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Crops the picture at a source Uri into the file of a destination Uri, to an aspect ratio and
 * within a largest size. The result comes to {@code onActivityResult} with {@link #REQUEST_CROP}.
 */
public class UCrop {

    /**
     * No RESULT_ERROR or getError here: a failed crop comes back RESULT_CANCELED, where UCrop
     * returns RESULT_ERROR.
     */
    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "ucrop_input_uri";
    static final String EXTRA_OUTPUT_URI = "ucrop_output_uri";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop_aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop_aspect_ratio_y";
    static final String EXTRA_MAX_WIDTH = "ucrop_max_width";
    static final String EXTRA_MAX_HEIGHT = "ucrop_max_height";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * @param source      the picture, a file: or content: Uri
     * @param destination a file: Uri; a name ending in ".png" is written as PNG, others as JPEG
     */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Keeps the middle of the picture with width : height = x : y. Without it the whole picture
     * is kept.
     */
    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Scales a larger crop down to fit within width x height.
     */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /**
     * Starts UCropActivity for a result with {@link #REQUEST_CROP}.
     */
    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * @param result the Intent given to onActivityResult with RESULT_OK
     * @return the destination Uri, now holding the cropped picture
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
