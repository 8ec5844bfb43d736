/*
 * Callback with three outcomes: cancelled, success with a JSON string, or error with a code and
 * message.
 */
package cn.m4399.operate;

public interface StatusCallback {
	
	void onCancel();

	void onSuccess(String json);

	void onError(int code, String message);
}
