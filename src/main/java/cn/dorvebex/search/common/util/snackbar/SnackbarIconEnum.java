/*
 * Pairs each snackbar icon kind with a drawable resource id, which is fixed at construction and
 * read back through getResIcon.
 */
package cn.dorvebex.search.common.util.snackbar;

import cn.dorvebex.search.R;

/**
 * 提示条图标：INFO 一般提示，NET 网络/服务错误
 */
public enum SnackbarIconEnum {
    INFO(R.drawable.snackbar_icon_info),
    NET(R.drawable.snackbar_icon_net);

    private final int resIcon;

    SnackbarIconEnum(int resIcon) {
        this.resIcon = resIcon;
    }

    public int getResIcon() {
        return resIcon;
    }
}
