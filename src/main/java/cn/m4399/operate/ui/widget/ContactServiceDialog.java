/*
 * A dialog that shows customer-service QQ and phone values from a ContactPresenter. Tapping the QQ
 * value copies it and shows a toast. Tapping the phone value opens the dialer with that number
 * filled in, without placing the call.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ContactPresenter;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;

public class ContactServiceDialog extends Dialog implements View.OnClickListener {

  private ContactPresenter presenter;
  /**
   * Kept from onCreate so that a tap copies the same value that was displayed.
   */
  private String qq;
  private Context context;

  protected ContactServiceDialog(Context context, ContactPresenter presenter) {
    super(context);
    this.context = context;
    this.presenter = presenter;
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = LayoutInflater.from(getContext())
        .inflate(ResourceUtils.getLayoutId("m4399_ope_contact_service_dialog"),
            null, false);
    setContentView(view);
    setCanceledOnTouchOutside(true);

    LinearLayout qqLayout =
        (LinearLayout) findViewById(ResourceUtils.getId("m4399_ope_id_ll_service_qq"));
    LinearLayout phoneLayout =
        (LinearLayout) findViewById(ResourceUtils.getId("m4399_ope_id_ll_service_phone"));
    TextView serviceTip =
        (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_service_tip"));
    TextView serviceTime =
        (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_service_time"));

    TextView qqLabel = (TextView) findViewById(ResourceUtils.getId("contact_qq_label"));
    TextView phoneLabel = (TextView) findViewById(ResourceUtils.getId("contact_phone_label"));

    TextView phone = (TextView) findViewById(ResourceUtils.getId("contact_phone"));
    // This local qq view shadows the qq field; this.qq below is the string.
    TextView qq = (TextView) findViewById(ResourceUtils.getId("contact_qq"));
    phone.setOnClickListener(this);
    qq.setOnClickListener(this);

    // Read once here, whereas the phone number is fetched again from the presenter on each tap.
    this.qq = presenter.getQq();
    qq.setText(this.qq);
    phone.setText(presenter.getPhone());
  }

  @Override
  public void onClick(View v) {
    // Ids are resolved by name at click time and compared with the tapped view; taps on any other
    // view do nothing.
    if (v.getId() == ResourceUtils.getId("contact_qq")) {
      NetworkUtils.copyText(context, qq);
      ToastUtils.show(context, ResourceUtils.getString("m4399_ope_copy_qq_success"));
    } else if (v.getId() == ResourceUtils.getId("contact_phone")) {
      String tel = "tel:" + presenter.getPhone();
      // ACTION_DIAL needs no call permission and only fills in the number; it is started from the
      // context given to the constructor.
      context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
    }
  }
}
