package m3

import kotlinx.coroutines.CoroutineDispatcher

abstract class EventLoop : CoroutineDispatcher() {
  /**
   * Use count; each use is counted in steps of 1 shl 32.
   */
  var useCount: Long = 0L

  /**
   * When set, [shutdown] runs once the use count is no longer positive.
   */
  var shared: Boolean = false

  /**
   * Tasks waiting to be run by [runNextTask].
   */
  var queue: ArrayQueue<Runnable>? = null

  fun reschedule(entry: Runnable) {
    var q = queue
    if (q == null) {
      q = ArrayQueue()
      queue = q
    }

    // Append at the tail of the ring buffer
    val elements = q.elements
    val tail = q.tail
    elements[tail] = entry
    // The mask wraps only because the array length is a power of two, which doubling keeps. With
    // length 16 and tail 15: (15 + 1) and 15 = 0.
    q.tail = (elements.size - 1) and (tail + 1)
    val head = q.head
    // Tail meeting head right after an append means every slot is used. Growing at once keeps head
    // == tail meaning empty.
    if (q.tail == head) {
      // Buffer is full: double it and move the contents to its start
      val size = elements.size
      val grown = arrayOfNulls<Any>(size shl 1)
      elements.copyInto(grown, 0, head)
      val current = q.elements
      val currentHead = q.head
      // Slots head..end go first and 0..head after, so the oldest entry lands at index 0 and the
      // new tail is the old size.
      current.copyInto(grown, current.size - currentHead, 0, currentHead)
      q.elements = grown
      q.head = 0
      q.tail = size
    }
  }

  fun decrementUseCount() {
    // One use is 1 shl 32. With two uses, 2^33 drops to 2^32, which is still positive, so shutdown
    // does not run.
    useCount -= 1L shl 32
    if (useCount > 0L) return

    if (shared) {
      shutdown()
    }
  }

  open fun shutdown() {}

  fun runNextTask(): Boolean {
    val q = queue ?: return false
    // Take the head of the ring buffer, if there is one
    val head = q.head
    var task: Runnable? = null
    if (head != q.tail) {
      val elements = q.elements
      val element = elements[head]
      elements[head] = null
      q.head = (head + 1) and (elements.size - 1)
      task = element as Runnable
    }
    if (task == null) return false
    task.run()
    return true
  }
}
