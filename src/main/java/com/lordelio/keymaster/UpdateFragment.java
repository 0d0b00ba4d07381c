/*
 * Lets the user edit the stored content of one entry: it shows the entry's title, last-update time
 * and star, fills an editable field with the decrypted content, and on update encrypts the edited
 * text and hands it to the host activity to save. The plain content either arrives in the
 * arguments or, when absent, is read once from the database under safe/<uid>/<push key> and
 * decrypted on a worker thread that is given the main-looper handler for its callback.
 * content_decrypted gates the update button, and the two crypto thread fields are what
 * onDestroyView asks to quit. After a successful save the fragment replaces itself with a fresh
 * ShowFragment holding the new text and timestamp.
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
import android.widget.EditText;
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

public class UpdateFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "UpdateFragment";

    private ViewGroup mUpdateView;
    private ProgressBar mProgressBar;
    private EditText mContentView;
    private Button mClearBtn;
    private Button mCancelBtn;
    private Button mUpdateBtn;
    private ImageView mFavStar;
    /**
     * Both of these are supplied by the host activity in onAttach, which casts the activity to
     * each interface.
     */
    private NetworkReceiver.NetworkStatus mNetwork;
    private RVItemUpdater mRVItemUpdater;
    /**
     * Master password, used as the key both for decrypting the stored content and for encrypting
     * the edit, and passed on to the ShowFragment opened after a save.
     */
    private String mMPW;
    private DataSub mDataSub;
    private Data mData;
    private int mPosition;
    private DataContent mDataContent;
    private String content_decrypted;
                      /* Later downloaded from the DB when content_decrypted is null (when content_decrypted has not been passed from another fragment)*/
    private String mNewContent;
    private FirebaseUser mUser;
    private DatabaseReference mDBRef_cell;
    private Crypto.CryptoThread mCryptoThread_download;
    private Crypto.CryptoThread mCryptoThread_upload;
    /**
     * Main-looper handler handed to each crypto thread along with its callback.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Used when the caller already holds the decrypted content, so onCreateView can show it
     * without a download; a null content behaves like the other factory.
     */
    public static UpdateFragment newInstance(String MPW, DataSub dataSub, Data data, int position, String content) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MasterPassword", MPW);
        bundle.putParcelable("dataSub", dataSub);
        bundle.putParcelable("data", data);
        bundle.putInt("position", position);
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the element at position from both lists, so the lists must line up index by index; an
     * out-of-range position throws before the fragment is created. No content is stored, so
     * onCreateView downloads it.
     */
    public static UpdateFragment newInstance(String MPW, List<DataSub> dataSubList, List<Data> dataList, int position) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MasterPassword", MPW);
        bundle.putParcelable("dataSub", dataSubList.get(position));
        bundle.putParcelable("data", dataList.get(position));
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host missing either interface is reported at once with a ClassCastException naming
            // both, rather than failing later at first use.
            mRVItemUpdater = (RVItemUpdater) context;
            mNetwork = (NetworkReceiver.NetworkStatus) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement [RVItemUpdater]&[NetworkReceiver.NetworkStatus]");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateView:
                MyFunctions.closeSoftKeyboard(v);
                break;

            case R.id.update_favStar:
                MyFunctions.toggleFavStar(mFavStar,mData);
                break;

            case R.id.update_clearBtn:
                mContentView.setText("");
                break;

            case R.id.update_cancelBtn:
                getActivity().onBackPressed();
                break;

            case R.id.update_updateBtn:
                // Until the stored content is downloaded and decrypted, the field holds nothing
                // to store.
                if (content_decrypted == null) break;
                if (mNetwork.isOnline()) {
                    // While the upload runs, the star, clear and cancel buttons are detached so
                    // the entry cannot be changed or left mid-save; the update button itself stays
                    // attached.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFavStar.setOnClickListener(null);
                    mClearBtn.setOnClickListener(null);
                    mCancelBtn.setOnClickListener(null);

                    mNewContent = mContentView.getText().toString();

                    // A retry replaces the previous upload thread, which is quit first.
                    if (mCryptoThread_upload != null) mCryptoThread_upload.quitSafely();
                    mCryptoThread_upload = new Crypto.CryptoThread(mUiHandler,
                            new Crypto.CryptoThread.Callback() {
                                @Override
                                public void OnWorkCompleted(ArrayList<String> cipher_result) {
                                    // Only the first element of the result is used: the cipher
                                    // text of mNewContent.
                                    DataContent dataContent = new DataContent(cipher_result.get(0));

                                    // The tag is captured now so the failure branch can look up
                                    // this same fragment and restore it as the click listener.
                                    final String UpdaterTag = getTag();

                                    mRVItemUpdater.update(mPosition, dataContent, mData, UpdaterTag,
                                            new RVItemUpdater.UpdatedCallback() {
                                                @Override
                                                public void onComplete(Long lastUpdated) {
                                                    // A null timestamp is how the host reports that the
                                                    // save failed.
                                                    if (lastUpdated != null) {
                                                        Toast.makeText(getContext(),R.string.update_complete,Toast.LENGTH_SHORT).show();
                                                        mData.lastUpdated = lastUpdated;

                                                        // The two pops drop this screen and the back-stack
                                                        // entry beneath it; a new ShowFragment with the
                                                        // saved text and new timestamp is then added under a
                                                        // unique tag, with back-stack name listData, while
                                                        // the listData fragment is hidden.
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ShowFragment.newInstance(mMPW, mDataSub, mData, mPosition, mNewContent), MyFunctions.generateUniqueTag()).addToBackStack("listData").hide(getActivity().getSupportFragmentManager().findFragmentByTag("listData")).commit();
                                                    } else {
                                                        Toast.makeText(getContext(),R.string.failToUpdate,Toast.LENGTH_LONG).show();
                                                        // The fragment found under the captured tag is this
                                                        // one, so the star, clear and cancel buttons become
                                                        // usable again for a retry or cancel.
                                                        View.OnClickListener onClickListener = (View.OnClickListener) getActivity().getSupportFragmentManager().findFragmentByTag(UpdaterTag);
                                                        mFavStar.setOnClickListener(onClickListener);
                                                        mClearBtn.setOnClickListener(onClickListener);
                                                        mCancelBtn.setOnClickListener(onClickListener);
                                                    }
                                                    mProgressBar.setVisibility(View.GONE);
                                                }
                                            }
                                    );
                                }
                            }
                    );
                    // The thread is started and prepared before being asked to encrypt mNewContent
                    // with the master password; the download path uses the same three-step order.
                    mCryptoThread_upload.start();
                    mCryptoThread_upload.prepareToWork();
                    mCryptoThread_upload.requestToWork(Crypto.CryptoThread.ENCRYPT,mNewContent,mMPW);
                } else {
                    // Offline, nothing is detached or changed, so the user can simply tap update
                    // again later.
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                MyLog.e(TAG, "Illegal ViewID for OnClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field set here comes from one of the two factories; content is only present when
        // the first factory was used with non-null content.
        if (getArguments() != null) {
            mMPW = getArguments().getString("MasterPassword");
            mDataSub = getArguments().getParcelable("dataSub");
            mData = getArguments().getParcelable("data");
            mPosition = getArguments().getInt("position");

            // Empty placeholder, replaced by the database value if a download happens.
            mDataContent = new DataContent();
            if (getArguments().getString("content") != null) {
                content_decrypted = getArguments().getString("content");
            }
            setHasOptionsMenu(true);
        }

        MyLog.d(TAG,"UpdateFragment:onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_update,container,false);
        if (view != null) {
            // Forces onPrepareOptionsMenu to run so this screen's menu replaces the previous one.
            getActivity().invalidateOptionsMenu();

            /* Layout matching */
            mUpdateView = (ViewGroup) view.findViewById(R.id.updateView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.update_progress);
            TextView titleView = (TextView) view.findViewById(R.id.update_title);
            titleView.setMovementMethod(new ScrollingMovementMethod());
            mContentView = (EditText) view.findViewById(R.id.update_content);
            TextView lastUpdatedView = (TextView) view.findViewById(R.id.update_lastUpdate);
            mFavStar = (ImageView) view.findViewById(R.id.update_favStar);
            mClearBtn = (Button) view.findViewById(R.id.update_clearBtn);
            mCancelBtn = (Button) view.findViewById(R.id.update_cancelBtn);
            mUpdateBtn = (Button) view.findViewById(R.id.update_updateBtn);
            // Entries live under safe/<uid>, so a signed-in user is needed here.
            mUser = FirebaseAuth.getInstance().getCurrentUser();
            mDBRef_cell = FirebaseDatabase.getInstance().getReference("safe").child(mUser.getUid());
            // Only the starred state sets a drawable; otherwise the layout's own image stays.
            if (mData.favStar) {
                mFavStar.setImageDrawable(getContext().getDrawable(R.drawable.ic_action_star_10));
            }
            MyFunctions.setTimeOnTextView(lastUpdatedView,mData.lastUpdated,R.string.time_lastUpdated);
            titleView.setText(mDataSub.decryptedTitleText);
            // Passed-in content is shown at once; otherwise the stored value is fetched once and
            // decrypted.
            if (content_decrypted != null) {
                mContentView.setText(content_decrypted);
            } else {
                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // A single-value listener reads the entry one time and does not keep watching
                    // it for changes.
                    mDBRef_cell.child(mDataSub.pushKeyFromDB).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            mDataContent = dataSnapshot.getValue(DataContent.class);
                            // A missing entry yields null, nothing is decrypted and
                            // content_decrypted stays null, so the update button keeps ignoring
                            // taps.
                            if (mDataContent != null) {
                                mCryptoThread_download = new Crypto.CryptoThread(mUiHandler,
                                        new Crypto.CryptoThread.Callback() {
                                            @Override
                                            public void OnWorkCompleted(ArrayList<String> plain_result) {
                                                /* Decrypted content setup */
                                                content_decrypted = plain_result.get(0);
                                                mContentView.setText(content_decrypted);
                                                mProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                                mCryptoThread_download.start();
                                mCryptoThread_download.prepareToWork();
                                mCryptoThread_download.requestToWork(Crypto.CryptoThread.DECRYPT,mDataContent.content,mMPW);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            MyLog.w(TAG, "loadPost:onCancelled", databaseError.toException());
                            mProgressBar.setVisibility(View.GONE);

                            // A read error puts an ErrorFragment carrying the database message in
                            // place of this screen.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                                    ErrorFragment.newInstance(databaseError.getMessage()), "error").commit();
                        }
                    });
                } else {
                    // Offline with nothing to show, the screen closes itself.
                    Toast.makeText(getContext(),R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                }
            }

            // Listeners are attached even while the download is still pending; update ignores
            // taps until it is done.
            mUpdateView.setOnClickListener(this);
            mFavStar.setOnClickListener(this);
            mClearBtn.setOnClickListener(this);
            mCancelBtn.setOnClickListener(this);
            mUpdateBtn.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard and detaches every listener, then asks each crypto thread that was
        // created to quit.
        MyFunctions.closeSoftKeyboard(getActivity());
        mUpdateView.setOnClickListener(null);
        mFavStar.setOnClickListener(null);
        mClearBtn.setOnClickListener(null);
        mCancelBtn.setOnClickListener(null);
        mUpdateBtn.setOnClickListener(null);
        if (mCryptoThread_download != null) {mCryptoThread_download.quitSafely();}
        if (mCryptoThread_upload != null) {mCryptoThread_upload.quitSafely();}
        MyLog.d(TAG,"UpdateFragment:onDestroyView");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected;

        switch(item.getItemId()) {
            case R.id.menu_deleteData_show:
                // Deletion goes through the host by list position; afterwards the whole back stack
                // is popped, the hidden listData fragment is shown again and this fragment is
                // removed.
                mRVItemUpdater.onItemDismiss(mPosition);
                /* Back to ListDataFragment */
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().getSupportFragmentManager().beginTransaction().show(getActivity().getSupportFragmentManager().findFragmentByTag("listData")).remove(this).commit();
                onOptionsItemSelected = true;
                break;

            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps items from the previous screen's menu out of this one; the cast
        // below requires the host to be a FrameActivity.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_showdata, menu);
        ((FrameActivity)getActivity()).enableBackArrowIcon(true);
        super.onPrepareOptionsMenu(menu);
    }
}
