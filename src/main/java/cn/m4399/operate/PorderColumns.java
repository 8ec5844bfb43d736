/*
 * Column key for stored orders, with the game union appended when the class loads.
 */
package cn.m4399.operate;

import android.provider.BaseColumns;

/*
 * SQL store column
 */
public final class PorderColumns implements BaseColumns {
    public static final String orderKey = "porder_" + RechargeSettings.getInstance().getGameUnion();
}
