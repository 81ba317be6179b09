/*
 * Shows a bottom sheet with a two-cell share grid and a cancel icon, and shares a ShareBean to
 * WeChat friends or Moments through ShareUtil. init turns the parallel icon and name arrays into a
 * list of maps that ShareGridAdapter draws, builds the dialog window, and, when a bean is given,
 * installs a listener that maps grid position to a platform and then dismisses. When sharePath is
 * non-empty the maps stay empty, so cells show no icon or text. setOnItemClickListener replaces
 * the built-in grid listener.
 */
package cn.dorvebex.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvebex.android.share.ShareBean;
import cn.dorvebex.android.share.ShareUtil;
import cn.dorvebex.search.R;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享
 */
public class ShareSimpleDialog {

    private BottomSheetDialog dialog;
    private GridView gridView;
    /**
     * Index i of both arrays is grid position i, and onItemClick maps 0 to friends and 1 to
     * Moments.
     */
    private final int[] image = {R.mipmap.ic_share_weixin, R.mipmap.ic_share_pyq};
    private final String[] name = {"微信", "朋友圈"};

    public ShareSimpleDialog(Context context, ShareBean bean, PlatformActionListener listener) {
        init(context, null, bean, listener);
    }

    public ShareSimpleDialog(Context context, String sharePath, ShareBean bean, PlatformActionListener listener) {
        init(context, sharePath, bean, listener);
    }

    /**
     * Replaces any listener set in init, so a caller's listener must do its own sharing and
     * dismissing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onClickListener) {
        gridView.setOnItemClickListener(onClickListener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void init(Context context, String sharePath, ShareBean shareBean, PlatformActionListener sharePlatformActionListener) {
        // Always holds one map per entry in image, so the grid has two cells.
        ArrayList<HashMap<String, Object>> mDataList = new ArrayList<>();
        for (int i = 0; i < image.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            // A non-empty sharePath leaves each map empty, and the adapter then shows a blank
            // cell.
            if (TextUtils.isEmpty(sharePath)) {
                item.put("ItemImage", image[i]);
                item.put("ItemText", name[i]);
            }
            mDataList.add(item);
        }
        View view = (LayoutInflater.from(context)).inflate(
                R.layout.dialog_share_simple, null);
        gridView = view.findViewById(R.id.gv_share);
        View iv_cancel = view.findViewById(R.id.iv_cancel);
        ShareGridAdapter adapter = new ShareGridAdapter(context, mDataList);
        gridView.setAdapter(adapter);

        dialog = new BottomSheetDialog(context, R.style.dialog_translucent);
        Window window = dialog.getWindow();
        // The inflated view is set directly on the window rather than through the dialog.
        window.setContentView(view);
        WindowManager.LayoutParams wl = window.getAttributes();
        //保证按钮水平居中
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the width is changed, so the height is left at its default.
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
        // 设置弹出的动画
        window.setWindowAnimations(R.style.dialog_bottom_animation);

        iv_cancel.setOnClickListener((View v) -> {
            dialog.dismiss();
        });

        // With a null bean no default listener is set, and taps do nothing unless the caller
        // supplies one.
        if (shareBean != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    if (arg2 == 0) {
                        //分享到微信好友
                        ShareUtil.shareWechat(shareBean, sharePlatformActionListener);
                    } else if (arg2 == 1) {
                        //分享到微信朋友圈
                        ShareUtil.shareWechatMoments(shareBean, sharePlatformActionListener);
                    }

                    // Dismisses after any tap, including positions with no share branch.
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Draws each cell from a map holding an optional "ItemImage" resource id and "ItemText" label.
     */
    class ShareGridAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<HashMap<String, Object>> mDataList;

        ShareGridAdapter(Context context, ArrayList<HashMap<String, Object>> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, and getItemId returns 0, so item-click callbacks
            // never get a real item or id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> item = mDataList.get(position);
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // A new cell view is inflated on every call, and convertView is not reused.
            convertView = mInflater.inflate(R.layout.app_share_grid_item, parent, false);
            ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
            TextView tv_name = convertView.findViewById(R.id.tv_name);

            // Null when the map is empty, in which case the icon is left unset and setText(null)
            // shows empty text.
            Integer imageRes = (Integer) item.get("ItemImage");
            if (imageRes != null) {
                iv_icon.setImageResource(imageRes);
            }
            tv_name.setText((String) item.get("ItemText"));

            return convertView;
        }

    }

}
