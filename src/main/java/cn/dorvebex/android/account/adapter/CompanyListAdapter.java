package cn.dorvebex.android.account.adapter;

import android.content.Context;

import cn.dorvebex.android.account.model.Company;

import java.util.ArrayList;

/**
 * 认证选择列表的适配器，与资料编辑的列表相同
 */
public class CompanyListAdapter extends UserInfoCompanyAdapter {

    /**
     * Adds no behavior: each row shows the Company name through the parent's nameOf and
     * NameListAdapter's row view.
     */
    public CompanyListAdapter(Context context, ArrayList<Company> dataList) {
        super(context, dataList);
    }
}
