/*
 * A CornerSize that returns one fixed size for any bounds, with equality and hashing based on that
 * size alone.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {

    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof AbsoluteCornerSize)) {
            return false;
        }

        AbsoluteCornerSize that = (AbsoluteCornerSize) o;
        return this.size == that.size;
    }

    @Override
    public int hashCode() {
        // Boxes the float into a one-element array, so equal sizes give equal hashes.
        return Arrays.hashCode( new Object[]{this.size});
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // The bounds are ignored, so a size of 8 gives 8 for every rectangle.
        return this.size;
    }
}
