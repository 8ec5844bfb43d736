package cn.m4399.operate.ui.widget.captcha;

import android.graphics.Bitmap;

/**
 * The slider captcha's pictures: the background with its gap and the block that fills it.
 */
public class BlockImages {
    public Bitmap background;
    public Bitmap block;
}
