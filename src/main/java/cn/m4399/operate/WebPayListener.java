/*
 * Listener for the web pay page: display URL, result and leaving.
 */
package cn.m4399.operate;

public interface WebPayListener {
    void onCaptureAcDisplayUrl(String url);

    void onResult(int code, String msg);

    void onLeave();
}
