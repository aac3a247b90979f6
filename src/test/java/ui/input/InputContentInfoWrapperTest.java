/*
 * Checks InputContentInfoWrapper both ways: built from a Uri, a description and a link, it holds
 * an InputContentInfoApi25 backed by a framework InputContentInfo, while InputContentInfoStub just
 * returns what it was given.
 */
package ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputContentInfoWrapperTest {
    private final Uri content = Uri.parse("content://images/1");
    private final Uri link = Uri.parse("https://example.com/1");
    private final ClipDescription description = new ClipDescription("image", new String[]{"image/png"});

    @Test
    public void infoIsBackedByTheFrameworkObject() {
        InputContentInfoWrapper compat = new InputContentInfoWrapper(content, description, link);
        assertTrue(compat.info instanceof InputContentInfoWrapper.InputContentInfoApi25);
        InputContentInfo framework = (InputContentInfo) compat.info.getInputContentInfo();
        // The framework object is built from the same arguments, so its content Uri matches the
        // one the wrapper reports.
        assertEquals(content, framework.getContentUri());
        assertEquals(content, compat.info.getContentUri());
        assertEquals(link, compat.info.getLinkUri());
        assertEquals("image/png", compat.info.getDescription().getMimeType(0));

        // Wrapping an existing framework object reuses that very instance rather than building
        // another.
        InputContentInfoWrapper wrapped = new InputContentInfoWrapper(new InputContentInfoWrapper.InputContentInfoApi25(framework));
        assertSame(framework, wrapped.info.getInputContentInfo());
    }

    @Test
    public void plainHolderGivesBackWhatItWasMadeWith() {
        InputContentInfoWrapper.InputContentInfoStub stub = new InputContentInfoWrapper.InputContentInfoStub(content, description, null);
        assertEquals(content, stub.getContentUri());
        assertSame(description, stub.getDescription());
        assertNull(stub.getLinkUri());
        // The plain holder has no framework object behind it, so getInputContentInfo gives null.
        assertNull(stub.getInputContentInfo());
        // Only checked to return without throwing.
        stub.requestPermission();
    }
}
