package cn.m4399.operate.ui.fragment;

/**
 * 只关心关闭事件的 WebClientListener
 */
public class WebFragmentCloseListener extends WebClientListener {
}
