/*
 * Declares a bottom sheet behavior contract: laying out its child inside a CoordinatorLayout and
 * taking a list of nested scrolling views.
 */
package com.android.jrsworld.control;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.List;

public interface ICustomBottomSheetBehavior<V extends View> {
   boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection);

   void setNestedScrollingChildRefList(List<View> scrollingViewRefList);
}
