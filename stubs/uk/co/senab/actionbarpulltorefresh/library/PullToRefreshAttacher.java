// Replacement for the pull-to-refresh library: pulling a list down from its top starts a refresh,
// shown by a progress bar at the top of the activity until it completes.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshAttacher {
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private final ProgressBar bar;
    private float downY = -1;

    public PullToRefreshAttacher(Activity activity) {
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);
        bar.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content))
                .addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
    }

    /** A downward drag of a third of view's height, begun with view at its top, starts a refresh. */
    public void setRefreshableView(View view, final OnRefreshListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    downY = v.canScrollVertically(-1) ? -1 : e.getY();
                } else if (action == MotionEvent.ACTION_MOVE && downY >= 0 && e.getY() - downY > v.getHeight() / 3) {
                    downY = -1;
                    if (bar.getVisibility() != View.VISIBLE) {
                        setRefreshing(true);
                        listener.onRefreshStarted(v);
                    }
                }
                return false;
            }
        });
    }

    public void setRefreshing(boolean refreshing) {
        bar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /** Ends the refresh. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
