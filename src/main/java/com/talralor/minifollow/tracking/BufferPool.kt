/*
 * Recycles byte arrays: acquire hands back a released array of exactly the requested size or
 * allocates a new one, and every access to the deque holds the deque's own lock.
 */
package com.talralor.minifollow.tracking

import java.util.ArrayDeque

// Reuses byte arrays of a matching size; keeps at most `capacity` released buffers.
class BufferPool(private val capacity: Int) {
    private val pool = ArrayDeque<ByteArray>()
    fun acquire(size: Int): ByteArray {
        synchronized(pool) {
            val iter = pool.iterator()
            while (iter.hasNext()) {
                val buf = iter.next()
                // The first size match wins, and a reused array still holds whatever its previous
                // user wrote.
                if (buf.size == size) { iter.remove(); return buf }
            }
            return ByteArray(size)
        }
    }
    /**
     * Once the pool holds capacity buffers, further releases are dropped.
     */
    fun release(buffer: ByteArray) = synchronized(pool) { if (pool.size < capacity) pool.addLast(buffer) }
    fun clear() = synchronized(pool) { pool.clear() }
}
