/*
 * Callback that receives an ApiResult when a task finishes.
 */
package cn.m4399.operate;

public interface TaskResultCallback {
    void onResult(ApiResult result);
}
