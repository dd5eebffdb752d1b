/*
 * One ArrayDeque guarded by the instance lock. add evicts from the front, snapshot copies the
 * contents, and clear empties the deque.
 */
package com.zenbetro.buffer

/**
 * Fixed-capacity FIFO: once [capacity] items are held, each [add] drops the oldest one.
 * Synchronized, because the encoder threads add while a save takes a snapshot.
 */
class CircularBuffer<T>(private val capacity: Int) {

    private val items = ArrayDeque<T>(capacity)

    val size: Int
        @Synchronized get() = items.size

    @Synchronized
    fun add(item: T) {
        // With capacity 3 holding a, b, c, add(d) removes a and leaves b, c, d. capacity must be
        // positive: with 0, removeFirst on the empty deque throws.
        if (items.size >= capacity) items.removeFirst()
        items.addLast(item)
    }

    /** A copy of the items, oldest first; later adds do not change it. */
    @Synchronized
    fun snapshot(): List<T> = items.toList()

    @Synchronized
    fun clear() = items.clear()
}
