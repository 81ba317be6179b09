/*
 * Lets the user write either a new question (status 1) or an answer to question q_id (any other
 * status) in a rich HTML editor, then posts it through DorvebexSearchApi. Photos and videos picked
 * or shot with PictureSelector come back to onResult. Each image is uploaded by its own AsyncTask,
 * and the returned server path is inserted into the editor. Videos are first re-encoded at half
 * bitrate on a worker thread and then take the same upload-and-insert path. In question mode the
 * user also picks up to five labels in a bottom sheet, whose options come from a request built
 * from the title, body and a typed keyword. Background tasks share one progress overlay and report
 * errors through snackbars, and onDestroy cancels the tasks still held.
 */
package cn.dorvebex.search.found.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.dorvebex.search.found.adapter.QuestionLabelAdapter;
import cn.dorvebex.search.home.adapter.SearchOptionsAdapter;
import cn.dorvebex.search.home.model.SearchOptionsBean;
import cn.dorvebex.search.widget.GlideEngineRichText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hw.videoprocessor.VideoProcessor;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.MediaUtils;
import com.nostra13.universalimageloader.utils.L;
import com.yyp.editor.RichEditor;
import com.yyp.editor.interfaces.OnEditorFocusListener;
import com.yyp.editor.interfaces.OnTextChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问问-问答-提问-提问题 || 回答
 */

public class QuestionsRichTextActivity extends BaseActivity implements OnResultCallbackListener<LocalMedia> {
    /**
     * Holds the question body or the answer as HTML. The same HTML is scanned to count inserted
     * images and videos, and it is sent with every label request.
     */
    private RichEditor mEditor;
    private EditText mEtTitle;
    private TextView mHeaderTitle;
    private TextView mTextSubmit;
    private RecyclerView mRecyclerLabel;
    private LinearLayout mLlSelect;
    /**
     * Progress overlay shown while a submit, an upload or a video re-encode is running. Its touch
     * listener consumes touches, so the controls beneath cannot be used while it is visible.
     */
    private View mProgress;
    /**
     * Spinner inside the label sheet. It is assigned only when initLabelDialog first builds the
     * sheet, and QuestionLabelsAsyncTask.onPreExecute relies on it, so label requests may only
     * start after that build.
     */
    private View mDialogProgress;
    private View mLine;

    private BottomSheetDialog mDialogLabel;
    //选择图片来源选项框
    private Dialog mDialogSelectImgSource;
    /**
     * Hold the newest task of each kind. Starting a new submit or label request cancels the one
     * held, and onDestroy cancels every task still referenced here.
     */
    private SubmitQuestionAsyncTask mSubmitQuestionAsyncTask;
    private SubmitAnswerAsyncTask mSubmitAnswerAsyncTask;
    private QuestionLabelsAsyncTask mQuestionLabelsAsyncTask;
    private QuestionUploadImgsAsyncTask mQuestionUploadImgsAsyncTask;
    private QuestionUploadVideosAsyncTask mQuestionUploadVideosAsyncTask;
    /**
     * Read from the intent with 1 as the default. 1 means asking a question and any other value
     * means answering; the value 2 also puts the initial focus in the editor instead of the title.
     */
    private int status;
    /**
     * Id of the question being answered, sent only by SubmitAnswerAsyncTask; it falls back to 1
     * when the extra is absent.
     */
    private int q_id;
    /**
     * Optional text placed in the title field when the screen opens.
     */
    private String question;

    public static final int REQUEST_CODE_QUESTION_BIND = 1;
    public static final int REQUEST_CODE_ANSWER_BIND = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_rich_text);
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color_5));
        status = getIntent().getIntExtra("status", 1);
        q_id = getIntent().getIntExtra("q_id", 1);
        question = getIntent().getStringExtra("question");


        // The header's left text leaves the screen without sending anything, and it records a
        // statistics event only in question mode.
        findViewById(R.id.app_header_left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (status == 1) {
                    StatServiceUtil.statService(AppApplication.app, "msdQA_Q_delete_click", "提问-取消点击");
                }
            }
        });

        mTextSubmit = (TextView) findViewById(R.id.app_header_right_text);
        mLlSelect = (LinearLayout) findViewById(R.id.ll_select);
        mHeaderTitle = (TextView) findViewById(R.id.app_header_title);
        // Submit starts grey and disabled. In question mode the title watcher enables it once the
        // title has 8 or more characters; in answer mode the editor text listener enables it once
        // the body is non-empty.
        mTextSubmit.setTextColor(getResources().getColor(R.color.color_999999));
        mTextSubmit.setEnabled(false);
        mTextSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSubmitAsyncTask();
            }
        });

        mEditor = (RichEditor) findViewById(R.id.editor);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mLine = findViewById(R.id.line1);
        mRecyclerLabel = (RecyclerView) findViewById(R.id.recycler_label);
        mProgress = findViewById(R.id.progress);
        // Returning true marks every touch delivered to the overlay as handled.
        mProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (!TextUtils.isEmpty(question)) {
            mEtTitle.setText(question);
        }


        // 设置标题输入框的输入限制
        mEtTitle.setFilters(new InputFilter[]{DeviceUtil.getQuestionInputFilter()});

        //设置编辑框内部文字大小
        mEditor.setEditorFontSize(16);
        // 设置编辑框内部边距
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setBackgroundColor(getResources().getColor(R.color.white));
        //设置点击空白收起软键盘
        mEditor.hideWhenViewFocused((EditText) findViewById(R.id.et_title));

        // The media toolbar is visible only while the editor has focus. INVISIBLE rather than GONE
        // keeps its space, so the layout does not shift when focus moves.
        mEditor.setOnEditorFocusListener(new OnEditorFocusListener() {
            @Override
            public void onEditorFocus(boolean hasFocus) {
                mLlSelect.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Only answer mode gates Submit on the body text; question mode leaves that to the title
        // watcher.
        mEditor.setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (status != 1) {
                    if (text.length() > 0) {
                        mTextSubmit.setTextColor(getResources().getColor(R.color.color_509CFF));
                        mTextSubmit.setEnabled(true);
                    } else {
                        mTextSubmit.setTextColor(getResources().getColor(R.color.color_999999));
                        mTextSubmit.setEnabled(false);
                    }
                }
            }
        });


        // counter is reset because countStr adds into that field. The image limit counts
        // occurrences of "<img" in the current HTML, so with 50 images already inserted the picker
        // is not opened.
        findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter = 0;
                if (countStr("" + mEditor.getHtml(), "<img") >= 50) {
                    SnackbarUtil.showSingletonShort(mContext, "最多选择50张图片");
                    return;
                }
                showPopupWinImageSource(0);
            }
        });


        // Same check for videos, counting "<video" occurrences against a limit of 10.
        findViewById(R.id.img_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter = 0;
                if (countStr("" + mEditor.getHtml(), "<video") >= 10) {
                    SnackbarUtil.showSingletonShort(mContext, "最多选择10个视频");
                    return;
                }
                showPopupWinImageSource(1);
            }
        });


        // Binds the label chip row to selectedLabelList, which is still empty here, so the row can
        // offer its add-label entry.
        initView();
        initLabelData();
    }

    /**
     * Adapts the screen to status. In answer mode the header reads as an answer, and the title
     * field, label row and divider are hidden. The keyboard opens on the editor for status 2 and
     * on the title otherwise.
     */
    private void initView() {
        mHeaderTitle.setText(status == 1 ? "提问题" : "回答");
        mRecyclerLabel.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        mLine.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        mEtTitle.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        mEditor.setPlaceholder(status == 1 ? "对问题补充说明，可以更快获得解答（选填）" : "请写出解答的内容");

        if (status == 2) {
            mEditor.focusEditor();
            DeviceUtil.showInputKeyboard(mEditor, mContext);
        } else {
            DeviceUtil.showInputKeyboard(mEtTitle, mContext);
        }
        initTitleEditText(mEtTitle);
    }

    /**
     * Cancelling the earlier request with cancel(true) makes AsyncTask run onCancelled instead of
     * onPostExecute. A slower, older response therefore cannot overwrite the options list after a
     * newer keyword.
     */
    private void initQuestionLabel() {
        if (mQuestionLabelsAsyncTask != null) {
            mQuestionLabelsAsyncTask.cancel(true);
        }
        mQuestionLabelsAsyncTask = new QuestionLabelsAsyncTask();
        mQuestionLabelsAsyncTask.execute();
    }


    /**
     * 调用发布问题/回答接口
     */
    private void initSubmitAsyncTask() {
        // Question mode sends at once, because the enabled state of Submit already enforces the
        // title length.
        if (status == 1) {
            if (mSubmitQuestionAsyncTask != null) {
                mSubmitQuestionAsyncTask.cancel(true);
            }
            mSubmitQuestionAsyncTask = new SubmitQuestionAsyncTask();
            mSubmitQuestionAsyncTask.execute();
        } else {
            // The length checked is that of the editor's HTML, markup included, and it must reach
            // 10 before the answer is sent.
            if (mEditor.getHtml().length() < 10) {
                SnackbarUtil.showSingletonShort(mContext, "回答内容不少于10个字");
                return;
            }
            if (mSubmitAnswerAsyncTask != null) {
                mSubmitAnswerAsyncTask.cancel(true);
            }
            mSubmitAnswerAsyncTask = new SubmitAnswerAsyncTask();
            mSubmitAnswerAsyncTask.execute();
        }
    }


    /**
     * The options grid in the label sheet. departmentDataList is refilled by
     * QuestionLabelsAsyncTask and has its selection flags toggled by grid taps; the adapter is
     * given the same list object.
     */
    private SearchOptionsAdapter searchOptionsAdapter;
    List<SearchOptionsBean> departmentDataList = new ArrayList<>();


    /**
     * The sheet is built once. Later calls only show it again with the options and selection flags
     * it already had. The first build also fires the first label request.
     */
    private void initLabelDialog() {
        if (mDialogLabel == null) {
            mDialogLabel = new BottomSheetDialog(mContext, R.style.dialog_translucent);
            Window window = mDialogLabel.getWindow();

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_animation);

            View mDialogLabelLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_question_label, null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The content height is set to the full display height, so the sheet covers the
            // screen.
            lp.height = getWindowManager().getDefaultDisplay().getHeight();
            mDialogLabelLayout.setLayoutParams(lp);
            mDialogLabel.setContentView(mDialogLabelLayout);

            BottomSheetBehavior mBehavior = BottomSheetBehavior.from(mDialogLabel.findViewById(R.id.design_bottom_sheet));
            // A large peek height together with the expanded state and skipCollapsed makes the
            // sheet open fully and never rest half-open.
            mBehavior.setPeekHeight(3000);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBehavior.setSkipCollapsed(true);

            mDialogLabelLayout.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogLabel.dismiss();
                }
            });

            mDialogLabelLayout.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grid taps already edit selectedLabelList directly. Confirm only rebuilds the
                    // chip row so it shows the current selection, then closes the sheet.
                    initLabelData();
                    mDialogLabel.dismiss();
                }
            });


            EditText mEditLabel = (EditText) mDialogLabelLayout.findViewById(R.id.edit_label);
            mDialogProgress = mDialogLabelLayout.findViewById(R.id.progress);

            initEditText(mEditLabel);

            RecyclerView recyclerView = (RecyclerView) mDialogLabelLayout.findViewById(R.id.recycler_question_label);
            // Options are laid out three per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            searchOptionsAdapter = new SearchOptionsAdapter(mContext, departmentDataList,
                    0);
            searchOptionsAdapter.setItemEnterOnClickInterface(new SearchOptionsAdapter.ItemEnterOnClickInterface() {
                @Override
                public void onItemSelectClick(int position, int listType) {
                    // At most five labels can be selected. Once five are chosen, only a tap that
                    // deselects goes through; for example, with 5 selected, tapping an unselected
                    // option returns without any change.
                    if (selectedLabelList.size() >= 5 && !departmentDataList.get(position).isSelected()) {
                        return;
                    }

                    // Toggles the flag, then adds or removes the option's value.
                    // List.remove(Object) drops the first equal string.
                    departmentDataList.get(position).setSelected(!departmentDataList.get(position).isSelected());
                    if (departmentDataList.get(position).isSelected()) {
                        selectedLabelList.add(departmentDataList.get(position).getValue());
                    } else {
                        selectedLabelList.remove(departmentDataList.get(position).getValue());
                    }
                    searchOptionsAdapter.setData(departmentDataList);

                }
            });

            recyclerView.setAdapter(searchOptionsAdapter);
            // This first request runs with whatever mKeyword holds, which is empty until the
            // search box is used.
            initQuestionLabel();

        }
        mDialogLabel.show();
    }


    /**
     * Current text of the label search box. QuestionLabelsAsyncTask reads it on its background
     * thread and adds it as the first option when it is non-empty.
     */
    private String mKeyword = "";

    /**
     * In question mode the title must have at least 8 characters for Submit to turn blue and
     * become enabled; a title of 7 characters leaves it grey and disabled.
     */
    private void initTitleEditText(EditText mEtTitle) {
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() >= 8) {
                    mTextSubmit.setTextColor(getResources().getColor(R.color.color_509CFF));
                    mTextSubmit.setEnabled(true);
                } else {
                    mTextSubmit.setTextColor(getResources().getColor(R.color.color_999999));
                    mTextSubmit.setEnabled(false);
                }
            }
        });
    }


    /**
     * The IME search action starts a request only for a non-empty keyword and then reports the
     * action as handled. In all other cases it returns false, so the keyboard applies its default
     * handling.
     */
    private void initEditText(EditText mEditLabel) {
        mEditLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = mEditLabel.getText().toString();
                    if (mKeyword.length() > 0) {
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });

        // Every edit, including clearing the box, reruns the label request, so the options follow
        // the typing. Each run cancels the one before it.
        mEditLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mKeyword = editable.toString();
                doSearch();
            }
        });
    }


    /**
     * Reruns the label request, which reads mKeyword together with the current title and body.
     */
    private void doSearch() {
        initQuestionLabel();
    }


    /**
     * Labels the user picked, in selection order, with at most five entries. It is shared by the
     * sheet, the chip row and SubmitQuestionAsyncTask.
     */
    private List<String> selectedLabelList = new ArrayList<>();

    /**
     * 提问中选中的标签
     */
    private void initLabelData() {
        // Builds a new adapter on each call, always over the same selectedLabelList object.
        mRecyclerLabel.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        QuestionLabelAdapter questionLabelAdapter = new QuestionLabelAdapter(mContext);
        questionLabelAdapter.setData(selectedLabelList);
        questionLabelAdapter.setItemEnterOnClickInterface(new QuestionLabelAdapter.ItemEnterOnClickInterface() {
            @Override
            public void onItemRemoveClick(int position) {
                // Removes the chip by its position in the shared list, then rebinds the row.
                selectedLabelList.remove(position);
                questionLabelAdapter.setData(selectedLabelList);
            }

            @Override
            public void onItemAddLabelClick() {
                // Labels need a title first, because the label request sends the title and body to
                // the server.
                if (mEtTitle.getText().length() <= 0) {
                    SnackbarUtil.showSingletonShort(mContext, "请先输入问题");
                    return;
                }
                initLabelDialog();
            }
        });


        mRecyclerLabel.setAdapter(questionLabelAdapter);
    }

    private TextView tv_select_camera;
    private TextView tv_select_gallery;

    /**
     * 调用相机/相册
     *
     * @param type 0 图片，1 视频
     */
    private void showPopupWinImageSource(int type) {
        // The source dialog is built once. The camera and gallery listeners are set again on every
        // call, so they capture the current type, while the cancel listener stays fixed.
        if (mDialogSelectImgSource == null) {
            mDialogSelectImgSource = new Dialog(mContext, R.style.dialog_translucent);
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_img_source, null);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_select_camera = (TextView) view.findViewById(R.id.tv_select_camera);
            tv_select_gallery = (TextView) view.findViewById(R.id.tv_select_gallery);

            tv_cancel.setOnClickListener(v -> {
                mDialogSelectImgSource.dismiss();
            });
            mDialogSelectImgSource.setContentView(view);
            mDialogSelectImgSource.setCanceledOnTouchOutside(true);


            Window mWindow = mDialogSelectImgSource.getWindow();
            mWindow.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            mWindow.setAttributes(lp);
        }
        // The camera option's wording switches between taking a photo and recording a video,
        // depending on type.
        tv_select_camera.setText(type == 0 ? "拍照" : "摄像");
        tv_select_camera.setOnClickListener(v -> {
            mDialogSelectImgSource.dismiss();
            PictureSelector ps = PictureSelector.create(QuestionsRichTextActivity.this);
            if (type == 0) {
                // Camera results come back through this activity's onResult.
                ps.openCamera(SelectMimeType.ofImage())
                        .isCameraForegroundService(false)
                        .forResult(this);
            } else {
                ps.openCamera(SelectMimeType.ofVideo())
                        .isCameraForegroundService(true)
                        .forResult(this);
            }
        });

        tv_select_gallery.setOnClickListener(v -> {
            mDialogSelectImgSource.dismiss();
            // Reset before countStr, which adds into counter.
            counter = 0;
            PictureSelector ps = PictureSelector.create(QuestionsRichTextActivity.this);
            if (type == 0) {
                // Only the remaining slots can be picked; with 47 images already in the HTML, the
                // limit passed is 50 - 47 = 3.
                ps.openGallery(SelectMimeType.ofImage())
                        .setMaxSelectNum(50 - countStr("" + mEditor.getHtml(), "<img"))
                        .setImageEngine(GlideEngineRichText.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .forResult(this);
            } else {
                // Same rule for videos: with 8 already inserted, up to 2 more can be picked.
                ps.openGallery(SelectMimeType.ofVideo())
                        .setMaxVideoSelectNum(10 - countStr("" + mEditor.getHtml(), "<video"))
                        .setImageEngine(GlideEngineRichText.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .forResult(this);
            }
        });

        mDialogSelectImgSource.show();
    }

    /**
     * Running total written by countStr. countStr never resets it, so callers set it to 0 first;
     * otherwise counts from earlier calls would add up.
     */
    private int counter = 0;

    /**
     * Counts non-overlapping matches by recursion. Each match adds 1 to counter, and the recursion
     * continues on the text after that match. For "<img a><img b>" and "<img": the first match
     * gives 1, the rest " a><img b>" gives 2, the rest " b>" returns 0, and the outer call returns
     * 2.
     */
    public int countStr(String strSource, String strKey) {
        if (strSource.indexOf(strKey) == -1) {
            return 0;
        } else {
            if (strSource.indexOf(strKey) != -1) {
                //如果存在目标字符串
                counter++;//目标字符个数加一个
                countStr(strSource.substring(strSource.indexOf(strKey) + strKey.length()), strKey);//在目标字符串后面的字符串
                return counter;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = "";
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                imagePath = data.getStringExtra("imagePath");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        // Handles each picked or captured item in turn. It fills in a missing size, chooses the
        // file path, then starts a video re-encode or an image upload.
        for (LocalMedia media : result) {
            // The size is read from the file only when the library reported a width or height of
            // 0.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(),
                            media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            // The first matching flag picks the path, in this order: compressed copy, cropped
            // copy, sandbox copy, real path.
            String imagePath = "";
            if (media.isCompressed()) {
                imagePath = media.getCompressPath();
            } else if (media.isCut()) {
                imagePath = media.getCutPath();
            } else if (media.isToSandboxPath()) {
                imagePath = media.getSandboxPath();
            } else {
                imagePath = media.getRealPath();
            }
            // Items without a usable path are skipped without any message.
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            // A MIME type containing "video" goes through re-encoding before upload; anything else
            // is uploaded as an image. Each image gets its own task, and the field keeps only the
            // latest.
            if (media.getMimeType().contains("video")) {
                executeScaleVideo(imagePath);
            } else {
                mQuestionUploadImgsAsyncTask = new QuestionUploadImgsAsyncTask(imagePath);
                mQuestionUploadImgsAsyncTask.execute();
            }
        }
    }

    @Override
    public void onCancel() {

    }


    /**
     * 调用服务器，获取问题标签
     */
    private class QuestionLabelsAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the background thread and checked in onPostExecute, where the error can be shown
         * on the UI thread.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mDialogProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... voids) {
            String response = null;
            try {
                // The request carries the title, the body HTML, the search keyword and the
                // device's Android ID.
                response = DorvebexSearchApi.questionLabels(mEtTitle.getText().toString(),
                        mEditor.getHtml(), mKeyword, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mDialogProgress.setVisibility(View.GONE);
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                response = new String(response.getBytes("UTF-8"), "UTF-8");
                JSONObject result_json = new JSONObject(response);
                String code = result_json.optString("code");
                // Only code "200" replaces the options; any other code leaves the previous list in
                // place.
                if (code.equals("200")) {
                    // 把上次的请求结果清空
                    departmentDataList.clear();
                    JSONArray allArray = result_json.getJSONArray("data");
                    // A non-empty keyword is placed first as an option of its own, so the typed
                    // text can be chosen. For example, keyword "x" with server data ["a","b"]
                    // gives x, a, b.
                    if (!TextUtils.isEmpty(mKeyword)) {
                        SearchOptionsBean SearchOptionsBean = new SearchOptionsBean();
                        SearchOptionsBean.setKey(mKeyword);
                        SearchOptionsBean.setValue(mKeyword);
                        departmentDataList.add(0, SearchOptionsBean);
                    }
                    for (int i = 0; i < allArray.length(); i++) {
                        // Each entry is cast to String. A non-string entry throws, and the catch
                        // below shows the exception message.
                        String s = (String) allArray.get(i);
                        SearchOptionsBean SearchOptionsBean = new SearchOptionsBean();
                        SearchOptionsBean.setKey(s);
                        SearchOptionsBean.setValue(s);
                        departmentDataList.add(SearchOptionsBean);
                    }
                    // 设置KeyWords的内容
                    searchOptionsAdapter.setData(departmentDataList);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }


    /**
     * 提交回答，调用服务器接口。
     */
    private class SubmitAnswerAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Filled when the submit request throws; onPostExecute then shows it as a network
         * snackbar.
         */
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... voids) {
            String response = null;
            //发送服务器请求
            try {
                // Sends the question id, the answer HTML and the device's Android ID.
                response = DorvebexSearchApi.submitAnswer(q_id, "" + mEditor.getHtml(), DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgress.setVisibility(View.GONE);
            //请求异常
            if (mException != null) {

                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                response = new String(response.getBytes("UTF-8"), "UTF-8");
                JSONObject result_json = new JSONObject(response);
                String code = result_json.optString("code");
                // On success it sets RESULT_OK for the launching screen and finishes after 1000
                // ms, leaving the success message on screen meanwhile. Other codes only hide the
                // overlay.
                if (code.equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, "发布成功");
                    setResult(Activity.RESULT_OK);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * 提问问题，调用服务器接口。
     */
    private class SubmitQuestionAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... voids) {
            String response = null;
            //发送服务器请求
            try {
                // 点击【提问】
                String detail = "";
                // Builds a comma list in reverse order with a trailing comma. For labels [A, B]:
                // "A," then "B,A,", and the trim below gives "B,A".
                for (int i = 0; i < selectedLabelList.size(); i++) {
                    detail = selectedLabelList.get(i) + "," + detail;
                }

                // Drops the trailing comma. When no labels are selected, detail stays empty.
                if (detail.length() > 0) {
                    detail = detail.substring(0, detail.length() - 1);
                }
                Map<String, String> mapContent = new HashMap<>();
                mapContent.put("detail", detail);
                // The statistics event carries the same label string that is sent with the
                // question.
                StatServiceUtil.statService(AppApplication.app, "msdQA_Q_release_click", "提问-发布问题点击", mapContent);


                // Sends the title, the body HTML, the label string and the device's Android ID.
                response = DorvebexSearchApi.submitQuestion(mEtTitle.getText().toString(),
                        "" + mEditor.getHtml(), "" + detail, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            mProgress.setVisibility(View.GONE);
            //请求异常
            if (mException != null) {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                response = new String(response.getBytes("UTF-8"), "UTF-8");
                JSONObject result_json = new JSONObject(response);
                String code = result_json.optString("code");
                if (code.equals("200")) {
                    SnackbarUtil.showSingletonShort(mContext, "发布成功");
                    setResult(Activity.RESULT_OK);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * Number of uploads of each kind still in flight. Task constructors increment them on the main
     * thread, and onPostExecute decrements them; the overlay is hidden when that kind's count
     * returns to 0.
     */
    private int uploadImgNum = 0;
    private int uploadVideoNum = 0;

    /**
     * Re-encodes a video at half its bitrate into a new file under the cache directory, then
     * uploads the result. The overlay shown here stays up until the upload finishes or a step
     * fails.
     */
    private void executeScaleVideo(final String videoPath) {
        // The "movie" folder in the app cache holds the re-encoded outputs; mkdirs has no effect
        // if the folder already exists.
        final File movie = new File(getCacheDir(), "movie");
        movie.mkdirs();
        mProgress.setVisibility(View.VISIBLE);
        int i = 0;
        File tempFile = new File(movie, "scale_video.mp4");
        try {
            // createNewFile returns false when the name is taken, so a numeric suffix is tried
            // next. If scale_video.mp4 and scale_video1.mp4 both exist, the output becomes
            // scale_video2.mp4.
            while (!tempFile.createNewFile()) {
                i++;
                tempFile = new File(movie, "scale_video" + i + ".mp4");
            }
        } catch (IOException e) {
            mProgress.setVisibility(View.GONE);
            SnackbarUtil.showSingletonShort(mContext, e.toString());
            return;
        }
        final String finalFileName = tempFile.getAbsolutePath();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(videoPath);
                    // parseInt throws if a metadata value is missing. The catch below then hides
                    // the overlay and shows the error.
                    int originWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int originHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));


                    int bitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

                    L.e("originWidth=" + originWidth + " originHeight==" + originHeight + " bitrate==" + bitrate);


                    // The target is half the source bitrate; for example, 8,000,000 bps becomes
                    // 4,000,000 bps.
                    int bit = bitrate / 2;
                    // Runs on this worker thread and returns once the output file has been written
                    // or has thrown.
                    VideoProcessor.processor(mContext)
                            .input(videoPath)
                            .bitrate(bit)
                            .output(finalFileName)
                            .process();
                } catch (Exception e) {
                    // View changes and snackbars are posted to the main thread.
                    runOnUiThread(() -> {
                        mProgress.setVisibility(View.GONE);
                        SnackbarUtil.showSingletonShort(mContext, e.toString());
                    });
                    e.printStackTrace();
                    return;
                }
                // The upload task is created and executed on the main thread.
                runOnUiThread(() -> {
                    // AsyncTask.execute must be called on the main thread, which is why the upload
                    // is started inside runOnUiThread.
                    mQuestionUploadVideosAsyncTask = new QuestionUploadVideosAsyncTask(finalFileName);
                    mQuestionUploadVideosAsyncTask.execute();
                });
            }
        }).start();

    }

    /**
     * 上传视频，调用服务器接口。
     */
    private class QuestionUploadVideosAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Path of the re-encoded video file, passed in by executeScaleVideo.
         */
        private Exception mException;
        private String photos;

        public QuestionUploadVideosAsyncTask(String photos) {
            this.photos = photos;
            // Counted when the task is created, so the overlay stays up until this upload's
            // onPostExecute runs.
            uploadVideoNum++;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... voids) {
            String response = null;
            //发送服务器请求
            try {

                response = DorvebexSearchApi.questionUploadVideos(photos);
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The count drops before the error check, so a failed upload also lets the overlay
            // hide.
            uploadVideoNum--;
            if (uploadVideoNum == 0) {
                mProgress.setVisibility(View.GONE);
            }
            //请求异常
            if (mException != null) {

                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                response = new String(response.getBytes("UTF-8"), "UTF-8");
                JSONObject result_json = new JSONObject(response);
                String code = result_json.optString("code");
                if (code.equals("200")) {
                    JSONObject data = result_json.optJSONObject("data");
                    // Inserts a video frame built from the returned thumbnail and video paths,
                    // each joined to the base URL with "/". For example, a video_thumb of "t.jpg"
                    // becomes base + "/t.jpg".
                    mEditor.insertVideoFrame(DorvebexSearchApi.URL_DEBUG_API_AUTH + "/" + data.getString("video_thumb"), DorvebexSearchApi.URL_DEBUG_API_AUTH + "/" + data.getString("video_path"), "video");
                } else {
                    // For a non-200 code, the server's "info" text is shown instead.
                    SnackbarUtil.showSingletonShort(mContext, result_json.optString("info"));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }

    /**
     * Cancels every task still held, so their onPostExecute never touches views after destruction,
     * and closes the source dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQuestionUploadVideosAsyncTask != null) {
            mQuestionUploadVideosAsyncTask.cancel(true);
        }
        if (mQuestionUploadImgsAsyncTask != null) {
            mQuestionUploadImgsAsyncTask.cancel(true);
        }
        if (mSubmitQuestionAsyncTask != null) {
            mSubmitQuestionAsyncTask.cancel(true);
        }
        if (mSubmitAnswerAsyncTask != null) {
            mSubmitAnswerAsyncTask.cancel(true);
        }
        if (mQuestionLabelsAsyncTask != null) {
            mQuestionLabelsAsyncTask.cancel(true);
        }

        if (mDialogSelectImgSource != null) {
            mDialogSelectImgSource.cancel();
        }
        // The editor is torn down last, after the tasks that read from it or write into it have
        // been cancelled.
        if (mEditor != null) {
            mEditor.destroy();
        }
    }


    /**
     * 提交图片，调用服务器接口。
     */
    private class QuestionUploadImgsAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Filled when the upload throws; onPostExecute then shows it as a network snackbar.
         */
        private Exception mException;
        private String photos;

        public QuestionUploadImgsAsyncTask(String photos) {
            this.photos = photos;
            uploadImgNum++;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... photos) {
            // The varargs are unused: execute() is called without arguments, and the path comes
            // from the constructor.
            String response = null;
            //发送服务器请求
            try {

                response = DorvebexSearchApi.questionUploadImgs(this.photos);
            } catch (Exception e) {
                this.mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Same counting rule as video uploads; the overlay hides once the last pending image
            // upload finishes.
            uploadImgNum--;
            if (uploadImgNum == 0) {
                mProgress.setVisibility(View.GONE);
            }

            //请求异常
            if (mException != null) {

                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
                return;
            }
            try {
                response = new String(response.getBytes("UTF-8"), "UTF-8");
                JSONObject result_json = new JSONObject(response);
                String code = result_json.optString("code");
                if (code.equals("200")) {
                    JSONObject data = result_json.optJSONObject("data");
                    // The returned img_path is joined to the base URL with "/" and inserted as an
                    // image with the alt text "图片".
                    mEditor.insertImage(DorvebexSearchApi.URL_DEBUG_API_AUTH + "/" + data.getString("img_path"), "图片");
                } else {
                    SnackbarUtil.showSingletonShort(mContext, result_json.optString("info"));
                }
            } catch (Exception e) {
                SnackbarUtil.showSingletonShort(mContext, e.getMessage());
            }
        }
    }


}
