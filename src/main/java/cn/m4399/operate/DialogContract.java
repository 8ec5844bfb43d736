/*
 * Text contract for a dialog: an identifier, a subtitle and content.
 */
package cn.m4399.operate;

public interface DialogContract {
    String getId();

    String getSubtitle();

    String getContent();
}
