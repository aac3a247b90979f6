package m3

/**
 * Ring buffer of [EventLoop]: the entries run from [head] up to [tail], and head == tail means
 * empty. The length of [elements] stays a power of two.
 */
class ArrayQueue<T : Any> {
  var elements = arrayOfNulls<Any>(16)
  var head = 0
  var tail = 0
}
