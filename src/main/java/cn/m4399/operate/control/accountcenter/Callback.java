/*
 * Declares one callback, onDone, which takes no arguments and returns nothing.
 */
package cn.m4399.operate.control.accountcenter;

public interface Callback {
    void onDone();
}
