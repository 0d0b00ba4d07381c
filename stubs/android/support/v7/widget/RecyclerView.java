// Stand-in for the support library's RecyclerView (served only as AAR archives), on ListView,
// which recycles item views and scrolls. Its item touch listener sees every touch event on the
// list, and takes the rest of a gesture once it intercepts one. A full refresh rebinds recycled
// item views in place, dropping their running animation as the real detach and attach would.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;

    private OnItemTouchListener touchListener;
    private boolean intercepted;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // A ListView measures its items itself.
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // A ListView is always the vertical list of a LinearLayoutManager.
    }

    /** The list holds one item touch listener: adding one replaces the last, and null detaches it. */
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListener = listener;
        intercepted = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        boolean handled;
        if (touchListener != null && intercepted) {
            touchListener.onTouchEvent(this, e);
            handled = true;
        } else if (touchListener != null && touchListener.onInterceptTouchEvent(this, e)) {
            intercepted = true;
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(e);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) intercepted = false;
        return handled;
    }

    /** The topmost item view under the point, or null. */
    public View findChildViewUnder(float x, float y) {
        for (int index = getChildCount() - 1; index >= 0; index--) {
            View child = getChildAt(index);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** The adapter position of an item view, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        return child == null ? NO_POSITION : getPositionForView(child);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    /**
     * Binds holders to the list's item views. The list learns of a change of the item count only
     * from a notification. An item view that comes on screen, new or recycled, is reported through
     * onViewAttachedToWindow.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private int count = NO_POSITION;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onViewAttachedToWindow(VH holder) {
        }

        @Override
        public void notifyDataSetChanged() {
            count = getItemCount();
            super.notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            if (count == NO_POSITION) count = getItemCount();
            return count;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final View getView(int position, View convertView, ViewGroup parent) {
            final VH holder;
            if (convertView == null) {
                holder = onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
                holder.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Adapter.this.onViewAttachedToWindow(holder);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            } else {
                holder = (VH) convertView.getTag();
            }
            holder.position = position;
            onBindViewHolder(holder, position);
            // A recycled view is put back without being attached again. Its running animation is
            // dropped first, as taking a view off the window does.
            if (convertView != null) {
                holder.itemView.clearAnimation();
                onViewAttachedToWindow(holder);
            }
            return holder.itemView;
        }
    }
}
