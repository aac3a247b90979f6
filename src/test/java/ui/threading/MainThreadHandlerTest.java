/*
 * Checks that MainThreadHandler's factory gives a handler on the given looper whose messages are
 * marked asynchronous.
 */
package ui.threading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlerTest {

    @Test
    public void createdHandlerRunsItsMessagesAsynchronouslyOnTheLooper() {
        Handler handler = MainThreadHandler.Companion.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        AtomicBoolean ran = new AtomicBoolean();
        Message message = Message.obtain(handler, () -> ran.set(true));
        handler.sendMessage(message);
        assertTrue(message.isAsynchronous());
        // Robolectric holds the sent message until the main looper is idled, so the runnable has
        // not run yet; idle() then runs it on the test thread.
        assertFalse(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
