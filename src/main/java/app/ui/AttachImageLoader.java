/*
 * Decodes an image file off the UI thread and turns it upright from its EXIF orientation, giving
 * the loader's caller a bitmap or null. onStartLoading starts a load, onStopLoading cancels one
 * that is running, and loadInBackground hands its bitmap to rotateBitmap, which may replace it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;

public final class AttachImageLoader extends AsyncTaskLoader<Bitmap> {
    public final Bundle args;
    public final String logTag;

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onStartLoading() {
        // Starts a load only when a content change is pending; takeContentChanged also clears that
        // flag.
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    public AttachImageLoader(Context context, Bundle bundle) {
        super(context);
        this.args = bundle;
        this.logTag = "ImageLoader";
    }

    /**
     * Decodes the image file named by the "AttachImage" argument and turns it upright as its EXIF
     * orientation says. A file that does not decode gives null.
     */
    @Override
    public final Bitmap loadInBackground() {
        String path = this.args.getString("AttachImage");
        Bitmap img = BitmapFactory.decodeFile(path);
        if (img == null) {
            Log.w(this.logTag, "Cannot decode " + path);
            return null;
        }
        int degrees = 0;
        try {
            // A missing tag reads as normal, and flipped or transposed orientations also leave
            // degrees at 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // Without readable EXIF data the image is shown as it was stored.
            Log.w(this.logTag, e);
        }
        return rotateBitmap(img, degrees);
    }

    public static Bitmap rotateBitmap(Bitmap img, int degrees) {
        if (degrees == 0) {
            // With no rotation the same bitmap comes back, still usable.
            return img;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        // Passing true filters the rotated pixels; for 90 or 270 degrees the width and height of
        // the result are swapped.
        Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source is recycled once the copy exists, so callers must use only the returned
        // bitmap.
        img.recycle();
        return rotated;
    }
}
