/*
 * Checks AppUtils' binary search over the used prefix of a key array, and how closeFinally handles
 * a close that fails.
 */
package m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void binarySearchGivesIndexOrComplementOfInsertionPoint() {
        // Only the first three keys are in use.
        int[] keys = {2, 4, 8, 0};

        assertEquals(1, AppUtils.binarySearch(3, 4, keys));
        // 5 falls between 4 and 8, so its insertion point 2 comes back complemented as ~2 (-3); 9
        // goes after all three used keys, giving ~3 even though slot 3 holds 0.
        assertEquals(~2, AppUtils.binarySearch(3, 5, keys));
        assertEquals(~3, AppUtils.binarySearch(3, 9, keys));
    }

    @Test
    public void closeFinallyKeepsTheFailureOfTheUse() {
        IOException closing = new IOException("close");
        Closeable failing = () -> {
            throw closing;
        };
        RuntimeException use = new RuntimeException("use");

        AppUtils.closeFinally(failing, use);
        assertSame(closing, use.getSuppressed()[0]);
        try {
            // With no earlier failure, the close exception is thrown as it is.
            AppUtils.closeFinally(failing, null);
            fail();
        } catch (Exception thrown) {
            assertSame(closing, thrown);
        }
    }
}
