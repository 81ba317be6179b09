/*
 * Header helpers for fragments: each looks up the shared header views inside the view passed in,
 * usually the fragment's inflated root, and does nothing when the id is absent.
 */
package cn.dorvebex.search.base;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dorvebex.search.R;

public abstract class BaseFragment extends Fragment {
    /**
     * 设置标题
     *
     */
    protected void setHeaderTitle(View view, String title) {
        TextView tvTitle = (TextView)view.findViewById(R.id.app_header_title);
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * 设置标题
     *
     */
    protected void setHeaderTitle(View view, int stringId) {
        TextView tvTitle = (TextView)view.findViewById(R.id.app_header_title);
        if (tvTitle != null)
            tvTitle.setText(stringId);
    }

    /**
     * 设置返回按钮
     *
     */
    protected void setHeaderBack(View view) {
        View viewBack = view.findViewById(R.id.app_header_left);
        if (viewBack != null) {
            viewBack.setVisibility(View.VISIBLE);
            viewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 99 is set on the host activity, which then closes; getActivity()
                    // must be non-null here, so the click has to arrive while the fragment is
                    // attached.
                    getActivity().setResult(99);
                    getActivity().finish();
                }
            });
        }
    }
}
