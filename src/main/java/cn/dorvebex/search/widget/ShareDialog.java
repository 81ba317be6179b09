/*
 * Builds a full-height bottom sheet for sharing one piece of content to WeChat friends or Moments,
 * saving a board image to storage, or copying a share link. A background ShareBoardAsyncTask asks
 * DorvebexSearchApi.shareBoard for a board image URL when the dialog is built, when detail data
 * change, and on show() while no URL is held. It stores the URL in wxboard_url and loads it into
 * the preview image. The Moments image share and the save-picture action do nothing until that URL
 * is set. typeId picks a web-page share, with contentId as the link, or a mini-program or image
 * share. A completed platform share starts ShareHookAsyncTask to report it, and each task kind has
 * one field whose running task is cancelled before a new one starts.
 */
package cn.dorvebex.search.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.dorvebex.android.common.util.BitmapUtil;
import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.android.share.ShareUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享弹窗
 */
public class ShareDialog implements View.OnClickListener{
    /*微信mini card分享*/
    private int typeId = 0;
    /*微信mini card详情Id*/
    private String contentId;
    /**
     * onClick writes shareType, url and imageUrl into this bean before each share, so values set
     * by one click stay on it for later clicks.
     */
    private ShareBean shareBean;
    /*微信分享标题*/
    private String title;
    /**
     * Sent unchanged as "detail_from" in the stat event of every click.
     */
    private String detail_from;

    /**
     * Stays null until a shareBoard reply has code "200", and setDetailData resets it to null.
     * When the reply lacks the key, optString makes it empty rather than null, which show() treats
     * the same as null.
     */
    private String wxboard_url;

    /**
     * Every view below is looked up inside this dialog's content, so it must be built before any
     * findViewById call.
     */
    private BottomSheetDialog dialog;

    /**
     * Must be an Activity when the save-picture permission is missing, because onClick casts it
     * for requestPermissions.
     */
    private Context mContext;

    /*分享*/
    private ImageView img_back;
    private ImageView img_picture;
    private LinearLayout ll_wx;
    private LinearLayout ll_pyq;
    private LinearLayout ll_add_picture;
    private LinearLayout ll_copy_link;
    /**
     * Shown by each task's onPreExecute and hidden in its onPostExecute, so overlapping tasks can
     * hide it early.
     */
    private View mProgress;

    /**
     * Starts the board fetch at once with typeId 0 and a null contentId, so the first request
     * always sends an empty path until setDetailData supplies real values.
     */
    public ShareDialog(Context context, ShareBean bean, String title, String detail_from) {
        this.mContext = context;
        shareBean = bean;
        this.title = title;
        this.detail_from = detail_from;
        dialog = new BottomSheetDialog(mContext, R.style.dialog_translucent);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置弹出的动画
        window.setWindowAnimations(R.style.dialog_bottom_animation);
        // Clearing the decor padding, together with the MATCH_PARENT size below, lets the sheet
        // span the whole screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(R.layout.dialog_share);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        // design_bottom_sheet is the container id that the Material BottomSheetDialog wraps around
        // the content. A peek height of 3000 px, the expanded state and setSkipCollapsed make the
        // sheet open fully and leave without stopping at a collapsed height.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet));
        behavior.setPeekHeight(3000);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);

        img_back = dialog.findViewById(R.id.img_back);
        img_picture = dialog.findViewById(R.id.img);
        ll_add_picture = dialog.findViewById(R.id.ll_add_picture);
        ll_copy_link = dialog.findViewById(R.id.ll_copy_link);
        ll_wx = dialog.findViewById(R.id.ll_wx);
        ll_pyq = dialog.findViewById(R.id.ll_pyq);
        mProgress = dialog.findViewById(R.id.progress);

        ll_wx.setOnClickListener(this);
        ll_pyq.setOnClickListener(this);
        img_back.setOnClickListener(this);
        ll_copy_link.setOnClickListener(this);
        ll_add_picture.setOnClickListener(this);

        // In a new instance this field is still null, so nothing is cancelled here. The check
        // keeps the same cancel-then-start pattern used elsewhere.
        if (mShareBoardAsyncTask != null) {
            mShareBoardAsyncTask.cancel(true);
        }
        mShareBoardAsyncTask = new ShareBoardAsyncTask();
        mShareBoardAsyncTask.execute();
    }

    /**
     * Refetches only while no board URL is held, for example after a failed fetch or after
     * setDetailData cleared it.
     */
    public void show() {
        dialog.show();
        if (TextUtils.isEmpty(wxboard_url)) {
            if (mShareBoardAsyncTask != null) {
                mShareBoardAsyncTask.cancel(true);
            }
            mShareBoardAsyncTask = new ShareBoardAsyncTask();
            mShareBoardAsyncTask.execute();
        }
    }

    /**
     * 设置展开分享传参
     */
    public void setDetailData(int typeId, String contentId) {
        this.typeId = typeId;
        this.contentId = contentId;
        // Clearing the URL before refetching keeps the old board image from being shared or saved
        // for the new content while the new request runs.
        wxboard_url = null;
        if (mShareBoardAsyncTask != null) {
            mShareBoardAsyncTask.cancel(true);
        }
        mShareBoardAsyncTask = new ShareBoardAsyncTask();
        mShareBoardAsyncTask.execute();
    }

    public void cancel() {
        dialog.cancel();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Each click logs one stat event whose "detail" names the action taken.
        HashMap<String, String> map = new HashMap<>();
        map.put("detail_from", detail_from);
        switch (view.getId()) {
            case R.id.img_back:
                map.put("detail", "返回");
                dialog.dismiss();
                break;
            case R.id.ll_wx:
                //分享到微信好友
                map.put("detail", "微信好友");
                // When isUrlShare holds, contentId is sent as the web-page link. Otherwise the
                // bean's mini-program fields are used as they stand.
                if (isUrlShare()) {
                    shareBean.shareType = Platform.SHARE_WEBPAGE;
                    shareBean.url = contentId;
                    ShareUtil.shareWechat(shareBean, mSharePlatformActionListener);
                } else {
                    shareBean.shareType = Platform.SHARE_WXMINIPROGRAM;
                    ShareUtil.shareWechatMiNi(shareBean, mSharePlatformActionListener);
                }
                dialog.dismiss();
                break;
            case R.id.ll_pyq:
                //分享到微信朋友圈
                map.put("detail", "朋友圈");
                if (isUrlShare()) {
                    shareBean.shareType = Platform.SHARE_WEBPAGE;
                    shareBean.url = contentId;
                    ShareUtil.shareWechatMoments(shareBean, mSharePlatformActionListener);
                    dialog.dismiss();
                } else {
                    // With no board URL yet, nothing is shared and the dialog stays open, though
                    // the stat event is still sent.
                    if (wxboard_url!=null) {
                        shareBean.imageUrl = wxboard_url;
                        shareBean.shareType = Platform.SHARE_IMAGE;
                        ShareUtil.shareWechatMoments(shareBean, mSharePlatformActionListener);
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.ll_add_picture:
                map.put("detail", "保存图片到手机");
                if (wxboard_url!=null) {
                    // With permission, img_picture is drawn into a bitmap 100 ms later on the main
                    // thread's looper, then saved, and the dialog is dismissed.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapUtil.viewTOBitmap(mContext, img_picture);
                                saveToGallery(bitmap);
                                img_picture.destroyDrawingCache();
                                dialog.dismiss();
                            }
                        }, 100);
                    } else {
                        dialog.dismiss();
                        // The dialog is closed before the request, and the grant result goes to
                        // the Activity's onRequestPermissionsResult with code 12. The user must
                        // tap save again after granting.
                        ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS_PHOTO, REQUEST_CODE_PERMISSION_PHOTO);
                        SnackbarUtil.showSingletonShort(mContext, mContext.getString(R.string.permission_photo_denied));
                    }
                }
                break;
            case R.id.ll_copy_link:
                map.put("detail", "复制链接");
                // Cancelling the previous copy task means a fast double tap copies at most the
                // link from the newest task.
                if (mCopyLinkAsyncTask != null) {
                    mCopyLinkAsyncTask.cancel(true);
                }
                mCopyLinkAsyncTask = new CopyLinkAsyncTask();
                mCopyLinkAsyncTask.execute();
                break;
        }
        StatServiceUtil.statService(AppApplication.app, "menu_share_click", "功能页-分享点击", map);
    }

    /**
     * Returns true for any typeId outside the listed set. For example, typeId 5 gives true and a
     * web-page share, while 3 or the default 0 gives false.
     */
    private boolean isUrlShare() {
        return typeId != 2 && typeId != 3 && typeId != 6 && typeId != 7 && typeId != 9 && typeId != 10 && typeId != 11 && typeId != 16 && typeId != 17 && typeId != 171 && typeId != 18 && typeId != 0;
    }

    /**
     * 获取分享信息
     */
    private ShareBoardAsyncTask mShareBoardAsyncTask;

    /**
     * Its result fills wxboard_url and the preview image, which the Moments image share and the
     * save-picture action depend on.
     */
    private class ShareBoardAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        public ShareBoardAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... content) {
            String response = null;
            // The server gets contentId as the path only for URL shares. Every other type sends an
            // empty string.
            String path = isUrlShare() ? contentId : "";
            try {
                response = DorvebexSearchApi.shareBoard(shareBean.wxScene, shareBean.wxPath, title, path, DeviceUtil.getAndroidID(mContext));
            } catch (Exception ex) {
                mException = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            mProgress.setVisibility(View.GONE);
            // A network or API exception is shown as a snackbar, and parsing is skipped.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // Encoding to UTF-8 and decoding back gives the same text. A null response with no
                // exception throws a NullPointerException here, and the catch below reports it.
                byte[] bytes = res.getBytes("UTF-8");
                String result = new String(bytes, "UTF-8");
                JSONObject JSONObject = new JSONObject(result);
                // optString turns a numeric code into text, so both 200 and "200" match. A missing
                // "data" object throws inside the try and is shown as a snackbar.
                if (JSONObject.optString("code").equals("200")) {
                    wxboard_url = JSONObject.optJSONObject("data").optString("wxboard_url");
                    Glide.with(mContext).load(wxboard_url).into(img_picture);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 获取复制链接
     */
    private CopyLinkAsyncTask mCopyLinkAsyncTask;

    /**
     * On a "200" reply it copies data.share_link to the clipboard and closes the dialog. On any
     * failure the dialog stays open with a snackbar.
     */
    private class CopyLinkAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        public CopyLinkAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... content) {
            String response = null;
            try {
                response = DorvebexSearchApi.copyLink(shareBean.wxScene, shareBean.wxPath, title, DeviceUtil.getAndroidID(mContext));
            } catch (Exception ex) {
                mException = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = res.getBytes("UTF-8");
                String result = new String(bytes, "UTF-8");
                JSONObject JSONObject = new JSONObject(result);
                if (JSONObject.optString("code").equals("200")) {
                    String share_link = JSONObject.optJSONObject("data").optString("share_link");
                    copy(share_link);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 记录分享
     */
    private ShareHookAsyncTask mShareHookAsyncTask;

    /**
     * Reports a completed share of typeId and contentId. A success reply leads to no action, and
     * only errors reach the user.
     */
    private class ShareHookAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        public ShareHookAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... content) {
            String response = null;
            try {
                response = DorvebexSearchApi.shareHook(typeId, contentId, title, shareBean.sub_type, DeviceUtil.getAndroidID(mContext));
            } catch (Exception ex) {
                mException = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            mProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                byte[] bytes = res.getBytes("UTF-8");
                String result = new String(bytes, "UTF-8");
                JSONObject JSONObject = new JSONObject(result);
                if (JSONObject.optString("code").equals("200")) {
                    // 成功记录
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * Called from the platform listener's onComplete, so it runs only after the share platform
     * reports success.
     */
    private void shareHook() {
        if (mShareHookAsyncTask != null) {
            mShareHookAsyncTask.cancel(true);
        }
        mShareHookAsyncTask = new ShareHookAsyncTask();
        mShareHookAsyncTask.execute();
    }

    /**
     * Request code 12 is the value the host Activity receives in onRequestPermissionsResult for
     * this storage request.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO = 12;
    private static final String[] PERMISSIONS_PHOTO =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * 保存到图库
     */
    private void saveToGallery(Bitmap bitmap) {
        // The folder sits in the external storage root. mkdir creates that single level, and its
        // result is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory(), "yisou");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Millisecond timestamp names keep separate saves from overwriting each other.
        String fileName = System.currentTimeMillis() + ".PNG";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            SnackbarUtil.showSingletonShort(mContext, "保存失败");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            SnackbarUtil.showSingletonShort(mContext, "保存失败");
            e.printStackTrace();
            return;
        }

        // Asks the media scanner to register the written file by its path, so gallery apps show it.
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        // Reached only when writing the file threw no exception, since both catch branches return.
        SnackbarUtil.showSingletonShort(mContext, "保存成功");
    }

    /**
     * 复制链接
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and carries only the plain-text link.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        SnackbarUtil.showSingletonShort(mContext, "复制成功");
    }

    /**
     * A completed share triggers the shareHook report. A cancel is ignored, and an error is only
     * printed.
     */
    protected PlatformActionListener mSharePlatformActionListener = new PlatformActionListener() {
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            shareHook();
        }

        public void onCancel(Platform platform, int i) {

        }

        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
        }
    };
}
