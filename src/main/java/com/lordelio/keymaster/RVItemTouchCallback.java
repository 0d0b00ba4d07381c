package com.lordelio.keymaster;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe-to-dismiss only, with drag off. Swiping starts disabled and is switched by edit mode in
 * RVTouchListener.
 */
class RVItemTouchCallback extends ItemTouchHelper.Callback {

    private RVItemUpdater mRVItemUpdater;
    private boolean mIsSwipeEnabled;

    public RVItemTouchCallback(RVItemUpdater rvItemUpdater) {
        mRVItemUpdater = rvItemUpdater;
        mIsSwipeEnabled = false;
    }
    public void disableSwipe() {mIsSwipeEnabled =false;}
    public void enableSwipe() {
        mIsSwipeEnabled =true;
    }

    @Override
    public boolean isLongPressDragEnabled() {

        // drag is not used
        return false;
    }



    @Override
    public boolean isItemViewSwipeEnabled() {

        return mIsSwipeEnabled;
    }

    // This method is used to set the movement method.
    // Only swiping toward the end side is enabled, both in the idle and the swipe state.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // END means right in left-to-right layouts and left in right-to-left ones.
        final int swipeFlags = ItemTouchHelper.END;

        return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, swipeFlags) |
                makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);
    }

    // Called when ItemTouchHelper wants to move the dragged item from its old position to the new position
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        return false;
    }

    // Called when the selected item is swiped from the recyclerview
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        // getAdapterPosition returns NO_POSITION (-1) while the item is pending removal or after a
        // full data change. The value is passed on as is.
        mRVItemUpdater.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
