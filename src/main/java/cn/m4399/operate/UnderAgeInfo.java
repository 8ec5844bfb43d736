/*
 * Adds cancel and submit buttons to the tip text for the under-age dialog.
 */
package cn.m4399.operate;

/**
 * 未成年确认弹窗的文字：标题、内容、取消与提交按钮（由 PopupConfig 提供）。
 */
public interface UnderAgeInfo extends TipInfo {
    PopupConfig.Button getCancelButton();

    PopupConfig.Button getSubmitButton();
}
