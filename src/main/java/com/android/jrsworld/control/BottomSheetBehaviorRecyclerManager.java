/*
 * Collects the RecyclerViews of a sheet and, on create, hands them to the behaviour and puts a
 * touch listener on each. A finger going down on a list makes that list the only one with nested
 * scrolling. The behaviour's layout is then re-run so the sheet drags with that list.
 */
package com.android.jrsworld.control;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a bottom sheet follow whichever of its lists the user touches: that list keeps nested
 * scrolling, the others stop, and a layout pass of the behaviour takes it up.
 */
public class BottomSheetBehaviorRecyclerManager<V extends View> {
    private final CoordinatorLayout mParent;
    private final BottomSheetBehavior<V> mBehavior;
    private final V mSheet;
    /**
     * Shared with the behaviour by reference, and lists added after create get no listener.
     */
    private final List<View> mScrollingViews = new ArrayList<>();

    public BottomSheetBehaviorRecyclerManager(CoordinatorLayout parent, BottomSheetBehavior<V> behavior, V sheet) {
        mParent = parent;
        mBehavior = behavior;
        mSheet = sheet;
    }

    public void addControl(RecyclerView recyclerView) {
        mScrollingViews.add(recyclerView);
    }

    /**
     * Call this once, after every addControl; each further call adds another listener to every
     * list.
     */
    public void create() {
        mBehavior.setNestedScrollingChildRefList(mScrollingViews);
        for (final View view : mScrollingViews) {
            // Sees each touch before the list's rows do; returning false leaves the rows their taps.
            ((RecyclerView) view).addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView v, MotionEvent event) {
                    // Only the down event switches lists, so a gesture keeps its list until the
                    // next down.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        for (View other : mScrollingViews) {
                            other.setNestedScrollingEnabled(other == v);
                        }
                        // Without this layout pass the behaviour would keep following the list it
                        // took up before.
                        mBehavior.onLayoutChild(mParent, mSheet, mParent.getLayoutDirection());
                    }
                    return false;
                }
            });
        }
    }
}
