package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Loads a Bitmap using the given argument bundle.
 */
public final class BitmapLoader extends AsyncTaskLoader<Bitmap> {
    public final Bundle args;
    public final String logTag;

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    public BitmapLoader(Context context, Bundle bundle) {
        super(context);
        this.args = bundle;
        this.logTag = "ImageLoader";
    }

    /**
     * With 0 degrees, returns the same bitmap untouched. Otherwise returns a new bitmap and
     * recycles img, so callers must not use img again.
     */
    public static Bitmap rotateBitmap(Bitmap img, int degrees) {
        if (degrees == 0) {
            return img;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(rotated, "createBitmap(img, 0, 0, …img.height, matrix, true)");
        img.recycle();
        return rotated;
    }
}
