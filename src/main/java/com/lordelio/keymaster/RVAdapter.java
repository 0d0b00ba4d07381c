/*
 * Binds cards from two parallel lists indexed by the same position: the title comes from dataSubs,
 * and the last-updated time and star icon come from dataSet. The shakeEffect flag is set from
 * outside, as RVTouchListener does when edit mode starts or ends. Each card view attached while
 * the flag is true plays the shake animation.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class RVAdapter extends RecyclerView.Adapter<RVAdapter.DataViewHolder> {

    private static final String TAG = "RVAdapter";
    /**
     * This is read only in onViewAttachedToWindow, so a change shows on views as they are
     * attached, not on views already on screen.
     */
    boolean shakeEffect = false;
    /**
     * This holds decrypted titles. The entry at index i must describe the same item as dataSet at
     * index i.
     */
    private List<DataSub> dataSubs;
    private List<Data> dataSet;

    // constructor
    RVAdapter(List<DataSub> dataSubs, List<Data> dataSet) {

        this.dataSubs = dataSubs;
        this.dataSet = dataSet;
    }

    @Override
    public int getItemCount() {

        // The count comes from dataSet alone, so dataSubs needs at least this many entries or
        // onBindViewHolder fails on get(position).
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, final int position) {
        // NOT TO DECLARE CLICK LISTENERS HERE! It's bad for performance.
        // 不要宣告OnClickListener在這裡，這會打亂效能

        // holder is an instance of the ViewHolder,position is the position of the Item(card) in the RecyclerView.
        holder.titleView.setText(dataSubs.get(position).decryptedTitleText);
        MyFunctions.setTimeOnTextView(holder.timeView, dataSet.get(position).lastUpdated, R.string.time_lastUpdated);  // getting data using the dataSet variable directly

        // Uses the same star mapping as MyFunctions.toggleFavStar: favStar true gives
        // ic_action_star_10, false gives ic_action_star_0.
        int imageID = dataSet.get(position).favStar
                ? R.drawable.ic_action_star_10
                : R.drawable.ic_action_star_0;

        // put in the fav icon
        holder.favIcon.setImageDrawable(holder.favIcon.getContext().getDrawable(imageID));
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the card itself. The parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.carditem_listdata, parent, false);
        return new DataViewHolder(v);
    }

    // ViewHolder 的內部類別：提供元件屬性，方便存取及讀取
    static class DataViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView titleView;
        TextView timeView;
        ImageView favIcon;

        // constructor
        DataViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            titleView = view.findViewById(R.id.card_title);
            timeView = view.findViewById(R.id.card_timestamp);
            favIcon = view.findViewById(R.id.card_fav);

            // NOT TO DO ABOUT CLICKLISTENER HERE! It's bad for performance.
            // 不要宣告OnClickListener在這裡，這會打亂效能
        }
    }

    @Override
    public void onViewAttachedToWindow(DataViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (shakeEffect) {
            Context context = holder.itemView.getContext();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            holder.itemView.startAnimation(shake);
        }
    }
}
