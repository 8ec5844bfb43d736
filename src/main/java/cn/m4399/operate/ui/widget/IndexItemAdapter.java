/*
 * Builds the home page navigation grid from a list of NavEntry items, one inflated grid cell per
 * entry. Each cell shows a title, an icon loaded by ImageLoader and an optional quota label. The
 * label depends on two shared values: the string stored under IndexFragment.couponClickKey and the
 * current user's uid. The label is visible only while the stored string differs from the uid
 * joined with the entry's coupon id.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.NavEntry;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ui.fragment.IndexFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页导航入口；代金券入口在有未查看的新券时显示面额
 */
public class IndexItemAdapter extends BaseAdapter {
    /**
     * Used only to get the LayoutInflater when a new cell has to be created.
     */
    private final Context context;
    /**
     * The adapter reads this list directly, so changes to it show up on the next redraw.
     */
    private final List<NavEntry> entries;

    public IndexItemAdapter(Context context, List<NavEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public NavEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when one is given, so each step below must set every field;
        // otherwise an old entry's text or visibility would stay on the reused view.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_index_grid_item"), parent, false);
        // The title is the localized string for the name key, or the raw type when there is no
        // key.
        NavEntry entry = getItem(position);
        ((TextView) view.findViewById(ResourceUtils.getId("item_title"))).setText(
                entry.getNameKey() == null ? entry.getType() : ResourceUtils.getString(entry.getNameKey()));
        ImageLoader.getInstance().displayImage(entry.getIcon(), (ImageView) view.findViewById(ResourceUtils.getId("item_img")));
        // Read again for every cell, so once the stored value is updated the next redraw hides the
        // quota without rebuilding the adapter.
        String clicked = SdkCore.getInstance().getStoredString(IndexFragment.couponClickKey, "");
        // Example: uid "123" and coupon id "45" give "12345", so the quota shows unless the stored
        // string is exactly "12345". An empty quota always hides the label.
        boolean fresh = !TextUtils.isEmpty(entry.getQuota())
                && !clicked.equals(SdkCore.getInstance().getUserInfo().getUid() + entry.getCouponId());
        TextView quota = (TextView) view.findViewById(ResourceUtils.getId("item_quota"));
        quota.setText(entry.getQuota());
        // GONE rather than INVISIBLE, so a hidden quota takes up no space in the cell.
        quota.setVisibility(fresh ? View.VISIBLE : View.GONE);
        return view;
    }
}
