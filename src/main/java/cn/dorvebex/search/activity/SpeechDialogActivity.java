/*
 * Bottom-anchored, full-window voice search: a long press on the microphone image starts cloud
 * speech recognition, and the first recognized text opens the search results screen. The first
 * long press shows an explanation dialog, and confirming it records in SharedManager.appConfig
 * that the dialog was seen. The recording permission check goes through
 * SpeechDialogActivityPermissionsDispatcher, which calls back into startSpeechRecognizer,
 * showRationaleForSpeechRecognizer or onSpeechRecognizerDenied. is_speech_listening gates both new
 * long presses and incoming results, so one session yields one search. onDestroy cancels and
 * destroys the recognizer.
 */
package cn.dorvebex.search.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.constant.SharedConst;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SharedManager;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.XunfeiJsonParser;
import cn.dorvebex.search.home.activity.SearchResultsActivity;
import cn.dorvebex.search.widget.CommonDialog;

import com.bumptech.glide.Glide;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;

import permissions.dispatcher.PermissionRequest;

public class SpeechDialogActivity extends AppCompatActivity {
    private final static String TAG = SpeechDialogActivity.class.getName();

    private TextView tv_speech_tip;
    private ImageView iv_speech;
    private SpeechRecognizer mAsr;

    //语法类型---云端。 local
    private static final String mEngineType = "cloud";

    private Dialog mDialogPermission;

    /**
     * Set to 1 only after startListening succeeds. Set back to 0 by the first result, by an error
     * and by resetDialogSpeech.
     */
    private int is_speech_listening = 0;

    /*********百度统计用**********/
    private String detail_from;
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_dialog);
        initView();
    }
    private void initView(){
        tv_speech_tip = (TextView)findViewById(R.id.tv_speech_tip);
        iv_speech = (ImageView) findViewById(R.id.iv_speech);

        findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stretches the window to full size, anchors it to the bottom and adds a slide animation,
        // so the activity looks like a bottom sheet. Tapping rl_bg closes it.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_animation);

        iv_speech.setOnLongClickListener(v -> {
            if ( is_speech_listening == 0 ){
                // The key defaults to "Y", so the explanation appears on each long press until the
                // user confirms it once.
                String result = SharedManager.appConfig.getString(SharedConst.IS_FIRST_SOUND_RECORD_PERMISSION, "Y");
                if ("Y".equals(result)){
                    showPermissionWarningDialog();
                }else{
                    showSpeechRecognizer();
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });

        // The SDK utility is set up with the app id before the recognizer is created; the init
        // result arrives later in mInitListener.
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + getString(R.string.xunfei_appid));
        //创建SpeechRecognizer对象
        mAsr = SpeechRecognizer.createRecognizer(this, mInitListener);

        Intent intent = getIntent();
        // detail_from is only passed on to the statistics events sent with a result.
        detail_from = intent.getStringExtra("detail_from");
    }

    /**
     * 权限申请说明
     */
    private void showPermissionWarningDialog() {
        // Html.fromHtml renders the markup held in the permission string resource.
        Spanned msg = Html.fromHtml(getString(R.string.permission_sound_record));

        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setMessage(msg)
                .setTitle(getString(R.string.permission_title))
                .setSingle(true)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        commonDialog.dismiss();
                        showSpeechRecognizer();

                        // "N" is written only on the positive button, so dismissing the dialog
                        // lets it reappear on the next long press.
                        SharedPreferences.Editor editor = SharedManager.appConfig.edit();
                        editor.putString(SharedConst.IS_FIRST_SOUND_RECORD_PERMISSION, "N");
                        editor.apply();
                    }

                    @Override
                    public void onNegtiveClick() {
                        commonDialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher matches the request code it used itself, then starts recognition or
        // reports the denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        SpeechDialogActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 准备开始语音识别，开启权限监测
     */
    public void showSpeechRecognizer() {
        // Depending on the permission state, this either starts recognition at once, shows the
        // rationale or asks the system for RECORD_AUDIO.
        SpeechDialogActivityPermissionsDispatcher.startSpeechRecognizerWithPermissionCheck(this);
    }

    /**
     * 开始语音识别
     */
    public void startSpeechRecognizer() {
        //开始监听语音
        if (!setParam()) {
            // setParam must run before each startListening; a false result stops here.
            SnackbarUtil.showSingletonShort(this, "请先构建语法");
            return;
        }
        // On a non-success code the UI and is_speech_listening stay unchanged, so another long
        // press can retry.
        int ret = mAsr.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            //发送运行错误提示
            SnackbarUtil.showSingletonShort(this, "识别失败,错误码: " + ret +
                    ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            return;
        }
        tv_speech_tip.setText(R.string.speech_listening);
        Glide.with(SpeechDialogActivity.this).load(R.drawable.speech_listening).into(iv_speech);
        // Disabling the image blocks further long presses while listening. It is enabled again
        // after an empty result or an error.
        iv_speech.setEnabled(false);
        //开始录音
        is_speech_listening = 1;
    }

    //显示权限申请理由
    void showRationaleForSpeechRecognizer(PermissionRequest request) {
        // The dispatcher calls this when the system asks for a rationale; the dialog's confirm
        // button calls request.proceed(), which requests the permission.
        showRationaleDialog(R.string.permission_recording_rationale, request);
    }

    /**
     * Reached both when the system denies the permission and when a rationale request is
     * cancelled.
     */
    public void onSpeechRecognizerDenied() {
        SnackbarUtil.showSingletonShort(this,
                getString(R.string.permission_recording_denied));
    }

    //私有方法，显示窗口
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        View.OnClickListener confirmListener = view -> {
            request.proceed();
            mDialogPermission.dismiss();
        };
        // Kept in the field so onDestroy can cancel a dialog that is still showing.
        mDialogPermission = DialogUtil.createAlertDialog(this,
                getString(messageResId), null, false,
                "确定",
                confirmListener);
        mDialogPermission.show();
    }

    //定义语音识别监听器
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d(TAG, "返回音频数据："+data.length);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Only the first result of a session is used; later callbacks, including the final
            // one, return here once the flag is cleared.
            if ( is_speech_listening == 0 ) {
                return;
            }
            is_speech_listening = 0;
            Glide.with(SpeechDialogActivity.this).load(R.mipmap.speech_recoder).into(iv_speech);
            String text = null;
            if (null != result) {
                Log.d(TAG, "recognizer result：" + result.getResultString());
                // With the fixed "cloud" engine type, the grammar parser branch is taken.
                if ("cloud".equalsIgnoreCase(mEngineType)) {
                    //解析语法
                    text = XunfeiJsonParser.parseGrammarResult(result.getResultString());
                } else {
                    text = XunfeiJsonParser.parseLocalGrammarResult(result.getResultString());
                }
                Log.d(TAG, "recognizer result :" + text );
            } else {
                Log.d(TAG, "recognizer result : null");
            }
            // Empty text covers both a null result and a parse that found nothing.
            if (!TextUtils.isEmpty(text)){
                tv_speech_tip.setText(text);
                final String finalText = text;
                // The recognized text stays visible for 800 ms; then the search opens and this
                // screen finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //语音搜索查阅
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("detail_from", detail_from);
                        params.put("detail", finalText);
                        // Two events are logged with the same detail_from and text parameters.
                        StatServiceUtil.statService(AppApplication.app, "search_speech_view", "搜索-语音搜索查阅", params);
                        StatServiceUtil.statService(AppApplication.app, "menu_speech_click", "功能页-语音搜索点击", params);

                        //跳转指定页面
                        Intent intent = new Intent(SpeechDialogActivity.this, SearchResultsActivity.class);
                        intent.putExtra("keyword", finalText);
                        startActivity(intent);
                        finish();
                    }
                }, 800);
            }else{
                //请再说一次页面查阅
                StatServiceUtil.statService(AppApplication.app, "search_speech_again_view", "搜索-语音搜索再说一次查阅"); // 语音搜索再说一次查阅

                tv_speech_tip.setText(R.string.speech_again);
                // The flag is already 0, so re-enabling the image lets the user long press and
                // speak again.
                iv_speech.setEnabled(true);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            //发送运行异常错误提示
            SnackbarUtil.showSingletonShort(SpeechDialogActivity.this, "onError Code："	+ error.getErrorCode());
            // resetDialogSpeech stops listening and restores the idle text, image, flag and
            // enabled state.
            resetDialogSpeech();
        }
    };

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init only shows the error code.
            if (code != ErrorCode.SUCCESS) {
                //发生初始化错误提示
                SnackbarUtil.showSingletonShort(SpeechDialogActivity.this,
                        "初始化失败,错误码：" + code
                                + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    /**
     * Sets the session parameters: engine type, JSON results, a wav recording saved as asr.wav in
     * the app's external msc directory, and ASR_PTT "0". Returns true only for the cloud engine
     * type.
     */
    public boolean setParam(){
        boolean result = false;
        //设置参数
        //设置语法类型
        mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        //设置返回结果格式
        mAsr.setParameter(SpeechConstant.RESULT_TYPE, "json");

        if ("cloud".equalsIgnoreCase(mEngineType)) {
            //设置上传参数
            mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
            mAsr.setParameter(SpeechConstant.SUBJECT, null);
            result = true;
        } else {
            result = false;
        }
        //设置音频格式，保存路径为外置目录下的msc/asr.wav
        mAsr.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mAsr.setParameter(SpeechConstant.ASR_AUDIO_PATH, getExternalFilesDir("msc").getAbsolutePath() + "/asr.wav");
        mAsr.setParameter(SpeechConstant.ASR_PTT,"0");
        return result;
    }

    private void resetDialogSpeech() {
        if (mAsr != null)
            mAsr.stopListening();
        is_speech_listening = 0;
        tv_speech_tip.setText(R.string.speech_start);
        iv_speech.setEnabled(true);
        Glide.with(SpeechDialogActivity.this).load(R.mipmap.speech_recoder).into(iv_speech);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the dialog and the recognizer here keeps them from outliving the activity;
        // cancel ends any running session before destroy releases the recognizer.
        if (mDialogPermission != null) {
            mDialogPermission.cancel();
            mDialogPermission = null;
        }
        if (mAsr != null) {
            mAsr.cancel();
            mAsr.destroy();
        }
    }

}
