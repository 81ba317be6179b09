/*
 * Concrete NameListAdapter for School items that labels each row with the item's name field; its
 * public constructor lets other packages create it.
 */
package cn.dorvebex.android.account.adapter;

import android.content.Context;

import cn.dorvebex.android.account.model.School;

import java.util.ArrayList;

/**
 * 列表适配器：每行显示一项的名称
 */
public class UserInfoSchoolAdapter extends NameListAdapter<School> {

    public UserInfoSchoolAdapter(Context context, ArrayList<School> dataList) {
        super(context, dataList);
    }

    @Override
    String nameOf(School item) {
        // A null element in the list throws here when its row is drawn.
        return item.name;
    }
}
