/*
 * Pins the pools' reuse rules. When a released array is large enough, obtain hands it back,
 * smallest fit first. Released arrays are kept only up to the pool's size limit, and the oldest
 * are dropped first.
 */
package com.velvitra.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PoolTest {
    @Test
    public void releasedArraysComeBackSmallestFitFirst() {
        BytePool bytes = new BytePool(100);
        PoolableByteArray large = bytes.obtain(40);
        PoolableByteArray small = bytes.obtain(20);
        large.release();
        small.release();
        // Of the released 20 and 40, a request for 10 gets the 20 first and then the 40. The pool
        // is then empty, so the request for 50 gets a new array.
        assertSame(small, bytes.obtain(10));
        assertSame(large, bytes.obtain(10));
        assertEquals(50, bytes.obtain(50).size());

        IntArrayPool ints = new IntArrayPool(100);
        PoolableIntArray frame = ints.obtain(30);
        frame.release();
        assertSame(frame, ints.obtain(30));
    }

    @Test
    public void oldestArraysAreDroppedPastTheLimitAndOversizedOnesNeverKept() {
        BytePool bytes = new BytePool(60);
        PoolableByteArray oldest = bytes.obtain(30);
        PoolableByteArray newer = bytes.obtain(30);
        PoolableByteArray newest = bytes.obtain(30);
        oldest.release();
        newer.release();
        newest.release();
        // A set is compared because the order in which two equal-sized arrays come back is not
        // pinned. With a limit of 60, only two of the three released 30s stay pooled.
        java.util.Set<PoolableByteArray> kept = new java.util.HashSet<>(
                java.util.Arrays.asList(bytes.obtain(30), bytes.obtain(30)));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(newer, newest)), kept);
        assertNotSame(oldest, bytes.obtain(30));

        IntArrayPool ints = new IntArrayPool(10);
        PoolableIntArray oversized = ints.obtain(11);
        // The size 11 exceeds the limit of 10, so release does not keep the array.
        oversized.release();
        assertNotSame(oversized, ints.obtain(11));
    }
}
