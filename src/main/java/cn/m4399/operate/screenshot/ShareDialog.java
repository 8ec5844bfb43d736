/*
 * Shows a full-screen dialog that previews the saved screenshot and offers a grid of share
 * targets. The targets are the game store, which is always shown, plus QQ, Weibo and WeChat when
 * each is installed. A tap on a target builds an ACTION_SEND intent for the image, or a publish
 * intent to the game store app, and launches it. In warning mode a mask covers part of the layout,
 * and tapping the preview opens the gallery. loadPreview then decodes the chosen image at reduced
 * size, records its path for later shares and removes the mask. The static instance and showing
 * fields track the single visible dialog. Dismissal also finishes a hosting AuthActivity.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ShareItem;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.PictureDialogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    private GridView channelGrid;
    private ShareAdapter adapter;
    private List<ShareItem> shareItems = new ArrayList<>();
    private View contentView;
    private ImageView imageView;
    private RelativeLayout closeLayout;
    private TextView warnText;
    private Activity activity;
    private View maskView;

    /**
     * Static because the constructor reads it; show sets it before building the dialog.
     */
    private static boolean warnEnabled;

    public static ShareDialog instance;
    public static boolean showing;

    public ShareDialog(@NonNull Context context) {
        super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
        // The context must be an Activity, because the dialog starts activities for results and
        // checks installed apps through it.
        this.activity = (Activity) context;
        setCanceledOnTouchOutside(false);

        contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_share_dialog"), null, false);
        setContentView(contentView);
        channelGrid = (GridView) contentView.findViewById(ResourceUtils.getId("share_channel_gv"));
        imageView = (ImageView) contentView.findViewById(ResourceUtils.getId("share_img"));
        closeLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("share_close"));
        warnText = (TextView) contentView.findViewById(ResourceUtils.getId("share_warn"));

        // Previews the last saved screenshot, if a path has been recorded.
        if (!TextUtils.isEmpty(ScreenshotSaver.getSavedPath())) {
            imageView.setImageURI(Uri.fromFile(new File(ScreenshotSaver.getSavedPath())));
        }

        if (warnEnabled) {
            warnText.setVisibility(View.VISIBLE);
            // The mask is 75dp tall, aligned to the bottom of share_la with a 15dp bottom margin.
            // Being clickable, it consumes touches on the area it covers.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.dpToPx(75.0F));
            params.addRule(RelativeLayout.ALIGN_BOTTOM, ResourceUtils.getId("share_la"));
            params.setMargins(0, 0, 0, ResourceUtils.dpToPx(15.0F));
            maskView = new View(activity);
            maskView.setLayoutParams(params);
            maskView.setBackgroundColor(getContext().getResources().getColor(
                    ResourceUtils.getColorId("m4399_ope_mask_white")));
            maskView.setClickable(true);
            ((ViewGroup) contentView).addView(maskView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent imageIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 8888 goes to the hosting activity's result handling; nothing in
                    // this dialog receives it.
                    activity.startActivityForResult(imageIntent, 8888);
                }
            });

        } else {
            warnText.setVisibility(View.GONE);
        }

        // The grid position follows the insertion order, and the click handler looks items up by
        // that position.
        shareItems.add(new ShareItem("m4399_ope_game_store", "m4399_ope_share_gamebox_icon"));
        if (NetworkUtils.isAppInstalled(activity, "com.tencent.mobileqq"))
            shareItems.add(new ShareItem("m4399_ope_share_qq", "m4399_ope_share_qq_icon"));
        if (NetworkUtils.isAppInstalled(activity, "com.sina.weibo"))
            shareItems.add(new ShareItem("m4399_ope_share_weibo", "m4399_ope_share_weibo_icon"));
        if (NetworkUtils.isAppInstalled(activity, "com.tencent.mm"))
            shareItems.add(new ShareItem("m4399_ope_share_wechat", "m4399_ope_share_weixin"));

        // One column per item, so all targets fit in a single row, from 1 to 4 columns.
        channelGrid.setNumColumns(shareItems.size());

        adapter = new ShareAdapter();
        channelGrid.setAdapter(adapter);

        bindListeners();
    }

    /**
     * 若依附于AuthActivity，则销毁activity
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared so that a later show call can display a new dialog.
        showing = false;
        if (null != activity && activity instanceof AuthActivity) {
            activity.finish();
        }
    }

    private void shareToZone() {
        // Requires both an activity that handles the publish action and the game store package.
        // Otherwise the user is offered a download.
        if (AccountCenterUtils.canHandleIntent("com.m4399.gamecenter.action.ZONE_PUBLISH")
                && NetworkUtils.isAppInstalled(activity, "com.m4399.gamecenter")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ZONE_PUBLISH");
            intent.setPackage("com.m4399.gamecenter");
            SdkCore sdkCore = SdkCore.getInstance();
            intent.putExtra("uid", sdkCore.getUser().getUid());
            // The game id string is converted with 0 as the fallback argument.
            intent.putExtra("game_id", StringUtils.toInt(sdkCore.getGameConfig().getGameId(), 0));
            intent.putExtra("client_id", sdkCore.getGameConfig().getClientId());
            intent.putExtra("uid", sdkCore.getUser().getUid());
            intent.putExtra("access_token", sdkCore.getUser().getAccessToken());
            intent.putExtra("device_id", SdkCore.getInstance().getDeviceInfo().getDeviceId());
            intent.putExtra("share_img_path", ScreenshotSaver.getSavedPath());
            getContext().startActivity(intent);
        } else {
            promptGameboxDownload();
        }
    }

    private void promptGameboxDownload() {
        PictureDialogs.showPictureDialog(
                activity,
                ResourceUtils.getString("m4399_ope_pop_title_download_gbox"),
                true,
                ResourceUtils.getDrawableId("m4399_ope_dialog_without_gamebox"),
                ResourceUtils.getString("m4399_ope_pop_quit_without_gamebox_msg"),
                ResourceUtils.getString("m4399_ope_to_download"),
                ResourceUtils.getString("m4399_ope_cancel"),
                new PictureDialogs.ChoiceListener() {
                    @Override
                    public void onChoose(boolean positive) {
                        if (positive) {
                            Intent openGameBoxDownload = new Intent(getContext(), CustomWebActivity.class);
                            // NEW_TASK lets the dialog's context start the activity outside the
                            // current task flow.
                            openGameBoxDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openGameBoxDownload.putExtra("custom.web.url",
                                    SdkCore.getInstance().getGameBoxUrl());
                            activity.startActivity(openGameBoxDownload);
                        }
                    }
                }, new DialogInterface.OnDismissListener() {

                    // Nothing needs to happen when the picture dialog closes.
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    public static void show(Context context, boolean warning) {

        // Must be set before construction, because the constructor reads it to decide on warning
        // mode.
        warnEnabled = warning;
        // instance is replaced on every call. The new dialog is shown only when no other one is
        // marked as showing.
        instance = new ShareDialog(context);
        if (!showing) {
            instance.show();
            showing = true;
        }
    }

    private void bindListeners() {

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target is dispatched by its title resource key, not by its position.
                ShareItem item = shareItems.get(position);
                if (item.getTitle().equals("m4399_ope_game_store")) {
                    shareToZone();
                } else if (item.getTitle().equals("m4399_ope_share_qq")) {
                    try {
                        Intent intent = createShareIntent(activity);
                        // An explicit component sends the intent straight to that app's share
                        // entry. An ActivityNotFoundException leads to a toast instead.
                        intent.setComponent(new ComponentName(
                                "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(activity,
                                ResourceUtils.getString("m4399_ope_install_qq_worn"));
                        Logger.warn("Share gamebox share exception:" + e);
                    }
                } else if (item.getTitle().equals("m4399_ope_share_weibo")) {
                    try {
                        Intent intent = createShareIntent(activity);
                        // Setting the package limits resolution to that app, while its own share
                        // activity is chosen by the system.
                        intent.setPackage("com.sina.weibo");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(activity,
                                ResourceUtils.getString("m4399_ope_install_sina_worn"));
                        Logger.warn("Share sina share exception:" + e);
                    }
                } else if (item.getTitle().equals("m4399_ope_share_wechat")) {
                    try {
                        Intent intent = createShareIntent(activity);
                        intent.setComponent(new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(activity,
                                ResourceUtils.getString("m4399_ope_install_wechat_worn"));
                        Logger.warn("Share wechat circle share exception:" + e);
                    }
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private Intent createShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String path = ScreenshotSaver.getSavedPath();
        // With no saved path the stream extra is null, so the share intent carries no image.
        Uri uri = TextUtils.isEmpty(path) ? null : queryImageUri(activity, new File(path));

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    /**
     * 查询图片Uri，查不到则插入媒体库
     */
    private Uri queryImageUri(Context context, File imageFile) {
        Uri uri = null;

        String filePath = imageFile.getAbsolutePath();
        // Looks up the media store row whose file path column equals the screenshot's absolute
        // path.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[] {filePath}, null
                );

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        // When no row matches, a new media entry is inserted for the file. The URI from that
        // insert is used, and it may be null.
        if (null == uri) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
        }

        return uri;
    }

    public void loadPreview(Uri imgUri) {
        InputStream inStream = null;

        try {
            // Get dimensions.
            inStream = activity.getContentResolver().openInputStream(imgUri);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // The bounds-only pass reads the dimensions without allocating pixel memory.
            BitmapFactory.decodeStream(inStream, null, boundsOptions);

            // On case of OOM.
            int imageWidth = boundsOptions.outWidth,
                    scrWidth = activity.getResources().getDisplayMetrics().widthPixels,
                    sample = imageWidth > scrWidth ? imageWidth / scrWidth : scrWidth / imageWidth;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = sample * 4;

            // The bounds pass consumed the stream, so it is reopened for the real decode.
            inStream.close();
            inStream = activity.getContentResolver().openInputStream(imgUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, decodeOptions);
            imageView.setImageBitmap(bitmap);

            // The chosen image's file path replaces the saved one, so later share intents send
            // that image.
            ScreenshotSaver.setSavedPath(queryImagePath(imgUri, null));

            // hide tips.
            ((ViewGroup) contentView).removeView(maskView);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the second stream, or the first if decoding failed before the reopen.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String queryImagePath(Uri imgUri, String selection) {
        String picPath = null;
        // Reads the DATA column of the row behind the URI; the path stays null when there is no
        // row.
        Cursor cursor = activity.getContentResolver().query(imgUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return picPath;
    }

    private class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a ShareItem; the click handler reads
            // shareItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareItem item = shareItems.get(position);
            // A new row is inflated on every call and convertView is not reused, which is fine for
            // at most four items.
            View view = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId("m4399_ope_share_item"), null);
            TextView shareTxt = (TextView) view.findViewById(ResourceUtils.getId("share_txt"));
            TextView shareLabel = (TextView) view.findViewById(ResourceUtils.getId("share_label"));
            ImageView shareIcon = (ImageView) view.findViewById(ResourceUtils.getId("share_icon"));

            shareTxt.setText(ResourceUtils.getString(item.getTitle()));
            shareIcon.setImageResource(ResourceUtils.getDrawableId(item.getIcon()));
            // The extra label is shown only for the game store entry.
            if (item.getTitle().equals("m4399_ope_game_store")) {
                shareLabel.setVisibility(View.VISIBLE);
            } else {
                shareLabel.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
