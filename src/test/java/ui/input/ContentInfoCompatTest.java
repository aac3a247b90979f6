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
public class ContentInfoCompatTest {
    private final Uri content = Uri.parse("content://images/1");
    private final Uri link = Uri.parse("https://example.com/1");
    private final ClipDescription description = new ClipDescription("image", new String[]{"image/png"});

    @Test
    public void infoIsBackedByTheFrameworkObject() {
        ContentInfoCompat compat = new ContentInfoCompat(content, description, link);
        assertTrue(compat.info instanceof ContentInfoCompat.InputContentInfoApi25);
        InputContentInfo framework = (InputContentInfo) compat.info.getInputContentInfo();
        assertEquals(content, framework.getContentUri());
        assertEquals(content, compat.info.getContentUri());
        assertEquals(link, compat.info.getLinkUri());
        assertEquals("image/png", compat.info.getDescription().getMimeType(0));

        ContentInfoCompat wrapped = new ContentInfoCompat(new ContentInfoCompat.InputContentInfoApi25(framework));
        assertSame(framework, wrapped.info.getInputContentInfo());
    }

    @Test
    public void plainHolderGivesBackWhatItWasMadeWith() {
        ContentInfoCompat.InputContentInfoStub stub = new ContentInfoCompat.InputContentInfoStub(content, description, null);
        assertEquals(content, stub.getContentUri());
        assertSame(description, stub.getDescription());
        assertNull(stub.getLinkUri());
        assertNull(stub.getInputContentInfo());
        stub.requestPermission();
    }
}
