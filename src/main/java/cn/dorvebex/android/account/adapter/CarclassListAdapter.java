package cn.dorvebex.android.account.adapter;

import android.content.Context;

import cn.dorvebex.android.account.model.Carclass;

import java.util.ArrayList;

/**
 * 认证选择列表的适配器，与资料编辑的列表相同
 */
public class CarclassListAdapter extends UserInfoCarclassAdapter {

    /**
     * Adds no behavior: each row shows the Carclass name through the parent's nameOf and
     * NameListAdapter's row view.
     */
    public CarclassListAdapter(Context context, ArrayList<Carclass> dataList) {
        super(context, dataList);
    }
}
