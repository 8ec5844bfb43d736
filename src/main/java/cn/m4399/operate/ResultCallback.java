/*
 * Callback interface that receives a typed Result when an operation finishes.
 */
package cn.m4399.operate;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
