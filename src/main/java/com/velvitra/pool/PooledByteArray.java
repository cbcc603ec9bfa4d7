/*
 * Pairs a byte array with the pool it returns to; release hands this same wrapper to that pool's
 * recycle.
 */
package com.velvitra.pool;

public class PooledByteArray implements PoolableByteArray {
    private BytePool pool;
    private byte[] bytes;

    /**
     * Both arguments are required; a null throws immediately.
     */
    public PooledByteArray(BytePool pool, byte[] bytes) {
        if (null == pool || null == bytes) {
            throw new NullPointerException();
        }
        this.pool = pool;
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public int size() {
        return this.bytes.length;
    }

    @Override
    public void release() {
        if (null != this.pool) {
            this.pool.recycle(this);
        }
    }
}
