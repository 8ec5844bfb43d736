/*
 * Shows upgrade download progress in a DialogCommon. show must run first: it sets up the layout
 * and finds the progress bar, and it needs setUpgradeConfig to have been called already.
 * startProgress, setProgress and showComplete then update the bar and the message.
 * setOnRetryListener reveals a right button that calls the listener, and setCancelEnabled toggles
 * the left cancel button.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.UpgradeConfig;

/**
 * 升级包下载进度：左键取消，下载失败后右键重试
 */
public class DialogLoading extends DialogCommon {

    public interface OnRetryListener {
        void onRetry();
    }

    private UpgradeConfig upgradeConfig;
    private ProgressBar progressBar;

    public DialogLoading(Context context) {
        super(context);
    }

    public void setUpgradeConfig(UpgradeConfig upgradeConfig) {
        this.upgradeConfig = upgradeConfig;
    }

    @Override
    public void show() {
        DialogParams params = new DialogParams();
        params.title = String.format(ResourceUtils.getString("m4399_ope_update_downloading"),
                upgradeConfig.getUpgradeInfo().getVersionName());
        params.message = "";
        params.buttons = new String[]{ResourceUtils.getString("m4399_ope_update_cancel")};
        showWithParams(params);
        progressBar = (ProgressBar) contentView.findViewById(ResourceUtils.getId("pb_dialog_progress"));
        super.show();
    }

    public void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    public void setProgress(long downloaded) {
        // The larger of the expected size and the downloaded count is the total, so the percentage
        // never exceeds 100. With an expected size of 0 and 500 bytes downloaded, the total is 500
        // and the bar shows 100.
        long total = Math.max(upgradeConfig.getDownloadSize(), downloaded);
        // Integer division floors: 1,999 of 2,000 bytes gives 99, not 100.
        int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
        progressBar.setProgress(percent);
        messageView.setText(String.format(ResourceUtils.getString("m4399_ope_update_progress"), percent,
                Formatter.formatFileSize(context, downloaded), Formatter.formatFileSize(context, total)));
    }

    public void showComplete() {
        progressBar.setProgress(100);
        messageView.setText(ResourceUtils.getString("m4399_ope_update_complete"));
    }

    public void setCancelEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
    }

    public void setOnRetryListener(final OnRetryListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(ResourceUtils.getString("m4399_ope_update_retry"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
    }

    public void close() {
        dismiss();
    }
}
