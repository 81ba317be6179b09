package cn.dorvebex.android.account.adapter;

import android.content.Context;

import cn.dorvebex.android.account.model.Profession;

import java.util.ArrayList;

/**
 * 认证选择列表的适配器，与资料编辑的列表相同
 */
public class ProfessionListAdapter extends UserInfoProfessionAdapter {

    /**
     * Adds no behavior: each row shows the Profession name through the parent's nameOf and
     * NameListAdapter's row view.
     */
    public ProfessionListAdapter(Context context, ArrayList<Profession> dataList) {
        super(context, dataList);
    }
}
