package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import e3.Intrinsics;

/**
 * Loads a Bitmap using the given argument bundle.
 */
public final class BitmapLoader extends c1.a_2<Bitmap> {
    public final Bundle args;
    public final String logTag;

    @Override
    public final void e() {
        b();
    }

    @Override
    public final void d() {
        boolean f = this.f;
        this.f = false;
        g |= f;
        if (f) {
            c();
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
