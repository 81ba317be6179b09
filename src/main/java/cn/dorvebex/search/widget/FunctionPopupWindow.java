/*
 * Shows a small pop-up menu with report and share actions for a question or answer. updateData
 * stores the content that both actions read when clicked, so it must be called with the current
 * item before the menu is used. Report goes through a confirmation dialog, then an AsyncTask calls
 * the search API in the background and shows the outcome as a snackbar. Share dismisses the menu
 * and opens a ShareDialog aimed at a WeChat mini program page. The pop-up can be shown below an
 * anchor or centered above it.
 */
package cn.dorvebex.search.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.AppApplication;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SnackbarUtil;
import cn.dorvebex.search.common.util.snackbar.SnackbarIconEnum;
import cn.sharesdk.framework.Platform;

import org.json.JSONObject;

public class FunctionPopupWindow {
    private Context mContext;
    private PopupWindow mPopMore;
    private View contentView;
    private String title;
    private Bitmap imgData;
    private String questionId;
    private String answerId;
    //问答页面 1 -- 问题  其他 -- 答案
    private int sub_type;
    /**
     * Last measured size of the menu content, refreshed on each showAsDropTop.
     */
    int popupHeight = 0;
    int popupWidth = 0;
    private Dialog mDialogReportConfirm;
    //分享
    private ShareDialog shareDialog;
    //异步任务举报
    private AccusationAsyncTask mAccusationAsyncTask;

    public FunctionPopupWindow(Context activity) {
        this.mContext = activity;
        // mPopMore is always null at this point in the constructor, so the menu is built once per
        // instance.
        if (mPopMore == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.question_more_layout, null);
            mPopMore = new PopupWindow(contentView);
            mPopMore.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopMore.setBackgroundDrawable(new ColorDrawable(0));
            mPopMore.setFocusable(true);
            //举报
            contentView.findViewById(R.id.my_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                }
            });
            //分享
            TextView shareTv = contentView.findViewById(R.id.text_font);
            shareTv.setVisibility(View.VISIBLE);
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatServiceUtil.statService(AppApplication.app,
                            "msdQA_list_share_click", "问答详情-浏览-分享点击");
                    mPopMore.dismiss();
                    if (shareDialog != null) {
                        shareDialog = null;
                    }
                    ShareBean shareBean = new ShareBean();
                    shareBean.title = title;
                    shareBean.url = mContext.getString(R.string.app_site_url);
                    shareBean.imageData = imgData;
                    shareBean.shareType = Platform.SHARE_WXMINIPROGRAM;
                    shareBean.wxUserName = mContext.getString(R.string.mini_medsearch_user_name);
                    // Sub type 1 targets the question page with only the question id; any other
                    // value targets the answer page with both ids. Example: question 7, answer 9
                    // and type 2 give pages/find/answerDetail/answerDetail?id=7&answer_id=9.
                    shareBean.wxPath = sub_type == 1 ?
                            "pages/find/questionDetail/questionDetail" : "pages/find/answerDetail/answerDetail";
                    shareBean.wxScene = sub_type == 1 ?
                            "id=" + questionId : "id=" + questionId + "&answer_id=" + answerId;
                    shareBean.wxPathScene = shareBean.wxPath + "?" + shareBean.wxScene;
                    // A new dialog is built on each click, so it uses the values current at that
                    // moment.
                    shareDialog = new ShareDialog(mContext, shareBean, shareBean.title, "问答详情-浏览-分享点击");
                    shareDialog.show();
                }
            });
        }
    }

    public void updateData(String title, String questionId, String answerId, int sub_type, Bitmap imgData) {
        this.title = title;
        this.questionId = questionId;
        this.answerId = answerId;
        this.sub_type = sub_type;
        this.imgData = imgData;
    }

    //举报
    private void reportClick() {
        // Confirming closes both the dialog and the menu, cancels any earlier report task still
        // held, and starts a fresh one.
        View.OnClickListener okListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogReportConfirm.dismiss();
                mPopMore.dismiss();
                if (null != mAccusationAsyncTask) {
                    mAccusationAsyncTask.cancel(true);
                }
                mAccusationAsyncTask = new AccusationAsyncTask();
                mAccusationAsyncTask.execute();
            }
        };
        View.OnClickListener cancelListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogReportConfirm.dismiss();
            }
        };
        // A new confirm dialog is created on every report click and stored in the field so the
        // listeners above can dismiss it.
        mDialogReportConfirm = DialogUtil.createConfirmDialog(mContext, "提示",
                "确认要举报当前内容", "", "确定", "取消", okListener, cancelListener);
        mDialogReportConfirm.show();
    }

    public void showAsDropDown(View v){
        mPopMore.showAsDropDown(v,0,0);
    }

    public void showAsDropTop(View originEle){
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        originEle.getLocationOnScreen(location);
        // Centers the menu horizontally over the anchor and places its bottom 20px above the
        // anchor's top. Example: anchor x 100, anchor width 80 and menu width 120 give x = 100 +
        // 40 - 60 = 80.
        mPopMore.showAtLocation(originEle,
                Gravity.NO_GRAVITY,
                (location[0] + originEle.getWidth() / 2) - popupWidth/2,
                location[1] - popupHeight - 20);
    }

    /**
     * Runs the report call off the main thread and delivers the result on it; the outer fields are
     * read when the task runs, not when it was created.
     */
    private class AccusationAsyncTask extends AsyncTask<String, Integer, String> {
        private Exception mException;

        public AccusationAsyncTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The reported id follows the same sub type rule as sharing: question id for 1,
                // answer id otherwise.
                String id_content = sub_type == 1 ? questionId :
                        answerId;
                result = DorvebexSearchApi.accusation(title,
                        id_content, 24, sub_type, DeviceUtil.getAndroidID(mContext));
            } catch (Exception e) {
                // The exception is kept for onPostExecute, which runs on the main thread and can
                // show UI.
                mException = e;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // An exception from the API call shows its message with the network icon; otherwise
            // the response is parsed as JSON.
            if (null == mException) {
                //结果集
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // Only code 200 produces feedback; any other code shows nothing.
                    if (code.equals("200")) {
                        SnackbarUtil.showSingletonShort(mContext,
                                mContext.getResources().getString(R.string.search_results_report_success));
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed shows the parser's exception message.
                    SnackbarUtil.showSingletonShort(mContext, e.getMessage());
                }
            } else {
                SnackbarUtil.showSingletonShort(mContext, mException.getMessage(), SnackbarIconEnum.NET);
            }
        }
    }
}
