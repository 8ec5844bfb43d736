/*
 * Renders a list of coupons as recycled rows for the coupon picker. Each row shows the quota,
 * minimum-recharge condition, name, expiry and game range. A selection icon is filled when the
 * row's id equals the selected id. Rows whose status is not 1 get an overlay with a reason, and
 * their text is drawn semi-transparent. The fragment creates the adapter with its current list,
 * sets the selected id before attaching it, and swaps in new lists through setCoupons. The row
 * layout, view ids, strings and drawables are all looked up by name through ResourceUtils.
 */
package cn.m4399.recharge.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<Coupon> coupons;
    /**
     * Compared with each coupon's id in getView. It starts at a value different from the "no
     * coupon" constant, so until it is set no row shows as chosen.
     */
    private String selectedId = "-3";

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws the visible rows.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.layoutId("m4399_ope_coupon_select_item"), parent, false);
            holder.quotaText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_coupon_quota"));
            holder.unitText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_coupon_unit"));
            holder.conditionText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_coupon_condition"));
            holder.selectIcon = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_img_select"));
            holder.nameText = convertView.findViewById(ResourceUtils.viewId("m4399_ope_id_tv_name"));
            holder.periodText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_period"));
            holder.limitText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_limit"));
            holder.dashLine = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_view_dash_line"));
            holder.unuseIcon = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_img_un_use"));
            holder.unuseText = convertView.findViewById(
                    ResourceUtils.viewId("m4399_ope_id_tv_un_use"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each call because a recycled row still shows the previous
        // coupon's values.
        Coupon coupon = coupons.get(position);
        setTextIfNotEmpty(holder.quotaText, coupon.quota);
        // The condition text is built from a format string plus the minimum recharge, so it is
        // passed in even when minRecharge is 0.
        setTextIfNotEmpty(holder.conditionText,
                String.format(ResourceUtils.string("m4399_ope_message_pay_success_condition"),
                        "" + coupon.minRecharge));
        // The icon changes only when this row is redrawn. setSelectedId does not trigger a redraw,
        // so it must be called before the adapter is attached or before a data change.
        holder.selectIcon.setImageResource(ResourceUtils.drawableId(
                selectedId.equals(coupon.couponId) ? "m4399_rec_coupon_chosed"
                        : "m4399_rec_coupon_unchosed"));
        setTextIfNotEmpty(holder.nameText, coupon.couponName);
        setTextIfNotEmpty(holder.periodText,
                String.format(ResourceUtils.string("m4399_ope_message_coupon_period"),
                        coupon.expireTime));
        setTextIfNotEmpty(holder.limitText,
                String.format(ResourceUtils.string("m4399_ope_message_coupon_range"),
                        coupon.limitGames));
        // Status 1 is usable; any other status shows the "can't use" overlay
        if (coupon.status == 1) {
            applyState(holder, View.GONE, coupon);
        } else {
            applyState(holder, View.VISIBLE, coupon);
        }
        return convertView;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * The visibility argument drives both the overlay and the palette. GONE hides the dash line,
     * icon and reason text and uses full colours. VISIBLE shows them and switches every colour to
     * the variant with an 80 alpha byte, drawn at about half opacity.
     */
    private void applyState(ViewHolder holder, int visibility, Coupon coupon) {
        holder.dashLine.setVisibility(visibility);
        holder.unuseIcon.setVisibility(visibility);
        holder.unuseText.setVisibility(visibility);
        // The reason text is set even when the overlay is hidden. Status 5 formats the money-range
        // warning with the minimum, so a minimum of 30 fills in "30". Any other status gets the
        // fixed game-range warning.
        holder.unuseText.setText(coupon.status == 5 ?
                String.format(ResourceUtils.string("m4399_ope_warning_coupon_money_range"),
                        "" + coupon.minRecharge) :
                ResourceUtils.string("m4399_ope_warning_coupon_game_range"));

        // The unit text shares the quota colour, so both fade together on unusable rows.
        holder.quotaText.setTextColor(Color.parseColor(View.GONE == visibility ? "#FF2C2C"
                : "#80FF2C2C"));
        holder.unitText.setTextColor(Color.parseColor(View.GONE == visibility ? "#FF2C2C"
                : "#80FF2C2C"));
        holder.conditionText.setTextColor(Color.parseColor(View.GONE == visibility ? "#aaaaaa"
                : "#80aaaaaa"));
        holder.nameText.setTextColor(Color.parseColor(View.GONE == visibility ? "#333333"
                : "#80333333"));
        holder.periodText.setTextColor(Color.parseColor(View.GONE == visibility ? "#666666"
                : "#80666666"));
        holder.limitText.setTextColor(Color.parseColor(View.GONE == visibility ? "#666666"
                : "#80666666"));
    }

    /**
     * Empty or null text clears the view and leaves its visibility as it was, so a row never
     * collapses here. Non-empty text also forces the view visible.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    /**
     * Caches the row's child views in the row tag so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView quotaText;
        TextView unitText;
        TextView conditionText;
        TextView nameText;
        TextView periodText;
        TextView limitText;
        TextView unuseText;
        View dashLine;
        ImageView selectIcon;
        ImageView unuseIcon;
    }
}
