/*
 * Stand-in for UCrop's crop screen (com.yalantis.ucrop.UCropActivity): crops at once, with no
 * screen of its own, and returns the result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the picture through the ContentResolver, keeps its middle part at the asked aspect ratio,
 * scales it down to fit within the largest size, writes it to the destination file and finishes
 * with RESULT_OK and the destination Uri ({@link UCrop#getOutput}). It finishes with
 * RESULT_CANCELED when the picture can't be read or the file can't be written.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        setResult(RESULT_CANCELED);
        Bitmap picture = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Left null: the picture can't be read.
        }
        if (picture != null) {
            Bitmap cropped = crop(picture,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            // Chosen by file name here; UCrop writes JPEG unless its options ask for another
            // format.
            Bitmap.CompressFormat format = destination.getPath().toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream out = new FileOutputStream(destination.getPath())) {
                if (cropped.compress(format, 90, out)) {
                    setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
                }
            } catch (IOException e) {
                // Stays RESULT_CANCELED: the file can't be written.
            }
        }
        finish();
    }

    /**
     * For example a 400 x 200 picture with ratio 1 : 1 and largest size 150 x 150 gives its middle
     * 200 x 200 square scaled to 150 x 150. A ratio of 0 keeps the whole picture; a largest size of
     * 0 keeps the crop's size.
     */
    private static Bitmap crop(Bitmap picture, float ratioX, float ratioY, int maxWidth, int maxHeight) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                cropWidth = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                cropHeight = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        if (maxWidth > 0 && maxHeight > 0 && (cropWidth > maxWidth || cropHeight > maxHeight)) {
            float scale = Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        return cropped;
    }
}
