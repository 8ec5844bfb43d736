/*
 * Dialog showing a coupon's amount and validity with a confirm button. The setters only store the
 * two strings. initViews looks up the views by resource name, fillContent copies the strings into
 * them, and bindListeners wires the button to the confirmListener inherited from AbsBaseDialog.
 */
package cn.m4399.operate.control.coupon;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.initilize.AbsBaseDialog;

public class GetCouponDialog extends AbsBaseDialog {
    private Button confirmButton;
    private String money;
    private String validity;
    private TextView moneyView;
    private TextView validityView;

    public GetCouponDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        confirmButton = (Button) findViewById(ResourceUtils.id("m4399_ope_id_btn_get"));
        moneyView = (TextView) findViewById(ResourceUtils.id("m4399_ope_id_tv_money"));
        validityView = (TextView) findViewById(ResourceUtils.id("m4399_ope_id_tv_validity"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so later findViewById lookups find its
        // views rather than null.
        setContentView(ResourceUtils.layout("m4399_ope_dialog_coupon"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // A null money string is still set on its view, while the validity view is skipped when
        // its string is null.
        if (moneyView != null) {
            moneyView.setText(money);
        }
        if (validity != null) {
            validityView.setText(validity);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing when no confirm listener has been set.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
