// Stand-in for the PullToRefreshListView library: a ListView whose header row is the refresh indicator; a pull down
// at the top of the list asks its listener for a refresh. Item clicks are reported without the header row.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        /** A refresh is wanted. */
        void onRefresh();
    }

    private final ProgressBar indicator;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
        // The row wraps the indicator, so it has no height while the indicator is hidden.
        FrameLayout header = new FrameLayout(context);
        header.addView(indicator);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        indicator.setVisibility(View.GONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                downY = atTop ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float threshold = 80 * getResources().getDisplayMetrics().density;
                if (downY >= 0 && event.getY() - downY > threshold && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    indicator.setVisibility(View.VISIBLE);
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }
}
