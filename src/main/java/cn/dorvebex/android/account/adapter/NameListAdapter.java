/*
 * Base list adapter that shows each element of an ArrayList as one text row. Subclasses only
 * supply the text through nameOf. getView fetches the element with getItem and labels the row with
 * nameOf. The list reference is shared with the caller and can be swapped with setDataList.
 */
package cn.dorvebex.android.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 列表适配器：每行显示一项的名称
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * Not final, because setDataList replaces it; it may be null, which getCount treats as an
     * empty list.
     */
    private ArrayList<T> mDataList;

    NameListAdapter(Context context, ArrayList<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /** 该项的名称 */
    abstract String nameOf(T item);

    /**
     * Only swaps the reference; the attached list view redraws once the caller calls
     * notifyDataSetChanged.
     */
    public void setDataList(ArrayList<T> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount there is no null check here; it relies on being asked only for positions
        // below getCount, which is 0 for a null list.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this system row layout is a TextView, which is why the cast below holds;
            // a recycled convertView is reused as is.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(nameOf(getItem(position)));
        return convertView;
    }
}
