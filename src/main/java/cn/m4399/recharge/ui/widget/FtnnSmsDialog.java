/*
 * Empty Dialog subclass whose protected constructor passes a null context.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;

public class FtnnSmsDialog extends Dialog{
    protected FtnnSmsDialog() {
        super(null);
    }
}
