/*
 * Shows a full-screen dialog listing account candidates for one-key login, each row with an
 * avatar, a nickname and a login button. The constructor only stores the title, candidates and
 * cancel listener. onCreate builds the views and attaches CandidateAdapter, which reads the same
 * candidates list. A row's login button calls that candidate's onSelected and then dismisses the
 * dialog, while the close icon cancels it, so the supplied cancel listener runs on the close path
 * or a platform cancel such as back, never after a selection.
 */
package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.operate.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * a dialog for user to select account in one key login
 */
public class AccountSelectDialog extends AlertDialog {
    /**
     * Must be non-null by the time onCreate runs, because both the tip text and getCount call
     * size() on it.
     */
    private List<AccountCandidate> candidates;
    private String title;
    private DialogInterface.OnCancelListener cancelListener;

    public AccountSelectDialog(@NonNull Context context, String title,
                               List<AccountCandidate> candidates, DialogInterface.OnCancelListener cancelListener) {
        super(context,
              ResourceUtils.getStyleId("m4399FullscreenTheme"));

        this.title = title;
        this.candidates = candidates;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_quick_auth"));

        findViewById(ResourceUtils.getId("m4399_ope_id_iv_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() rather than dismiss() so the OnCancelListener registered below
                        // is notified; cancelling also dismisses the dialog.
                        cancel();
                    }
                });

        setOnCancelListener(cancelListener);

        TextView titleView = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"));
        titleView.setText(title);

        TextView contentView = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_content"));
        // The tip resource is a format pattern that receives the candidate count as its argument.
        contentView.setText(String.format(ResourceUtils.getString("m4399_ope_quick_auth_choice_tip"),
                                          candidates.size()));

        ListView candidateList = (ListView) findViewById(ResourceUtils.getId("m4399_ope_id_lv"));
        // Empty footer whose only content is bottom padding, leaving space below the last row; the
        // ListView wraps the adapter, so the footer is not counted by getCount.
        RelativeLayout footer = new RelativeLayout(getContext());
        // Converts 20dp to pixels for the screen density, e.g. 40px at density 2.0, truncated by
        // the int cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                      20,
                                                      getContext().getResources()
                                                                  .getDisplayMetrics());
        footer.setPadding(0, 0, 0, padding);
        candidateList.addFooterView(footer);
        candidateList.setAdapter(new CandidateAdapter());
    }

    private static class ViewHolder {
        private ImageView avatar;
        private TextView title;
        private TextView beforeLogin;
        private TextView login;
    }

    private class CandidateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public Object getItem(int position) {
            return candidates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row, so one is inflated with parent supplying
            // layout params but not attached, letting the ListView add it itself.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                                            .inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_quick_auth_item"),
                                                     parent,
                                                     false);
                holder.avatar = (ImageView) convertView.findViewById(ResourceUtils.getId(
                        "m4399_ope_id_img_avatar"));
                holder.title = (TextView) convertView.findViewById(ResourceUtils.getId(
                        "m4399_ope_id_tv_title"));
                holder.beforeLogin = (TextView) convertView.findViewById(ResourceUtils.getId(
                        "m4399_ope_id_tv_before_login"));
                holder.login =
                        (TextView) convertView.findViewById(ResourceUtils.getId("m4399_ope_id_tv_login"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AccountCandidate candidate = candidates.get(position);
            // Radius 360 rounds the avatar; the default avatar drawable is shown both for an empty
            // URL and on load failure, and bitmaps are cached in memory and on disk.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .displayer(new RoundedBitmapDisplayer(360))
                                        .showImageForEmptyUri(ResourceUtils.getDrawableId(
                                                "m4399_ope_avatar_default"))
                                        .showImageOnFail(ResourceUtils.getDrawableId(
                                                "m4399_ope_avatar_default"))
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(candidate.avatar(), holder.avatar, options);
            holder.title.setText(candidate.nick());
            // Only the first candidate shows the before-login label; INVISIBLE rather than GONE
            // keeps its space, so every row keeps the same layout.
            holder.beforeLogin.setVisibility(position == 0 ? View.VISIBLE
                                                           : View.INVISIBLE);
            // Replaced on each bind and capturing this position's candidate, so a recycled row
            // never selects the candidate it showed before.
            holder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    candidate.onSelected();
                    // dismiss() rather than cancel(), so choosing an account does not fire the
                    // cancel listener.
                    dismiss();
                }
            });
            return convertView;
        }
    }
}
