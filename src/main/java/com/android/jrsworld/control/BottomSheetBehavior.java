/*
 * Extends the material bottom sheet so that, of several scrolling lists in one sheet, exactly one
 * keeps nested scrolling and is the one the sheet follows. from finds this behaviour on a child of
 * a CoordinatorLayout, and setNestedScrollingChildRefList picks the list.
 * BottomSheetBehaviorRecyclerManager calls it once, then switches lists on touch.
 */
package com.android.jrsworld.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.List;

/**
 * Material's bottom sheet behaviour for a sheet that holds several scrolling lists. On each layout
 * pass the material behaviour takes up the first nested-scrolling view below the sheet as the one
 * it follows; of the lists handed in here only one keeps nested scrolling, so that is the one.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V>
        implements ICustomBottomSheetBehavior<V> {

    /**
     * The two-argument constructor is the one a layout uses to attach a behaviour by class name.
     */
    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // from throws instead of returning null, so callers need no check. A sheet that carries
        // the plain material behaviour also fails the second test.
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    /**
     * Keeps nested scrolling on the first of the lists that has it, and turns it off on the others.
     */
    @Override
    public void setNestedScrollingChildRefList(List<View> scrollingViewRefList) {
        boolean taken = false;
        for (View view : scrollingViewRefList) {
            // Worked example: lists A (on), B (on), C (off) leave A on and B and C off. With A off
            // and B on, A stays off and B keeps nested scrolling in its place.
            view.setNestedScrollingEnabled(!taken && view.isNestedScrollingEnabled());
            taken |= view.isNestedScrollingEnabled();
        }
    }
}
