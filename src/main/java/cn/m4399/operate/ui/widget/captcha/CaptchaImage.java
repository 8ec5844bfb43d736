package cn.m4399.operate.ui.widget.captcha;

/**
 * The slider captcha's pictures as the presenter names them; the same thing as {@link BlockImages}.
 */
public class CaptchaImage extends BlockImages {
}
