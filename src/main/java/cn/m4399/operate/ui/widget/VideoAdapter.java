/*
 * Fills a picture grid from any list of PictureInfo items. Each item uses the same grid cell
 * layout as the home navigation, with the item name as the title and its picture URL loaded into
 * the image by ImageLoader. The list can be swapped later through setData, which redraws the grid.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.PictureInfo;
import cn.m4399.operate.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页图片网格（视频、推荐游戏）
 */
public class VideoAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final, because setData replaces it; the adapter never copies or changes the list.
     */
    private List<? extends PictureInfo> items;

    public VideoAdapter(Context context, List<? extends PictureInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the whole list and tells the attached grid to rebuild its cells from the new items.
     */
    public void setData(List<? extends PictureInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if the adapter was built with a null list or given one
        // through setData.
        return items.size();
    }

    @Override
    public PictureInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and both the title and the image are set again for
        // every position.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_index_grid_item"), parent, false);
        ((TextView) view.findViewById(ResourceUtils.getId("item_title"))).setText(getItem(position).getName());
        ImageLoader.getInstance().displayImage(getItem(position).getPictureUrl(),
                (ImageView) view.findViewById(ResourceUtils.getId("item_img")));
        return view;
    }
}
