/*
 * Hosts a list of preference sections from one PreferencesBean, shown with
 * PreferencesListSelectedAdapter, and reports which section was tapped. newInstance stores the
 * code, name and callback on the new fragment. onCreateView finds the RecyclerView, and setData
 * must run after it because setData uses that view. The first setData call builds the adapter and
 * touch handling; later calls only pass in the new second_menu list. A row tap comes back through
 * onItemClick, which adds the first_menu key and forwards everything to the callback.
 */
package cn.dorvebex.search.preferences;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseFragment;

public class PreferencesSelectFragment extends BaseFragment implements PreferencesListSelectedAdapter.ItemOnClickInterface {

    public static final String TYPE_PREFERENCES = "preferences";
    public static final String TYPE_TOOLS = "tools";

    private RecyclerView recyclerView;
    private PreferencesBean allPreferencesBean;
    private String code = "";
    private PreferencesListSelectedAdapter preferencesListSelectedAdapter;
    private GestureDetectorCompat detector;
    private String name;

    public static PreferencesSelectFragment newInstance(String code,String name, ItemSelectedOnClickInterface itemSelectedOnClickInterface) {
        PreferencesSelectFragment fragment = new PreferencesSelectFragment();
        fragment.code = code;
        fragment.name = name;
        fragment.itemSelectedOnClickInterface = itemSelectedOnClickInterface;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_preferences, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    /**
     * Also replaces allPreferencesBean, which onItemClick reads, so positions reported by the
     * adapter index into the same second_menu list shown on screen.
     */
    public void setData(PreferencesBean allPreferencesBean) {
        this.allPreferencesBean = allPreferencesBean;
        // The adapter and touch listener are created only once; building them on every call would
        // add another touch listener to the same RecyclerView each time.
        if (preferencesListSelectedAdapter == null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            preferencesListSelectedAdapter = new PreferencesListSelectedAdapter(getActivity(), allPreferencesBean.getSecond_menu());
            recyclerView.setAdapter(preferencesListSelectedAdapter);
            preferencesListSelectedAdapter.setItemOnClickInterface(this);

            // 单击手势监听器
            GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                    }
                    return true;
                }
            };
            // 触摸监听器GestureDetectorCompat(第二个参数需添加的监听)
            detector = new GestureDetectorCompat(recyclerView.getContext(), mGestureListener);
            // Feeds every touch to the gesture detector from both callbacks. Returning false from
            // onInterceptTouchEvent lets the events continue to the rows, so each row's own click
            // listener still fires.
            RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    detector.onTouchEvent(e);
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    detector.onTouchEvent(e);
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };

            // 添加触摸监听器
            recyclerView.addOnItemTouchListener(touchListener);
        } else {
            preferencesListSelectedAdapter.setData(allPreferencesBean.getSecond_menu());
        }
    }

    private ItemSelectedOnClickInterface itemSelectedOnClickInterface;

    @Override
    public void onItemClick(int position) {

        // The position comes from the adapter and indexes the second_menu list last given to it
        // through setData. is_add is the section's current state, and first_key is the same for
        // every section of this bean.
        String key = allPreferencesBean.getSecond_menu().get(position).getKey();
        String name = allPreferencesBean.getSecond_menu().get(position).getName();
        boolean is_add = allPreferencesBean.getSecond_menu().get(position).isIs_add();
        String first_key = allPreferencesBean.getFirst_menu().getKey();
        // The callback passed to newInstance is used without a null check, so it must have been
        // supplied.
        itemSelectedOnClickInterface.onSelectedItemClick(first_key, key, name, is_add);
    }

    public interface ItemSelectedOnClickInterface {
        void onSelectedItemClick(String first_key, String key, String name, boolean is_add);
    }
}
