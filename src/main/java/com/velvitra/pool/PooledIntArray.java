/*
 * Pairs an int array with the IntArrayPool it returns to, so that release can put this same
 * wrapper back for a later obtain.
 */
package com.velvitra.pool;

public class PooledIntArray implements PoolableIntArray {
    private IntArrayPool pool;
    private int[] array;

    /**
     * Package-private, so only classes in com.velvitra.pool create these. Both arguments are
     * required.
     */
    PooledIntArray(IntArrayPool pool, int[] array) {
        if (null == pool || null == array) {
            throw new NullPointerException();
        }
        this.pool = pool;
        this.array = array;
    }

    @Override
    public int[] getArray() {
        return this.array;
    }

    @Override
    public int size() {
        return this.array.length;
    }

    /**
     * After this call the pool may give the same array to another caller of obtain.
     */
    @Override
    public void release() {
        if (null != pool) {
            this.pool.recycle(this);
        }
    }
}
