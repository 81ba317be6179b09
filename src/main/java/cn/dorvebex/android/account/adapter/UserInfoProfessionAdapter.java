/*
 * Concrete NameListAdapter for Profession items that labels each row with the item's name field;
 * its public constructor lets other packages create it.
 */
package cn.dorvebex.android.account.adapter;

import android.content.Context;

import cn.dorvebex.android.account.model.Profession;

import java.util.ArrayList;

/**
 * 列表适配器：每行显示一项的名称
 */
public class UserInfoProfessionAdapter extends NameListAdapter<Profession> {

    public UserInfoProfessionAdapter(Context context, ArrayList<Profession> dataList) {
        super(context, dataList);
    }

    @Override
    String nameOf(Profession item) {
        // A null element in the list throws here when its row is drawn.
        return item.name;
    }
}
