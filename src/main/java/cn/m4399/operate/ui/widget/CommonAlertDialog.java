/*
 * Builds and shows a two-button alert dialog from a parameter bag. The Builder setters fill one
 * BuildParams, and create() supplies a default theme and layout when none is set, then returns one
 * cached CommonAlertDialog that keeps a reference to that same BuildParams. The dialog reads the
 * params only in onCreate, so setters called after create() but before the first show still take
 * effect. Views are looked up in onCreate, so showLoading and hideLoading need the dialog to have
 * been created first.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class CommonAlertDialog extends AlertDialog {

  /**
   * Shared with the Builder that created this dialog; read once, in applyParams.
   */
  protected BuildParams params;
  private TextView titleView;
  private TextView sureView;
  private TextView cancelView;
  private LinearLayout sureLayout;
  private ProgressBar loadingBar;
  private View centerLine;

  public CommonAlertDialog(Context context, BuildParams params) {
    // By this point Builder.create() has replaced any themeRes of zero or less with the default
    // style.
    super(context, params.themeRes);
    this.params = params;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(params.layoutRes);

    titleView = (TextView) findViewById(ResourceUtils.getId("alert_title"));
    sureView = (TextView) findViewById(ResourceUtils.getId("alert_sure_tv"));
    cancelView = (TextView) findViewById(ResourceUtils.getId("alert_cancel"));
    sureLayout = (LinearLayout) findViewById(ResourceUtils.getId("alert_sure"));
    loadingBar = (ProgressBar) findViewById(ResourceUtils.getId("alert_loading"));
    centerLine = findViewById(ResourceUtils.getId("center_line"));

    // Must run after the lookups above, because it writes to those views.
    applyParams();
  }

  private void applyParams() {
    // The extra button is wired only when both an id and a listener were given; the id is looked
    // up inside this dialog's content.
    if (params.buttonId != 0 && params.buttonListener != null) {
      findViewById(params.buttonId).setOnClickListener(params.buttonListener);
    }
    if (!TextUtils.isEmpty(params.title)) {
      titleView.setText(params.title);
    }
    if (!TextUtils.isEmpty(params.negativeText)) {
      cancelView.setText(params.negativeText);
      if (null != params.negativeListener) {
        cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The button is unclickable while the callback runs and is restored afterwards. When
            // clickDisabled is set the tap is swallowed and the listener is not called. The which
            // argument is 0 here and 1 for the confirm button.
            cancelView.setClickable(false);
            if (!params.clickDisabled) {
              params.negativeListener.onClick(CommonAlertDialog.this, 0);
            }
            cancelView.setClickable(true);

          }
        });
      }
    } else {
      // With no negative text the cancel button and divider are removed and the confirm area gets
      // the single-button background. If the positive text is empty too, both buttons end up
      // hidden.
      centerLine.setVisibility(View.GONE);
      cancelView.setVisibility(View.GONE);
      sureLayout.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_dialog_button_bg_single"));
    }
    if (!TextUtils.isEmpty(params.positiveText)) {
      sureView.setText(params.positiveText);
      if (null != params.positiveListener) {
        sureLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            sureLayout.setClickable(false);
            if (!params.clickDisabled) {
              params.positiveListener.onClick(CommonAlertDialog.this, 1);
            }
            sureLayout.setClickable(true);
          }
        });
      }
    } else {
      centerLine.setVisibility(View.GONE);
      sureLayout.setVisibility(View.GONE);
      cancelView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_dialog_button_bg_single"));
    }
    // Outside taps and the back key both follow the same flag, which defaults to false.
    setCanceledOnTouchOutside(params.cancelable);
    setCancelable(params.cancelable);
    // lineSpacing is extra space added to each title line, with a multiplier of 1; left at 0 it
    // keeps normal spacing.
    titleView.setLineSpacing(params.lineSpacing, 1f);
  }

  public void showLoading() {
    // Only the cancel button is disabled while loading; the confirm area stays clickable.
    cancelView.setEnabled(false);
    loadingBar.setVisibility(View.VISIBLE);
  }

  public void hideLoading() {
    cancelView.setEnabled(true);
    loadingBar.setVisibility(View.GONE);
  }

  protected static class BuildParams {

    public CharSequence title;
    public int themeRes;
    public int layoutRes;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public boolean cancelable = false;
    public boolean clickDisabled = false;
    public float lineSpacing;
    public Context context;
    public View.OnClickListener buttonListener;
    public int buttonId;

    public BuildParams(Context context) {
      this.context = context;
    }

    @Override
    public String toString() {
      return "BuildParams ]";
    }
  }

  public static class Builder {

    private CommonAlertDialog dialog;
    BuildParams params;

    /**
     * @param context must be an Activity
     */
    public Builder(Context context) {
      // Rejects any non-Activity context before any params are created.
      if (!(context instanceof Activity)) {
        throw new IllegalArgumentException("Only Activit context can be used to create CommonAlertDialog");
      }
      params = new BuildParams(context);
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      params.negativeText = text;
      params.negativeListener = listener;
      return this;
    }

    public Builder setPositiveButton(
        CharSequence text, DialogInterface.OnClickListener listener) {
      params.positiveText = text;
      params.positiveListener = listener;
      return this;
    }

    public Builder setTitle(CharSequence text) {
      params.title = text;
      return this;
    }

    public Builder setTheme(int themeRes) {
      params.themeRes = themeRes;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      params.cancelable = cancelable;
      return this;
    }

    protected CommonAlertDialog obtainDialog() {
      // Caches the first dialog, so repeated create() calls return the same instance.
      if (dialog == null) {
        dialog = new CommonAlertDialog(params.context, params);
      }
      return dialog;
    }

    public Builder setLineSpacing(float add) {
      params.lineSpacing = add;
      return this;
    }

    public Builder setLayout(int layoutRes) {
      params.layoutRes = layoutRes;
      return this;
    }

    public Builder setExtraButton(int id, View.OnClickListener listener) {
      params.buttonId = id;
      params.buttonListener = listener;
      return this;
    }

    public CommonAlertDialog create() {
      // Ids of zero or less mean unset and are replaced by the default full-screen style and the
      // common alert layout.
      if (params.themeRes <= 0) {
        params.themeRes = ResourceUtils.getStyleId("m4399FullscreenTheme");
      }
      if (params.layoutRes <= 0) {
        params.layoutRes = ResourceUtils.getLayoutId("m4399_ope_common_alert_dialog");
      }
      return obtainDialog();
    }
  }
}
