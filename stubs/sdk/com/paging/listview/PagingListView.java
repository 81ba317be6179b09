// Replacement for PagingListView (com.paging.listview): a ListView that asks its Pagingable for more
// items when the last row comes into view, while it has more, showing a loading row meanwhile.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {
    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingable;
    private OnScrollListener userScrollListener;
    private final ProgressBar loadingRow;
    private boolean hasMore;
    private boolean loading;

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingRow = new ProgressBar(context);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (userScrollListener != null) userScrollListener.onScroll(view, first, visible, total);
                if (hasMore && !loading && pagingable != null && total > 0 && first + visible >= total) {
                    loading = true;
                    pagingable.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingable) {
        this.pagingable = pagingable;
    }

    /** The app's listener is told every scroll; the paging keeps its own. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setHasMoreItems(boolean more) {
        hasMore = more;
        removeFooterView(loadingRow);
        if (more) addFooterView(loadingRow, null, false);
    }

    /** Ends a load; the app's own adapter takes the new items, so they are not added here. */
    public void onFinishLoading(boolean more, List<?> newItems) {
        loading = false;
        setHasMoreItems(more);
    }
}
