/*
 * Callback contract for receiving a login URL once it is ready.
 */
package cn.m4399.operate.control.accountcenter;

public interface LoginUrlListener {
    public void onUrlReady(String loginUrl);
}
