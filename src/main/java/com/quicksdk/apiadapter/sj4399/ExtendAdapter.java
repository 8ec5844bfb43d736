/*
 * Process-wide holder of the current user's real-name flags, created on the first getInstance
 * through a nested holder class; the setters and getters simply store and return the values.
 */
package com.quicksdk.apiadapter.sj4399;

/**
 * 渠道扩展信息：当前用户的实名状态，供 QuickSDK 查询
 */
public class ExtendAdapter {

	private boolean idCheckedReal;
	/**
	 * Stays 0 until setIdCardState is called.
	 */
	private int idCardState;

	public static ExtendAdapter getInstance() {
		return AdapterHolder.instance;
	}

	private static class AdapterHolder {
		private static ExtendAdapter instance = new ExtendAdapter();
	}

	public void setIdCheckedReal(boolean idCheckedReal) {
		this.idCheckedReal = idCheckedReal;
	}

	public void setIdCardState(int idCardState) {
		this.idCardState = idCardState;
	}

	public boolean isIdCheckedReal() {
		return idCheckedReal;
	}

	public int getIdCardState() {
		return idCardState;
	}
}
