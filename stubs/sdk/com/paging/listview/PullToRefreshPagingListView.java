// Replacement for PullToRefreshPagingListView (com.paging.listview): the paging list as the app uses it;
// the app calls none of its pull-to-refresh members, so it adds none.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshPagingListView extends PagingListView {
    public PullToRefreshPagingListView(Context context) {
        super(context);
    }

    public PullToRefreshPagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
