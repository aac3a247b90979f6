/*
 * Drives an EventLoop whose dispatch hands each block back to reschedule and whose shutdown only
 * counts calls, so the tests reach the task queue and the shutdown logic without threads.
 */
package m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.CoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLoopTest {
    private final List<Integer> ran = new ArrayList<>();
    private int shutdowns;

    private final EventLoop loop = new EventLoop() {
        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            reschedule(block);
        }

        @Override
        public void shutdown() {
            shutdowns++;
        }
    };

    private void queue(int from, int to) {
        for (int i = from; i < to; i++) {
            final int task = i;
            loop.reschedule(() -> ran.add(task));
        }
    }

    @Test
    public void runsQueuedTasksInOrderThroughTheGrowthOfItsRingBuffer() {
        assertFalse(loop.runNextTask());
        queue(0, 10);
        for (int i = 0; i < 6; i++) {
            loop.runNextTask();
        }
        // The tail wraps past the end of the 16 slots before the buffer doubles twice.
        queue(10, 50);
        while (loop.runNextTask()) {
        }
        assertEquals(50, ran.size());
        for (int i = 0; i < 50; i++) {
            assertEquals(i, (int) ran.get(i));
        }
        // At most 44 tasks wait at once (4 left after six runs plus 40 new), more than 32 slots
        // hold, so the queue ends at 64.
        assertEquals(64, loop.getQueue().getElements().length);
    }

    @Test
    public void sharedLoopShutsDownWhenItsLastUseEnds() {
        // Starting from 2L << 32 (8589934592), one shutdown is counted after the second decrement,
        // made while shared, and a third decrement, after sharing is cleared, adds none.
        loop.setUseCount(2L << 32);
        loop.decrementUseCount();
        loop.setShared(true);
        loop.decrementUseCount();
        assertEquals(1, shutdowns);
        loop.setShared(false);
        loop.decrementUseCount();
        assertEquals(1, shutdowns);
    }
}
