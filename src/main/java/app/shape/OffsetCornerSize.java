/*
 * Wraps another CornerSize and adds a constant offset to the size it computes, never returning
 * less than zero. The constructor collapses nested offset wrappers, so one level of wrapping
 * remains, and equality and hashing use the inner size and the summed offset.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
  public final float offset;
  public final CornerSize inner;


  public OffsetCornerSize(float offset, CornerSize inner) {
    // Flatten nested offsets into a single one
    while (inner instanceof OffsetCornerSize) {
      // For example, offset 2 around OffsetCornerSize(3, c) becomes a single offset of 5 around c.
      offset += ((OffsetCornerSize) inner).offset;
      inner = ((OffsetCornerSize) inner).inner;
    }

    this.inner = inner;
    this.offset = offset;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof OffsetCornerSize)) {
      return false;
    }

    OffsetCornerSize that = (OffsetCornerSize) o;

    if (!inner.equals(that.inner)) {
      return false;
    }

    return offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{inner, offset});
  }

  @Override
  public final float getCornerSize(RectF rect) {
    // Clamps at zero, so an inner size of 4 with offset -6 gives 0, not -2.
    return Math.max(0.0f, inner.getCornerSize(rect) + offset);
  }
}
