// Replacement for the swipe-to-delete list adapter: wraps an adapter; a row swiped sideways shows
// an undo row, and its delete is committed through DeleteItemCallback.deleteItem(position) unless undone.
package com.haarman.listviewanimations.itemmanipulation.contextualundo;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Holds at most one pending row. A swipe wider than a third of the list's width marks it, and the
 * row is drawn from the undo layout as one extra view type. The callback deletes it after three
 * seconds, when the list starts scrolling, or when another row is dismissed. The undo button
 * clears it without deleting. setAbsListView and setDeleteItemCallback must come before any swipe,
 * since dismiss and commit use both.
 */
public class ContextualUndoAdapter extends BaseAdapter {
    public interface DeleteItemCallback {
        void deleteItem(int position);
    }

    private final BaseAdapter adapter;
    private final int undoLayout, undoButton, rowHeight;
    private DeleteItemCallback listener;
    private AbsListView list;
    private int pending = -1, downPos = -1;
    private float downX;
    private final Runnable timeout = new Runnable() {
        public void run() {
            commit();
        }
    };

    /** undoText is the undo row's text view; it keeps the layout's text. */
    public ContextualUndoAdapter(BaseAdapter adapter, int undoLayout, int undoButton, int undoText, int rowHeight) {
        this.adapter = adapter;
        this.undoLayout = undoLayout;
        this.undoButton = undoButton;
        this.rowHeight = rowHeight;
    }

    public void setDeleteItemCallback(DeleteItemCallback listener) {
        this.listener = listener;
    }

    /** Listens on the list for sideways swipes and commits a pending delete when it scrolls. */
    public void setAbsListView(AbsListView list) {
        this.list = list;
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = e.getX();
                    downPos = list.pointToPosition((int) downX, (int) e.getY());
                } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                        && downPos >= 0 && downPos != pending && Math.abs(e.getX() - downX) > v.getWidth() / 3) {
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                    int p = downPos;
                    downPos = -1;
                    dismiss(p);
                    return true;
                }
                return false;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state != SCROLL_STATE_IDLE) commit();
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /**
     * Shows the undo row at position, after committing the one pending. The listener may have
     * put a new adapter on the list for the committed delete: the dismissal then goes to it.
     */
    public void dismiss(int position) {
        if (pending >= 0 && pending < position) position--;
        commit();
        if (list.getAdapter() != this) {
            ((ContextualUndoAdapter) list.getAdapter()).dismiss(position);
            return;
        }
        pending = position;
        adapter.notifyDataSetChanged();
        list.postDelayed(timeout, 3000);
    }

    private void commit() {
        list.removeCallbacks(timeout);
        if (pending < 0) return;
        int p = pending;
        pending = -1;
        listener.deleteItem(p);
        adapter.notifyDataSetChanged();
    }

    public int getCount() {
        return adapter.getCount();
    }

    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    public int getItemViewType(int position) {
        return position == pending ? adapter.getViewTypeCount() : adapter.getItemViewType(position);
    }

    public boolean isEnabled(int position) {
        return position != pending && adapter.isEnabled(position);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != pending) return adapter.getView(position, convertView, parent);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(undoLayout, parent, false);
            convertView.setMinimumHeight(rowHeight);
            convertView.findViewById(undoButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    list.removeCallbacks(timeout);
                    pending = -1;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
}
