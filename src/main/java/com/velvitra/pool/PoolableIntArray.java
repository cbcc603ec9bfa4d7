package com.velvitra.pool;

/**
 * An int array leased from an IntArrayPool. Ownership travels with the object: whoever calls
 * release() returns the array, and after that any holder may see it reused.
 */
public interface PoolableIntArray {
    /**
     * Get a reference to the underlying int array.  Clients of this class must not, under any
     * circumstances, operate directly on the int array in a way that makes an assumption about
     * its size.  IntArrayPool makes no guarantees that the returned int array will be of any
     * particular size, only that it will be _at least_ as large as the size passed to obtain.
     */
    int[] getArray();

    /**
     * Get the size of the underlying int array.
     */
    int size();

    /**
     * Indicate that the client is finished using this int array and it may be reused by another
     * client.  After release has been called, the calling client must not keep any references to
     * the int array to guard against modification by two PoolableIntArray without the other
     * knowing about it.  In particular, consider that any code that receives this object may
     * release it, and treat it accordingly.
     */
    void release();
}
