/*
 * Shows one of two intro pages, picked by a code string, and reports a tap on either the skip text
 * or the open button to its host through OpenYSOnClickInterface. newInstance stores the code and
 * the callback, and onCreateView restores any that were lost when the fragment was recreated. It
 * then inflates the layout, and initView toggles the two page blocks and wires both buttons to the
 * same callback.
 */
package cn.dorvebex.search.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseFragment;

public class IntroductionFragment extends BaseFragment {
    /**
     * Page selector: "one" shows the first layout block, and any other value, including null,
     * shows the second.
     */
    private String code;
    private OpenYSOnClickInterface openYSOnClickInterface;

    //获取实例方法
    public static IntroductionFragment newInstance(String code, OpenYSOnClickInterface openYSOnClickInterface) {
        IntroductionFragment introductionFragment = new IntroductionFragment();
        // The code is also kept in fragment arguments so that a recreated fragment can restore it;
        // the callback is kept only in a field and is taken from the host activity when recreated.
        Bundle args = new Bundle();
        args.putString("code", code);
        introductionFragment.setArguments(args);
        introductionFragment.code = code;
        introductionFragment.openYSOnClickInterface = openYSOnClickInterface;
        return introductionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system recreates the fragment the fields start as null, so the code comes back
        // from the arguments saved in newInstance.
        if (code == null && getArguments() != null) {
            code = getArguments().getString("code");
        }
        // If the host activity implements the callback it is reused; otherwise the field stays
        // null and both buttons do nothing.
        if (openYSOnClickInterface == null && getActivity() instanceof OpenYSOnClickInterface) {
            openYSOnClickInterface = (OpenYSOnClickInterface) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView textView = view.findViewById(R.id.text_skip);
        Button mOpen = view.findViewById(R.id.btn_open);
        View mOne = view.findViewById(R.id.rl_one);
        View mTwo = view.findViewById(R.id.rl_two);

        // Any code other than "one" shows the second page.
        if ("one".equals(code)) {
            mOne.setVisibility(View.VISIBLE);
            mTwo.setVisibility(View.GONE);
        } else {
            mOne.setVisibility(View.GONE);
            mTwo.setVisibility(View.VISIBLE);
        }
        //跳过与立即体验按钮均进入应用
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check matters because a recreated fragment whose host does not
                // implement the interface has no callback.
                if (openYSOnClickInterface != null) {
                    openYSOnClickInterface.openYiSouClick();
                }
            }
        });
        mOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openYSOnClickInterface != null) {
                    openYSOnClickInterface.openYiSouClick();
                }
            }
        });
    }

    //使用接口回调方法，通知宿主
    public interface OpenYSOnClickInterface {
        /**
         * Called on the host when the user leaves the intro, from either of the two buttons.
         */
        void openYiSouClick();
    }
}
