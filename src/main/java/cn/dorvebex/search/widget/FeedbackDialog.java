/*
 * Collects feedback text and picked images in a bottom-anchored dialog and submits them in the
 * background. The list mPhotos is shared by the photo grid adapter, the gallery picker callback
 * and the remove handler, and each change is pushed to the adapter with setData. Pressing submit
 * asks any earlier task to cancel and starts a FeedbackAsyncTask on a copy of the list. The task
 * copies each image to a cache file, uploads it, collects the returned paths and then posts the
 * text with those paths; onPostExecute hides the progress view and reports the outcome.
 */
package cn.dorvebex.search.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.home.adapter.FeedbackPhotoAdapter;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈：文字加最多9张图片，图片先逐张上传，再提交反馈
 */
public class FeedbackDialog extends Dialog {
    /**
     * Used by the task for the cache directory, content resolver, device id and snackbars;
     * pickPhoto casts it to ComponentActivity, so the dialog must be created with one.
     */
    private Context mContext;
    private EditText mEtContent;
    private View mProgress;
    /**
     * The adapter is given this same list; it is cleared only after a successful submit, so a
     * failed submit keeps the user's picks.
     */
    private ArrayList<Photo> mPhotos = new ArrayList<>();
    private FeedbackPhotoAdapter mPhotoAdapter;
    /**
     * Kept so that a new submit can cancel the previous task before starting its own.
     */
    private FeedbackAsyncTask mFeedbackAsyncTask;

    public FeedbackDialog(Context context) {
        super(context, R.style.dialog_translucent);
        mContext = context;
        setContentView(R.layout.dialog_feedback);
        Window window = getWindow();
        // Bottom sheet: anchored to the bottom edge, full width, height wrapping the content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEtContent = findViewById(R.id.et_content);
        mProgress = findViewById(R.id.progress);
        RecyclerView recyclerPhoto = findViewById(R.id.recycler_photo);
        // Photos are shown four per row.
        recyclerPhoto.setLayoutManager(new GridLayoutManager(context, 4));
        mPhotoAdapter = new FeedbackPhotoAdapter(context, mPhotos, new FeedbackPhotoAdapter.ItemEnterOnClickInterface() {
            @Override
            public void onItemAddClick() {
                pickPhoto();
            }

            @Override
            public void onItemRemoveClick(int position) {
                // The adapter's position is used directly as an index into mPhotos, so the two
                // must stay in the same order.
                mPhotos.remove(position);
                mPhotoAdapter.setData(mPhotos);
            }
        });
        recyclerPhoto.setAdapter(mPhotoAdapter);
        findViewById(R.id.text_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.text_submit).setOnClickListener(v -> {
            if (mFeedbackAsyncTask != null) {
                mFeedbackAsyncTask.cancel(true);
            }
            // A copy is passed so the background loop reads a fixed set even if photos are added
            // or removed while it runs.
            mFeedbackAsyncTask = new FeedbackAsyncTask(mEtContent.getText().toString(), new ArrayList<>(mPhotos));
            mFeedbackAsyncTask.execute();
        });
    }

    /**
     * 从相册选一张图片
     */
    private void pickPhoto() {
        ((ComponentActivity) mContext).getActivityResultRegistry()
                .register("feedback_photo", new ActivityResultContracts.GetContent(), uri -> {
                    // A null uri means the user left the picker without choosing; nothing is
                    // added.
                    if (uri != null) {
                        Photo photo = new Photo();
                        photo.uri = uri;
                        mPhotos.add(photo);
                        mPhotoAdapter.setData(mPhotos);
                    }
                }).launch("image/*");
    }

    /**
     * The result is the raw JSON text of a server response, or null when an exception was caught,
     * in which case mException holds it.
     */
    private class FeedbackAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the worker thread and read in onPostExecute; when non-null it takes priority over
         * the result.
         */
        private Exception mException;
        private String mContent;
        private ArrayList<Photo> mPhotoList;

        FeedbackAsyncTask(String content, ArrayList<Photo> photos) {
            mContent = content;
            mPhotoList = photos;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The Android ID is sent with every image upload and with the final submit.
                String uuid = DeviceUtil.getAndroidID(mContext);
                JSONArray imgPaths = new JSONArray();
                for (int i = 0; i < mPhotoList.size(); i++) {
                    // 复制到缓存文件后上传
                    File file = new File(mContext.getCacheDir(), "feedback_" + i + ".jpg");
                    // The picked content is copied to feedback_<i>.jpg in the cache directory
                    // because the upload call takes a file path; files are named by index, so each
                    // submit overwrites the previous copies.
                    try (InputStream in = mContext.getContentResolver().openInputStream(mPhotoList.get(i).uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at end of stream, which the > 0 test stops on.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    JSONObject upload = new JSONObject(DorvebexSearchApi.feedbackPicture(file.getAbsolutePath(), uuid));
                    // A code other than "200" aborts the loop and returns that upload response as
                    // the result, so onPostExecute shows its info text and the feedback itself is
                    // not sent.
                    if (!upload.optString("code").equals("200")) {
                        return upload.toString();
                    }
                    // Server paths are collected in pick order and sent with the feedback.
                    imgPaths.put(upload.getJSONObject("data").getString("img_path"));
                }
                // With no photos the loop is skipped and an empty array is sent.
                return DorvebexSearchApi.feedback(mContent, imgPaths, uuid);
            } catch (Exception e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.setVisibility(View.GONE);
            // Network, IO and JSON failures are shown with the network icon and the dialog stays
            // open.
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                // result is non-null here: doInBackground returns null only after setting
                // mException.
                JSONObject json = new JSONObject(result);
                // On success the text and photos are cleared before dismissing, so reopening this
                // dialog starts empty.
                if (json.optString("code").equals("200")) {
                    mEtContent.setText("");
                    mPhotos.clear();
                    mPhotoAdapter.setData(mPhotos);
                    dismiss();
                    SnackbarUtil.showSingletonShort(mContext, "感谢您的反馈");
                } else {
                    // On a server failure its info text is shown and the input is kept for another
                    // try.
                    SnackbarUtil.showSingletonShort(mContext, json.optString("info"));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }
}
