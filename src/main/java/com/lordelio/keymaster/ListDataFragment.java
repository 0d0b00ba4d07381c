/*
 * Lists the signed-in user's entries from the Firebase "table" node in a RecyclerView, with titles
 * decrypted by the master password on a background crypto thread. A single-value query fills two
 * index-aligned lists: mDataSubs holds each push key and decrypted title, and mDataSet holds the
 * stored Data. The encrypted titles are then queued for the crypto thread, whose callback writes
 * the titles back, corrects stored sort keys and creates or refreshes the adapter. The host
 * activity must implement RVItemUpdater and NetworkReceiver.NetworkStatus. The delete, favourite,
 * update and sort methods all act on a list position and check the network first, so both lists
 * must stay in step.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ListDataFragment
    extends Fragment {

  // INSTANCE
  private static final String TAG = "ListDataFragment";
  /**
   * The master password is kept in the fragment arguments under "MasterPassword", so onCreate can
   * read it back and it is kept if the framework recreates the fragment.
   */
  public static ListDataFragment newInstance( String MPW ) {

    ListDataFragment fragment = new ListDataFragment();
    Bundle bundle = new Bundle();
    bundle .putString("MasterPassword", MPW);
    fragment.setArguments( bundle );

    return fragment;
  }

  // CALLBACK
  private RVItemUpdater               mRVItemUpdater;
  /**
   * Every database operation in this fragment is gated on this status; when offline, the database
   * is skipped and a toast or a negative callback is used instead.
   */
  private NetworkReceiver.NetworkStatus  mNetwork;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {

      // Both casts sit in one try, so the rethrown exception names both interfaces whichever one
      // the activity lacks.
      mRVItemUpdater = (RVItemUpdater) context;
      mNetwork = (NetworkReceiver.NetworkStatus) context;

    } catch (ClassCastException e) {

      throw new ClassCastException(context.toString() + " must implement [RVItemUpdater]&[NetworkReceiver.NetworkStatus]");
    }

    MyLog.d (TAG, "ListDataFragment:onAttach");
  }

  // LIFECYCLE - ONCREATE
  private RecyclerView                                        mRV;
  private RVAdapter                                           mAdapter;
  private ProgressBar                                         mProgressBar;
  private RVTouchListener                                     mTouchListener;
  private android.support.v7.widget.helper.ItemTouchHelper    mItemTouchHelper;

  /**
   * This main-thread handler is given to the crypto thread; the completion callback below touches
   * views, which Android allows only on the main thread.
   */
  private Handler                                             mUiHandler = new Handler(Looper.getMainLooper());
  /**
   * Created lazily on the first non-empty load and reused by later refreshes; it is quit in
   * onDestroyView.
   */
  private Crypto.CryptoThread                                 mCryptoThread;

  private String                mMPW;
  private FirebaseUser          mUser;
  private Query                 mQuery;
  private DatabaseReference     mDBRef_table;
  private DatabaseReference     mDBRef_safe;

  /**
   * Index i of mDataSubs and index i of mDataSet describe the same entry. Both lists are passed by
   * reference to RVAdapter, ShowFragment and UpdateFragment, so every add, remove or clear must
   * touch both lists together.
   */
  List<DataSub>                 mDataSubs = new ArrayList<>();
  List<Data>                    mDataSet = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super .onCreate(savedInstanceState);

    if ( getArguments() != null ) {
      // Without arguments mMPW stays null and is passed on as-is to the crypto thread and child
      // fragments.
      mMPW = getArguments().getString("MasterPassword");
    }

    setHasOptionsMenu(true);

    MyLog.d (TAG, "ListDataFragment:onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.content_listdata, container, false);

    if (v != null) {

      // A signed-in user is required here, because its uid scopes both the table and safe paths.
      mUser = FirebaseAuth.getInstance().getCurrentUser();
      mDBRef_table = FirebaseDatabase.getInstance().getReference("table").child(mUser.getUid());
      mDBRef_safe = FirebaseDatabase.getInstance().getReference("safe").child(mUser.getUid());
      // Alphabetical order by firstChar is the default; orderByTime swaps this query for one on
      // lastUpdated.
      mQuery = mDBRef_table.orderByChild("firstChar");


      // PROGRESSBAR
      mProgressBar = (ProgressBar) v.findViewById(R.id.list_progress);
      mProgressBar.setVisibility(View.VISIBLE);


      // RECYCLERVIEW
      mRV = (RecyclerView) v.findViewById(R.id.listdata_recycler);
      mRV.setHasFixedSize(true);


      // LINEAR LAYOUT MANAGER
      LinearLayoutManager llm = new LinearLayoutManager(getContext());
      mRV.setLayoutManager(llm);


      // TOUCH HELPER
      RVItemTouchCallback  callback = new RVItemTouchCallback(mRVItemUpdater);
      mItemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
      mTouchListener = new RVTouchListener(mRV, callback, new RVTouchListener.RVLongPressCallback() {
        @Override
        public void onLongPressToShow(View view, int position) {

          MyLog.d(TAG, "onLongPressToShow");
          MyFunctions.vibrate( getContext() );

          // The detail screen is added over content_frame under a unique tag while the list,
          // tagged "listData", is hidden rather than removed, and the back stack entry lets back
          // return to it.
          getActivity().getSupportFragmentManager().beginTransaction()
              .add(R.id.content_frame, ShowFragment.newInstance(mMPW, mDataSubs, mDataSet, position), MyFunctions.generateUniqueTag())
              .hide( getActivity().getSupportFragmentManager().findFragmentByTag("listData") ).addToBackStack("listData").commit();
        }

        @Override
        public void onLongPressToUpdate(View view, int position) {

          MyLog.d(TAG, "onLongPressToUpdate");
          MyFunctions.vibrate( getContext() );
          // Edit mode is turned off before the update screen opens, so the list is no longer in
          // edit mode when it is shown again.
          mTouchListener.disableEdit();

          getActivity().getSupportFragmentManager().beginTransaction()
              .add(R.id.content_frame, UpdateFragment.newInstance(mMPW, mDataSubs, mDataSet, position), MyFunctions.generateUniqueTag())
              .hide( getActivity().getSupportFragmentManager().findFragmentByTag("listData") ).addToBackStack("listData").commit();
        }
      });

      // When offline, no load starts and the list stays empty until onRefresh is called while
      // online.
      if(mNetwork.isOnline()){
        mQuery.addListenerForSingleValueEvent(getInitialDataSetFromDB);
      } else {
        mProgressBar.setVisibility(View.GONE);
      }
    }

    MyLog.d (TAG, "ListDataFragment:onCreateView");
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cleanly shutdown the crypto thread
    if(mCryptoThread != null){
      mCryptoThread.quitSafely();
    }

    MyLog.d (TAG, "ListDataFragment:onDestroyView");
  }

  @Override
  public void onStart() {
    super.onStart();

    // OPTIONS MENU
    getActivity().invalidateOptionsMenu();


    // RECYCLERVIEW TOUCH LISTENER
    mRV.addOnItemTouchListener( mTouchListener );
    // The touch listener and helper are attached in onStart and detached in onStop, so gestures
    // are handled only while the fragment is started.
    mItemTouchHelper.attachToRecyclerView(mRV);


    MyLog.d (TAG, "ListDataFragment:onStart");
  }

  @Override
  public void onStop() {
    super.onStop();

    // RECYCLERVIEW TOUCH LISTENER
    mRV.addOnItemTouchListener(null);
    // Passing null detaches the helper from the RecyclerView it was attached to.
    mItemTouchHelper.attachToRecyclerView(null);


    MyLog.d (TAG, "ListDataFragment:onStop");
  }

  // LIFECYCLE - OPTIONS MENU
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Clearing first stops items from piling up, because this runs again after each
    // invalidateOptionsMenu call. Edit mode in the touch listener decides which of the two menus
    // is shown.
    menu .clear();
    MenuInflater inflater = getActivity().getMenuInflater();

    if(mTouchListener.getMenuEdit()){
      inflater.inflate(R.menu.menu_editdata, menu );

    } else {
      inflater.inflate(R.menu.menu_listdata, menu );
    }

    ((FrameActivity) getActivity()).enableBackArrowIcon(false);
    // The toolbar title is the current user's display name.
    getActivity().setTitle( mUser.getDisplayName() );
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case R.id.menu_about:
        AboutFragment.newInstance().show(getActivity().getSupportFragmentManager(), "about");
        return true;

      case R.id.menu_addData:
        // The add screen covers the list, which stays hidden under the "listData" back stack
        // entry.
        getActivity().getSupportFragmentManager().beginTransaction()
            .add(R.id.content_frame, AddFragment.newInstance(mMPW), "add")
            .hide(ListDataFragment.this).addToBackStack("listData").commit();
        return true;

      case R.id.menu_sortData:
        SortFragment.newInstance().show(getActivity().getSupportFragmentManager(), "sort");
        return true;

      case R.id.menu_editData:
        mTouchListener.enableEdit();
        return true;

      case R.id.menu_refreshData:
        onRefresh();
        return true;

      case R.id.menu_done:
        mTouchListener.disableEdit();
        return true;

      case R.id.menu_profile:
        getActivity().getSupportFragmentManager().beginTransaction()
            .add(R.id.content_frame, ProfileFragment.newInstance(mMPW, mDataSubs.size()), "profile")
            .hide(ListDataFragment.this).addToBackStack("listData").commit();
        return true;

      case R.id.menu_logout:
        // First, pop all the fragments up to the bottom
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Start MainActivity in a new, cleared task
        Intent intent = new Intent( getContext(), MainActivity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Sign-out happens before MainActivity starts, and the flags clear the task so back cannot
        // return to this list.
        FirebaseAuth.getInstance().signOut();
        startActivity( intent );
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  // EVENT CALLBACK - REFRESH
  void onRefresh() {

    if (mNetwork.isOnline()) {

      mProgressBar.setVisibility(View.VISIBLE);
      // Both lists are cleared because onDataChange only appends; without this a refresh would
      // duplicate every entry.
      mDataSubs.clear();
      mDataSet.clear();
      mQuery.addListenerForSingleValueEvent(getInitialDataSetFromDB);

    } else {
      Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
    }
  }

  // EVENT CALLBACK - SORT
  void orderByAlphabet() {

    // Switching the query alone does not reorder the list; the refresh reloads the children in the
    // new query order.
    mQuery = mDBRef_table.orderByChild("firstChar");
    onRefresh();
  }

  void orderByTime() {

    mQuery = mDBRef_table.orderByChild("lastUpdated");
    onRefresh();
  }

  // EVENT CALLBACK - DATABASE
  ValueEventListener getInitialDataSetFromDB = new ValueEventListener() {

    @Override
    public void onDataChange (DataSnapshot dataSnapshot) {

      // Get the children of snapshot as DataSub and Data object
      for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
        // Children arrive in the query's order, and each one adds one DataSub (its push key) and
        // one Data at the same index.
        mDataSubs .add (DataSub.newInstance( postSnapshot.getKey() ));
        mDataSet .add (postSnapshot.getValue(Data.class));

        MyLog.d(TAG, postSnapshot.toString());
      }


      // No data
      if (mDataSet.size() == 0) {
        // Returning here also keeps patch from running, since patch reads index 0.
        mProgressBar.setVisibility(View.GONE);
        return;
      }


      // "WORK TO DO" Queue
      LinkedBlockingQueue<String> mWorkToDo_title = new LinkedBlockingQueue<>();
      for (Data data : mDataSet) {
        mWorkToDo_title .add(data.title);
      }


      // async decrypt title
      if (mCryptoThread == null) {

        MyLog.d(TAG, "mCryptoThread is Null");
        mCryptoThread = new Crypto.CryptoThread(mUiHandler, new Crypto.CryptoThread.Callback() {
          @Override
          public void OnWorkCompleted (ArrayList<String> decryptedData) {

            // save to List and log data
            for (int i = 0; i < mDataSet.size(); i++) {
              mDataSubs .get (i) .decryptedTitleText = decryptedData .get (i);
              MyLog.d(TAG, mDataSubs .get (i) .decryptedTitleText);
            }


            // create or update recyclerview
            patch();

            // The first load creates the adapter; later loads reuse it and only notify it of the
            // change.
            if (mAdapter != null) {

              MyLog.d(TAG, "mAdapter is not Null");
              mAdapter .notifyDataSetChanged();

            } else {

              MyLog.d(TAG, "mAdapter is Null");
              mAdapter = new RVAdapter( mDataSubs, mDataSet );
              mRV.setAdapter( mAdapter );
            }


            // PROGRESSBAR: Hide
            mProgressBar.setVisibility(View.GONE);
          }
        });

        mCryptoThread .start();
        mCryptoThread .prepareToWork();
      }

      // Each load, including the first, queues a DECRYPT job for the whole title queue with the
      // master password.
      mCryptoThread.requestToWork(Crypto.CryptoThread.DECRYPT, mWorkToDo_title, mMPW);
    }

    @Override
    public void onCancelled (DatabaseError databaseError) {

      mProgressBar.setVisibility(View.GONE);
      MyLog.w(TAG, "loadPost:onCancelled", databaseError.toException() );

      // A cancelled read replaces the content frame with an error screen showing the database
      // message.
      ErrorFragment errorFrag = ErrorFragment.newInstance( databaseError.getMessage() );

      getActivity().getSupportFragmentManager().beginTransaction()
          .replace(R.id.content_frame, errorFrag, "error")
          .commit();
    }
  };

  void deleteItem (final int position) {

    // If the user or either reference is null, nothing happens and no message is shown.
    if (mNetwork.isOnline()) {

      if (mUser != null) {
        if (mDBRef_table != null) {
          if (mDBRef_safe != null) {

            // keep the title for logging, the item is removed before the callbacks run
            final String title = mDataSubs.get (position).decryptedTitleText;

            // delete entry in remote DB
            // 1. delete from TABLE
            // 2. delete from SAFE
            mDBRef_table.child( mDataSubs.get (position).pushKeyFromDB ).removeValue()
                .addOnCompleteListener( new OnCompleteListener<Void> () {
                  @Override
                  public void onComplete (Task<Void> task) {

                    if (!task.isSuccessful()) {

                      MyLog.e(TAG, "Failure on deleting table/uid/"+ title);
                    }
                  }
                });

            mDBRef_safe.child( mDataSubs.get (position).pushKeyFromDB ).removeValue()
                .addOnCompleteListener( new OnCompleteListener<Void> () {
                  @Override
                  public void onComplete (Task<Void> task) {

                    if (!task.isSuccessful()) {

                      MyLog.e(TAG, "Failure on deleting cell/uid/"+ title);
                    }
                  }
                });


            // Remove data & item from RecyclerView
            mDataSubs.remove (position);
            mDataSet.remove (position);
            mAdapter.notifyItemRemoved (position);
            mTouchListener.disableEdit();
          }
        }
      }

    } else {
      Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Writes the favStar value the list already holds at position to the database. The callback gets
   * true or false, but only if the fragment under fragmentTag still exists, so a screen that has
   * closed is not called back. When offline it gets false.
   */
  void updateFavStar( final int position, final String fragmentTag, final RVItemUpdater.FavStarUpdatedCallback callback){

    if(mNetwork.isOnline()){
      final boolean value = mDataSet .get (position) .favStar;

      // update favStar on DB
      mDBRef_table.child( mDataSubs.get (position).pushKeyFromDB ).child("favStar").setValue(Boolean.valueOf(value))
          .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete (Task<Void> task) {

              if(task.isSuccessful()){
                if ( ListDataFragment .this.getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null ) {
                  callback .onComplete (true);
                }
                // The local flag and row are refreshed only after the write succeeds.
                mDataSet .get (position) .favStar = value;
                mAdapter .notifyItemChanged (position);

              } else {
                if ( ListDataFragment .this.getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null ) {
                  callback .onComplete (false);
                }
                MyLog.e(TAG, "Failure:toggleFavStar", task.getException());
              }
            }
          });

    } else {
      if ( ListDataFragment .this.getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null ) {
        callback .onComplete (false);
      }
    }
  }

  // EVENT CALLBACK - UPDATE PROGRESS
  void patch() {

    // If the stored firstChar of the first item already matches its decrypted title, do nothing
    if (!mDataSet.get (0) .firstChar .equals ( MyFunctions.getFirstChar (mDataSubs .get (0) .decryptedTitleText) )) {

      // recompute firstChar from the decrypted title
      for (int i = 0; i < mDataSet.size(); i++) {
        // Every entry is rewritten here, not only item 0. The corrected firstChar is also written
        // back to the database, because the alphabetical query sorts on it; these writes are not
        // checked for failure. For example, if item 0 matches, no entry is checked or rewritten,
        // even one that differs.
        mDataSet.get (i).firstChar = MyFunctions.getFirstChar(mDataSubs.get (i).decryptedTitleText);

        // update firstChar on DB
        mDBRef_table
            .child( mDataSubs.get (i).pushKeyFromDB )
            .child("firstChar")
            .setValue(mDataSet.get (i).firstChar);
      }
    }
  }

  /**
   * Stores an edited entry and reports its lastUpdated timestamp to callback. If mapData returns
   * null, nothing is written and callback is never called. Offline or on a cancelled read,
   * callback gets null, again only if the fragment under fragmentTag still exists.
   */
  void update( final int position, DataContent pDataContent, final Data pData, final String fragmentTag, final RVItemUpdater.UpdatedCallback callback){

    if(mNetwork.isOnline()) {
      final String pushKey = mDataSubs.get (position).pushKeyFromDB;
      Map<String, Object> itemToPut = MyFunctions.mapData(pushKey, pDataContent.toMap(), pData.toMap());

      if (itemToPut != null) {

        // update lastUpdated timestamp
        mDBRef_table.child( pushKey ).child("lastUpdated")
            .addListenerForSingleValueEvent( new ValueEventListener() {

              @Override
              public void onDataChange (DataSnapshot datasnapshot) {

                MyLog.d(TAG, "Last Updated TIMESTAMP: "+datasnapshot.toString() );

                long timeStamp = (Long)datasnapshot.getValue();
                if (ListDataFragment.this.  getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
                  callback .onComplete (timeStamp);
                }
                // The timestamp is stored locally and the row redrawn even when the caller's
                // fragment is gone.
                mDataSet .get (position) .lastUpdated = timeStamp;
                mAdapter .notifyItemChanged( position );
              }

              @Override
              public void onCancelled (DatabaseError databaseError) {

                MyLog.w(TAG, "updateLastUpdated:onCancelled", databaseError.toException() );
                if(ListDataFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null){
                  callback .onComplete (null);
                }
              }
            });

        // update entire item on DB
        FirebaseDatabase.getInstance().getReference().updateChildren(itemToPut);
        MyLog.d(TAG, itemToPut.toString());
      }

    } else {
      if (ListDataFragment.this. getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
        callback .onComplete (null);
      }
    }
  }

}
