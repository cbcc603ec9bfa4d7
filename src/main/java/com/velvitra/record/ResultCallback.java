/*
 * Reports one outcome: the result on success, or the exception on failure.
 */
package com.velvitra.record;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
