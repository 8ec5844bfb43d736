/*
 * Text for a tip dialog: title, content and one button.
 */
package cn.m4399.operate;

/**
 * 提示弹窗的文字：标题、内容、按钮（由 PopupConfig 提供）。
 */
public interface TipInfo {
    String getTitle();

    String getContent();

    PopupConfig.Button getButton();
}
