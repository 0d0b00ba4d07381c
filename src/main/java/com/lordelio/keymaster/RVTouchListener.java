/*
 * Turns touches on a RecyclerView into gestures through a GestureDetector. A double tap enters
 * edit mode, which turns on swiping in the shared RVItemTouchCallback, refreshes the options menu
 * and starts the RVAdapter shake. A long press on a card goes to the show callback or the update
 * callback, depending on menuEdit. The context must be an AppCompatActivity holding a fragment
 * tagged "listData".
 */
package com.lordelio.keymaster;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class RVTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "RVTouchListener";

    private RecyclerView rv;
    private Context context;
    private GestureDetector gestureDetector;
    private RVItemTouchCallback itemTouchCallback;

    private boolean menuEdit;

    interface RVLongPressCallback {
        void onLongPressToShow(View childView, int position);
        void onLongPressToUpdate(View childView, int position);
    }

    RVTouchListener(final RecyclerView recyclerView, RVItemTouchCallback callback, final RVLongPressCallback longPressCallback) {

        // this is a view group
        rv = recyclerView;
        context = rv.getContext();
        itemTouchCallback = callback;

        // The listener starts outside edit mode, which matches RVItemTouchCallback starting with
        // swipe disabled.
        menuEdit = false;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // A double tap only enters edit mode. Leaving it needs an outside call to
                // disableEdit.
                if (menuEdit) {
                    // if is already on EDIT mode, nothing should happened due to double click event.
                    return false;
                } else {

                    // confirm the "listData" fragment is visible
                    if (((AppCompatActivity) context).
                            getSupportFragmentManager().
                            findFragmentByTag("listData").isVisible()) {
                        // put the fragment into EDIT mode

                        enableEdit();
                        MyFunctions.vibrate(context);
                    }
                }
                // Returning true here also makes onInterceptTouchEvent return true, so the double
                // tap is taken from the child views.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // confirm the "listData" fragment is visible
                if (((AppCompatActivity) context).
                        getSupportFragmentManager().
                        findFragmentByTag("listData").isVisible()) {

                    // childView is null when the press lands between cards. The callbacks then get
                    // nothing.
                    final View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    final int position = recyclerView.getChildAdapterPosition(childView);

                    if (childView != null && longPressCallback != null) {
                        // One long press has two meanings: in edit mode it asks to update the
                        // item, otherwise it asks to show it.
                        if (menuEdit) {
                            longPressCallback.onLongPressToUpdate(childView, position);
                        } else {
                            longPressCallback.onLongPressToShow(childView, position);
                        }
                    }
                }
            }
        });
    }

    private void shakeCards(boolean shake) {

        // The adapter is cast to RVAdapter, so this listener only works with that adapter type.
        RVAdapter adapter = (RVAdapter) rv.getAdapter();
        if (adapter != null) {
            adapter.shakeEffect = shake;
            // This rebinds every card so the new shakeEffect value is picked up as views are
            // attached again.
            adapter.notifyDataSetChanged();
        }
    }

    void disableEdit() {

        menuEdit = false;
        // Swiping is turned off together with menuEdit so that items can only be dismissed in edit
        // mode.
        itemTouchCallback.disableSwipe();

        // refreshing menu option
        ((Activity) context).invalidateOptionsMenu();
        shakeCards(false);
    }

    void enableEdit() {

        menuEdit = true;
        itemTouchCallback.enableSwipe();

        // refreshing menu option
        ((Activity) context).invalidateOptionsMenu();
        shakeCards(true);
    }

    boolean getMenuEdit() {

        return menuEdit;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Events after an interception come here, so the detector still sees whole gestures.
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
