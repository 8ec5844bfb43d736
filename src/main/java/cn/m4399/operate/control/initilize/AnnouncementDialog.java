/*
 * Announcement dialog built on AbsBaseDialog, with an added checkbox whose state changes go to a
 * CheckListener. It sets its own layout before the base onCreate, so the inherited view lookup and
 * filling find their views.
 */
package cn.m4399.operate.control.initilize;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.m4399.operate.ResourceUtils;

public class AnnouncementDialog extends AbsBaseDialog {
    protected CheckListener checkListener;
    private CheckBox checkBox;

    public AnnouncementDialog(@NonNull Context context) {
        super(context);
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made before a listener is set are not reported later.
                if (null != checkListener) {
                    checkListener.onCheckChanged(isChecked);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must contain this checkbox, or bindListeners throws on the null view.
        checkBox = (CheckBox) findViewById(ResourceUtils.getViewId("m4399_ope_id_cb_select_not_tip"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which runs initViews, fillContent and bindListeners
        // against this layout.
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_announcement"));
        super.onCreate(savedInstanceState);
    }

    public interface CheckListener {
        void onCheckChanged(boolean isChecked);
    }
}
