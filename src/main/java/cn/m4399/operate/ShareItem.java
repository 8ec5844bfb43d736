/*
 * Immutable pair of a share entry's title and icon string, both fixed at construction.
 */
package cn.m4399.operate;

public class ShareItem {
    private final String title;
    private final String icon;

    public ShareItem(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
