/*
 * Checks the corner-size types on a 100 by 50 rectangle: absolute sizes ignore the bounds and
 * compare by value, offset sizes add to their inner size and clamp at zero, nested offsets merge,
 * and CutCornerTreatment's path is checked by its end points.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CornerSizeTest {
    private final RectF bounds = new RectF(0, 0, 100, 50);

    @Test
    public void absoluteSizeIgnoresTheBounds() {
        assertEquals(8f, new AbsoluteCornerSize(8f).getCornerSize(bounds), 0f);
        assertEquals(8f, new AbsoluteCornerSize(8f).getCornerSize(new RectF()), 0f);
        assertEquals(new AbsoluteCornerSize(8f), new AbsoluteCornerSize(8f));
        assertEquals(new AbsoluteCornerSize(8f).hashCode(), new AbsoluteCornerSize(8f).hashCode());
    }

    @Test
    public void offsetSizeAddsItsOffsetAndNeverGoesBelowZero() {
        assertEquals(11f, new OffsetCornerSize(3f, new AbsoluteCornerSize(8f)).getCornerSize(bounds), 0f);
        // 4 minus 6 gives -2, which is clamped to 0.
        assertEquals(0f, new OffsetCornerSize(-6f, new AbsoluteCornerSize(4f)).getCornerSize(bounds), 0f);
    }

    @Test
    public void nestedOffsetsFlattenIntoOne() {
        AbsoluteCornerSize inner = new AbsoluteCornerSize(8f);
        // Offsets 1 and 2 become one offset of 3 around the absolute size, so equality compares
        // the merged form.
        OffsetCornerSize nested = new OffsetCornerSize(1f, new OffsetCornerSize(2f, inner));
        assertEquals(3f, nested.offset, 0f);
        assertEquals(inner, nested.inner);
        assertEquals(new OffsetCornerSize(3f, inner), nested);
        assertNotEquals(new OffsetCornerSize(4f, inner), nested);
    }

    @Test
    public void arcCornerRunsFromTheLeftEdgeToTheTop() {
        PathBuilder path = new PathBuilder();
        // Both ends land 5 from the corner, on the left edge and on the top; the end point allows
        // 1e-5 for float rounding.
        new CutCornerTreatment().buildCorner(0.5f, 10f, path);
        assertEquals(0f, path.startX, 0f);
        assertEquals(5f, path.startY, 0f);
        assertEquals(5f, path.endX, 1e-5f);
        assertEquals(0f, path.endY, 1e-5f);
    }
}
