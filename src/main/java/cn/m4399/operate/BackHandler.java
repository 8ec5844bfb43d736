/*
 * Single-method callback for handling a back action.
 */
package cn.m4399.operate;

public interface BackHandler {
    void back();
}
