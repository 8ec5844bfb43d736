/*
 * Gives fragments a shared error panel inside their rootView. Subclasses set rootView before
 * calling showErrorLayout, which shows the panel in either a "no content" or a "network failure"
 * form. hideErrorLayout hides it again.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public abstract class AbsErrorLayoutFragment extends Fragment {
    private LinearLayout networkErrorLayout;
    /**
     * Must be assigned by the subclass before showErrorLayout runs, since every view lookup goes
     * through it.
     */
    protected View rootView;

    /**
     * isNoContent true shows the empty icon and text and hides the settings link, and then
     * listener is not used. False shows the network error form with a settings link, and attaches
     * listener to the whole panel when it is non-null.
     */
    protected void showErrorLayout(boolean isNoContent, View.OnClickListener listener) {
        networkErrorLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId("m4399_ope_id_rl_network_error"));
        networkErrorLayout.setVisibility(View.VISIBLE);

        ImageView networkErrorIcon = (ImageView)rootView.findViewById(ResourceUtils.getId("m4399_id_iv_network_error"));
        TextView networkErrorTextview = (TextView)rootView.findViewById(ResourceUtils.getId("m4399_id_tv_try_refresh"));

        if (isNoContent) {
            networkErrorIcon.setImageResource(ResourceUtils.getDrawable("m4399_ope_coupon_no_icon"));
            networkErrorTextview.setText(ResourceUtils.getStringId("m4399_ope_no_content"));
            rootView.findViewById(ResourceUtils.getId("m4399_id_tv_set_network")).setVisibility(View.GONE);
        } else {
            networkErrorIcon.setImageResource(ResourceUtils.getDrawable("m4399_ope_network_error"));
            networkErrorTextview.setText(getResources().getString(ResourceUtils.getStringId("m4399_ope_coupon_network_failure")));
            rootView.findViewById(ResourceUtils.getId("m4399_id_tv_set_network")).setVisibility(View.VISIBLE);
            rootView.findViewById(ResourceUtils.getId("m4399_id_tv_set_network"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the device's system settings screen so the user can fix the
                            // connection.
                            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        }
                    });
            if (listener != null) {
                rootView.findViewById(ResourceUtils.getId("m4399_ope_id_rl_network_error")).setOnClickListener(listener);
            }
        }

    }

    /**
     * Does nothing until showErrorLayout has run once, because the panel is only looked up there.
     */
    protected void hideErrorLayout() {
        if (networkErrorLayout != null) {
            networkErrorLayout.setVisibility(View.GONE);
        }
    }

}
