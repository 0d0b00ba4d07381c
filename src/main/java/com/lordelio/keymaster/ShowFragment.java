/*
 * Shows one stored entry: its title, last-update time, favourite flag and content. The content is
 * either handed in already decrypted, or read once from the Firebase Realtime Database under
 * safe/<uid>/<pushKey> and decrypted on a Crypto.CryptoThread with the master password. The host
 * activity must implement RVItemUpdater and NetworkReceiver.NetworkStatus, and onAttach caches it
 * as both. onCreate reads the newInstance arguments; onCreateView binds the views and starts the
 * load. The star button toggles the favourite through the activity, the edit button swaps in
 * UpdateFragment with the decrypted text, and the menu deletes the entry and returns to the
 * "listData" fragment.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ShowFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ShowFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate; the master password instead
     * uses the literal key "MasterPassword" in both places.
     */
    static final String DATA_SUB = "dataSub";
    static final String DATA = "data";
    static final String POSITION = "position";
    static final String CONTENT = "content";

    private FirebaseUser mUser;
    private String mMPW;
    private DataSub mDataSub;
    private Data mData;
    /**
     * Starts as an empty DataContent and is replaced by the database value when the content is
     * fetched.
     */
    private DataContent mDataContent;
    private Button mOKBtn;
    private Button mEditBtn;
    private ImageView mFavStar;
    /**
     * Created only when the content has to be fetched, so it stays null when decrypted text was
     * passed in; onDestroyView checks for that.
     */
    private Crypto.CryptoThread mCryptoThread;
    /**
     * Null until it is filled from the CONTENT argument or by the decrypt callback; the edit
     * button forwards whatever it holds at that moment.
     */
    private String content_decrypted;
    /**
     * Bound to the main looper so the CryptoThread callback runs where it may touch mContentView
     * and mProgressBar.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Adapter position of this entry in the list, passed to RVItemUpdater for both the favourite
     * toggle and the delete.
     */
    private int mPosition;
    private RVItemUpdater mRVItemUpdater;
    private ProgressBar mProgressBar;
    private NetworkReceiver.NetworkStatus mNetwork;
    private TextView mContentView;


    /**
     * Used when the caller already has the decrypted text; because CONTENT is set, onCreateView
     * shows it without any database read.
     */
    public static ShowFragment newInstance(String MPW, DataSub dataSub, Data data, int adapterPosition, String content) {
        ShowFragment fragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putString("MasterPassword", MPW);
        args.putParcelable(DATA_SUB, dataSub);
        args.putParcelable(DATA, data);
        args.putInt(POSITION, adapterPosition);
        args.putString(CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Picks the entry at adapterPosition from the two parallel lists, so both lists must hold that
     * index or get throws. No CONTENT is stored, so onCreateView fetches and decrypts the content.
     */
    public static ShowFragment newInstance(String MPW, List<DataSub> mDataSub, List<Data> mData, int adapterPosition) {
        ShowFragment fragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putString("MasterPassword", MPW);
        args.putParcelable(DATA_SUB, mDataSub.get(adapterPosition));
        args.putParcelable(DATA, mData.get(adapterPosition));
        args.putInt(POSITION, adapterPosition);
        fragment.setArguments(args);
        return fragment;
    }
    public ShowFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; the first failure is rethrown with a message naming both
            // required interfaces.
            mRVItemUpdater = (RVItemUpdater) context;
            mNetwork = (NetworkReceiver.NetworkStatus) context;
            MyLog.d(TAG, "onAttach");
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement [RVItemUpdater]&[NetworkReceiver.NetworkStatus]");
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFavStar.setOnClickListener(null);
        mOKBtn.setOnClickListener(null);
        mEditBtn.setOnClickListener(null);
        // Stops the decrypt worker, but only if a fetch ever created one.
        if (mCryptoThread != null) mCryptoThread.quitSafely();
        MyLog.d(TAG, "ShowFragment:onDestroyView");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_favStar:
                // The star is flipped before the server call and flipped again in the callback on
                // failure, so after the callback it matches the stored state. When offline,
                // nothing changes.
                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    MyLog.d(TAG, "onClick:show_favStar-" + getTag());
                    MyFunctions.toggleFavStar(mFavStar, mData);
                    // The fragment tag goes along with the position so the updater can tell which
                    // fragment made the request.
                    mRVItemUpdater.updateItemFavStar(mPosition, getTag(), new RVItemUpdater.FavStarUpdatedCallback() {
                        @Override
                        public void onComplete(boolean complete) {
                            MyLog.d(TAG, "onClick:show_favStar:onComplete-" + complete);
                            mProgressBar.setVisibility(View.GONE);
                            if (complete) {
                                Toast.makeText(getContext(), R.string.update_complete, Toast.LENGTH_SHORT).show();
                            } else {
                                MyFunctions.toggleFavStar(mFavStar, mData);
                                Toast.makeText(getContext(), R.string.failToUpdate, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.show_okBtn:
                getActivity().onBackPressed();
                break;
            case R.id.show_editBtn:
                // Adding UpdateFragment and removing this fragment in one back-stack transaction
                // lets Back bring this screen back. Each edit screen gets a freshly generated tag.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame,
                                UpdateFragment.newInstance(mMPW, mDataSub, mData, mPosition, content_decrypted),
                                MyFunctions.generateUniqueTag())
                        .remove(this)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                MyLog.e(TAG, "Illegal ViewID for OnClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null and the options menu is never enabled.
        if (getArguments() != null) {
            mMPW = getArguments().getString("MasterPassword");
            mDataSub = getArguments().getParcelable(DATA_SUB);
            mData = getArguments().getParcelable(DATA);
            mPosition = getArguments().getInt(POSITION);
            mDataContent = new DataContent();
            // Only the first newInstance overload stores CONTENT.
            if (getArguments().getString(CONTENT) != null) {
                content_decrypted = getArguments().getString(CONTENT);
            }
            setHasOptionsMenu(true); // for Toolbar
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_showdata, container, false);
        if (v != null) {
            // Forces onPrepareOptionsMenu to run, so the toolbar shows this screen's menu.
            getActivity().invalidateOptionsMenu();
            mProgressBar = (ProgressBar) v.findViewById(R.id.show_progress);
            TextView mTitleView = (TextView) v.findViewById(R.id.show_title);
            // makes the view scrollable in both direction
            mTitleView.setMovementMethod(new ScrollingMovementMethod());
            mContentView = (TextView) v.findViewById(R.id.show_content);
            // makes the view scrollable in both direction
            mContentView.setMovementMethod(new ScrollingMovementMethod());
            TextView mTimeView = (TextView) v.findViewById(R.id.show_lastUpdate);
            mFavStar = (ImageView) v.findViewById(R.id.show_favStar);
            mOKBtn = (Button) v.findViewById(R.id.show_okBtn);
            mEditBtn = (Button) v.findViewById(R.id.show_editBtn);

            // Initialize
            mUser = FirebaseAuth.getInstance().getCurrentUser();
            // Each user's entries sit under safe/<uid>; the child read below adds the entry's push
            // key.
            DatabaseReference ref = FirebaseDatabase.getInstance()
                    .getReference("safe")
                    .child(mUser.getUid());

            // Only the filled star is set here; a non-favourite keeps the layout's default image.
            if (mData.favStar) mFavStar.setImageDrawable(getContext().getDrawable(R.drawable.ic_action_star_10));
            MyFunctions.setTimeOnTextView(mTimeView, mData.lastUpdated, R.string.time_lastUpdated);

            // SUB_DATA
            mTitleView.setText(mDataSub.decryptedTitleText);

            // DATA_CONTENT
            if (content_decrypted == null) {
                // The content can only be fetched online. Offline there is nothing to show, so the
                // user is told and the screen is popped.
                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // A single-value read: the listener fires once, with the entry's content node,
                    // and is then removed.
                    ref.child(mDataSub.pushKeyFromDB).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            mDataContent = dataSnapshot.getValue(DataContent.class);
                            // getValue returns null when the node is missing; in that case nothing
                            // is decrypted and the content view stays empty.
                            if (mDataContent != null) {
                                MyLog.d(TAG, dataSnapshot.toString());
                                // The callback runs through mUiHandler on the main thread. Index 0
                                // of the result holds the plaintext, which is kept for the edit
                                // button and then shown.
                                mCryptoThread = new Crypto.CryptoThread(mUiHandler, new Crypto.CryptoThread.Callback() {
                                    @Override
                                    public void OnWorkCompleted(ArrayList<String> result) {
                                        content_decrypted = result.get(0);
                                        mContentView.setText(content_decrypted);
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                });
                                // The worker is started and prepared before the DECRYPT request is
                                // queued; the request carries the stored ciphertext and the master
                                // password.
                                mCryptoThread.start();
                                mCryptoThread.prepareToWork();
                                mCryptoThread.requestToWork(Crypto.CryptoThread.DECRYPT, mDataContent.content, mMPW);
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            MyLog.w(TAG, "loadPost:onCancelled", databaseError.toException());
                            // Getting Post failed, log a message
                            mProgressBar.setVisibility(View.GONE);
                            // On a read failure the frame's content is replaced by an
                            // ErrorFragment showing the database message. The transaction is not
                            // put on the back stack.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, ErrorFragment.newInstance(databaseError.getMessage()), "error")
                                    .commit();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                }
            } else {
                // The text was passed in already decrypted, so no network is needed.
                mContentView.setText(content_decrypted);
            }

            MyLog.d(TAG, "getTag-" + getTag());
            // Click listeners
            mFavStar.setOnClickListener(this);
            mOKBtn.setOnClickListener(this);
            mEditBtn.setOnClickListener(this);
        }
        MyLog.d(TAG, "ShowFragment:onCreateView");
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean output;
        switch (item.getItemId()) {
            case R.id.menu_deleteData_show:
                // Deleting removes the item at mPosition through the activity, then pops the whole
                // back stack, then shows the "listData" fragment and removes this one.
                mRVItemUpdater.onItemDismiss(mPosition);
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .show(getActivity().getSupportFragmentManager().findFragmentByTag("listData"))
                        .remove(this)
                        .commit();
                output = true;
                break;
            default:
                // Items not handled here, such as the up arrow, fall through to the default
                // handling.
                output = super.onOptionsItemSelected(item);
        }
        return output;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps items from the previous screen's menu from staying next to this
        // one's.
        menu.clear();
        // Create new menu
        getActivity().getMenuInflater().inflate(R.menu.menu_showdata, menu);
        // Re-activate as up-button
        ((FrameActivity) getActivity()).enableBackArrowIcon(true);
        super.onPrepareOptionsMenu(menu);
    }

}
