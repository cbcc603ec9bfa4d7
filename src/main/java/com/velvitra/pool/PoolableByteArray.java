package com.velvitra.pool;

/**
 * A byte array leased from a BytePool. size() is the real array length and may exceed the
 * requested size, so lengths used for copying must come from the caller's own count.
 */
public interface PoolableByteArray {
    /**
     * Get a reference to the underlying byte array.  Clients of this class must not, under any
     * circumstances, operate directly on the byte array in a way that makes an assumption about
     * its size.  BytePool makes no guarantees that the returned byte array will be of any
     * particular size, only that it will be _at least_ as large as the size passed to obtain.
     */
    public byte[] getBytes();

    /**
     * Get the size of the underlying byte array.
     */
    public int size();

    /**
     * Indicate that the client is finished using this byte array and it may be reused by another
     * client.  After release has been called, the calling client must not keep any references to
     * the byte array to guard against modification by two PoolableByteArray without the other
     * knowing about it.  In particular, consider that any code that receives this object may
     * release it, and treat it accordingly.
     */
    public void release();
}
