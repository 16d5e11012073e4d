// Stand-in for the DragSortListView library (com.mobeta.android.dslv), which no registry serves:
// a ListView where a row pressed and let go on another row is dropped there (when reordering is
// enabled) and a row swiped sideways by a third of the list's width is removed, each through its
// listener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean reorderEnabled = true;
    private int downPosition = INVALID_POSITION;
    private float downX;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setReorderEnabled(boolean enabled) {
        reorderEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition((int) event.getX(), (int) event.getY());
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                int from = downPosition;
                downPosition = INVALID_POSITION;
                if (from != INVALID_POSITION) {
                    if (Math.abs(event.getX() - downX) > getWidth() / 3f && removeListener != null) {
                        removeListener.remove(from);
                        return true;
                    }
                    int to = pointToPosition((int) event.getX(), (int) event.getY());
                    if (reorderEnabled && to != INVALID_POSITION && to != from && dropListener != null) {
                        dropListener.drop(from, to);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the checked state of row from to row to, shifting the rows between. */
    public void moveCheckState(int from, int to) {
        ArrayList<Boolean> states = checkStates();
        if (from < 0 || from >= states.size() || to < 0 || to >= states.size()) return;
        states.add(to, states.remove(from));
        applyCheckStates(states);
    }

    /** Drops the checked state of a removed row; the rows after it move up one. */
    public void removeCheckState(int which) {
        ArrayList<Boolean> states = checkStates();
        if (which < 0 || which >= states.size()) return;
        states.remove(which);
        applyCheckStates(states);
    }

    /** The removal itself is done by the caller's adapter; this only ends any touch on the row. */
    public void removeItem(int which) {
        if (downPosition == which) {
            downPosition = INVALID_POSITION;
        }
    }

    private ArrayList<Boolean> checkStates() {
        ArrayList<Boolean> states = new ArrayList<>();
        SparseBooleanArray checked = getCheckedItemPositions();
        int count = getAdapter() == null ? 0 : getAdapter().getCount() + 1;
        for (int i = 0; i < count; i++) {
            states.add(checked != null && checked.get(i));
        }
        return states;
    }

    private void applyCheckStates(ArrayList<Boolean> states) {
        clearChoices();
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i)) setItemChecked(i, true);
        }
    }
}
