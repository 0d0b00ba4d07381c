/*
 * This is the contract by which list gestures remove an item, toggle its star or update its
 * content by adapter position. Results come back through callbacks.
 */
package com.lordelio.keymaster;

interface RVItemUpdater {

    interface UpdatedCallback {
        void onComplete(Long Timestamp);
    }

    interface FavStarUpdatedCallback {
        void onComplete(boolean favStar);
    }

    void onItemDismiss(int position);

    void updateItemFavStar(int position, String key, FavStarUpdatedCallback callback);

    void update(int position, DataContent updatedContent, Data data, String timestamp, UpdatedCallback callback);
}
