/*
 * Shows the signed-in user's profile and lets the user rename, change email, change password or
 * delete the account. onCreateView reads the current user from FirebaseAuth and reads the join and
 * last-login times once from the database node user/<uid>. It then builds five Scenes that share
 * one root, and TransitionManager swaps between them. Each scene's enter action looks up its
 * freshly inflated views and attaches this fragment as their listener, and its exit action
 * detaches them. Touching a corner tile opens a form scene, and touching a form's background
 * returns to the tiles. Form buttons start Firebase task chains in onClick, whose outcome is shown
 * by reportFirebaseResult.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.transition.Scene;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both listener interfaces itself. onCreateView stores this in mTouchListener and
 * mClickListener, and the enter actions hand those out, so a single onTouch and a single onClick
 * dispatch on view id for every scene.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ProfileFragment";
    /**
     * Host activity, cast in onAttach. isOnline() is checked before each network call, and when
     * offline a toast is shown instead of starting any task.
     */
    private NetworkReceiver.NetworkStatus mNetwork;
    /**
     * Argument key shared with callers of newInstance. Its value is shown as text in the tile
     * scene.
     */
    static final String NUMBER_OF_DATA = "numberOfData";
    /**
     * Master password passed in through newInstance. The password-change chain encrypts it with
     * the new account password and stores the result.
     */
    private String mMPW;
    /**
     * Filled from the user/<uid> snapshot in onCreateView. mJoinData comes from the joinIn child,
     * and mLoginDate comes from any other child.
     */
    private long mLoginDate, mJoinData;
    /**
     * Item count from the arguments, written into the tile scene each time that scene is entered.
     */
    private int  mCount;

    /**
     * Set in onCreateView. mUser is the user signed in at that moment, and the scene actions,
     * onClick and onStop all dereference it, so a signed-in user is a precondition for this
     * fragment.
     */
    FirebaseAuth mAuth;
    FirebaseUser mUser;
    FirebaseDatabase mDB;
    DatabaseReference mDBRef;

    private View.OnClickListener mClickListener;
    /**
     * Form views. They are looked up again in every enter action, because entering a layout-based
     * Scene replaces the children of the scene root with a new inflation.
     */
    private EditText mNewName, mNewEmail, mNewPassword, mNewConfirm, mOldPassword, mDeletePassword, mPasswordToChangeEmail;
    private TextView mName, mDataCount, mLastLogged, mJoined, mEmail;
    private TextView mChangeName, mChangePassword, mChangeEmail, mDeleteAccount;
    /**
     * mProfileView is the outer view; clicks on it close the keyboard. mSceneRoot is the container
     * whose contents the five scenes replace.
     */
    private ViewGroup mProfileView, mSceneRoot;
    private ViewGroup mChangeNameView, mChangeEmailView, mChangePasswordView, mDeleteView;
    private Button mChangeNameBtn, mChangeEmailBtn, mChangePasswordBtn, mDeleteBtn;
    private ProgressBar mProgressBar;
    /**
     * Root id of the layout most recently inflated into mSceneRoot, recorded by each enter action.
     * onDestroyView switches on it to run the matching exit action.
     */
    private int mSceneView;
    private View.OnTouchListener mTouchListener;

    /**
     * A new thread is created for each successful password update, then started, prepared and
     * given one ENCRYPT request, in that order.
     */
    private Crypto.CryptoThread mCryptoThread;
    /**
     * Bound to the main looper and handed to each CryptoThread as its handler.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Built against mSceneRoot in onCreateView. TransitionManager.go runs the outgoing scene's
     * exit action before the incoming scene's enter action, so listeners are detached from the old
     * views before new ones are attached.
     */
    private Scene scene_tile, scene_name, scene_email, scene_password, scene_delete;

    /**
     * Stores the master password under "MasterPassword" and the count under NUMBER_OF_DATA.
     * onCreate reads both back, and it requests the options menu only when these arguments exist.
     */
    public static ProfileFragment newInstance(String mPassword, int dataCount) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("MasterPassword", mPassword);
        args.putInt(NUMBER_OF_DATA, dataCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enter action of the tile scene. It finds the views just inflated into mSceneRoot, fills in
     * the count, name and email, and makes the four corner tiles and the count touchable. mName
     * belongs to the outer layout rather than the scene, so onCreateView must have set it before
     * the first go().
     */
    Runnable enterSceneTile = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "enterSceneTile");
            // Used by onDestroyView, which compares this id with the known background ids to pick
            // the exit action to run.
            mSceneView = mSceneRoot.getChildAt(0).getId();

            mEmail = (TextView) mSceneRoot.findViewById(R.id.profile_email);
            mDataCount = (TextView) mSceneRoot.findViewById(R.id.profile_dataCount);
            mChangeName = (TextView) mSceneRoot.findViewById(R.id.profile_changeName_tl);
            mChangePassword = (TextView) mSceneRoot.findViewById(R.id.profile_changePassword_tr);
            mChangeEmail = (TextView) mSceneRoot.findViewById(R.id.profile_changeEmail_bl);
            mDeleteAccount = (TextView) mSceneRoot.findViewById(R.id.profile_deleteAccount_br);

            // Example: a count of 12 is shown as "12". The default locale decides which digits are
            // used.
            mDataCount.setText(String.format(Locale.getDefault(), "%1$d", mCount));
            mName.setText(mUser.getDisplayName());
            mEmail.setText(mUser.getEmail());

            mChangeName.setOnTouchListener(mTouchListener);
            mChangePassword.setOnTouchListener(mTouchListener);
            mChangeEmail.setOnTouchListener(mTouchListener);
            mDeleteAccount.setOnTouchListener(mTouchListener);
            // The count view also gets the listener. For it, onTouch returns true without changing
            // scene, so its touch events are consumed.
            mDataCount.setOnTouchListener(mTouchListener);
        }
    };

    /**
     * Runs when the tile scene is left, either through TransitionManager or from onDestroyView. It
     * closes the keyboard and clears the listeners on the views that are being replaced.
     */
    Runnable exitSceneTile = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "exitSceneTile");
            MyFunctions.closeSoftKeyboard(mProfileView);

            mChangeName.setOnTouchListener(null);
            mChangePassword.setOnTouchListener(null);
            mChangeEmail.setOnTouchListener(null);
            mDeleteAccount.setOnTouchListener(null);
            mDataCount.setOnTouchListener(null);
        }
    };

    /**
     * Name form. Touching its background returns to the tiles, and its button leads to the
     * changeName_btn case of onClick.
     */
    Runnable enterSceneName = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "enterSceneName");
            mSceneView = mSceneRoot.getChildAt(0).getId();

            // These lookups must succeed in the freshly inflated layout; the lines below call
            // methods on the results without a null check.
            mChangeNameView = (ViewGroup) mSceneRoot.findViewById(R.id.changeName_bg);
            mNewName = (EditText) mSceneRoot.findViewById(R.id.changeName_name);
            mChangeNameBtn = (Button) mSceneRoot.findViewById(R.id.changeName_btn);

            mChangeNameView.setOnTouchListener(mTouchListener);
            mChangeNameBtn.setOnClickListener(mClickListener);
        }
    };

    Runnable exitSceneName = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "exitSceneName");
            MyFunctions.closeSoftKeyboard(mProfileView);

            mChangeNameView.setOnTouchListener(null);
            mChangeNameBtn.setOnClickListener(null);
        }
    };

    /**
     * Email form. It has fields for the new email and for the current password, which onClick
     * needs in order to reauthenticate.
     */
    Runnable enterSceneEmail = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "enterSceneEmail");
            mSceneView = mSceneRoot.getChildAt(0).getId();

            mChangeEmailView = (ViewGroup) mSceneRoot.findViewById(R.id.changeEmail_bg);
            mNewEmail = (EditText) mSceneRoot.findViewById(R.id.changeEmail_email);
            mPasswordToChangeEmail = (EditText) mSceneRoot.findViewById(R.id.changeEmail_password);
            mChangeEmailBtn = (Button) mSceneRoot.findViewById(R.id.changeEmail_btn);

            mChangeEmailView.setOnTouchListener(mTouchListener);
            mChangeEmailBtn.setOnClickListener(mClickListener);
        }
    };

    Runnable exitSceneEmail = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "exitSceneEmail");
            MyFunctions.closeSoftKeyboard(mProfileView);

            mChangeEmailView.setOnTouchListener(null);
            mChangeEmailBtn.setOnClickListener(null);
        }
    };

    /**
     * Password form. The old password is used for reauthentication, and onClick validates the new
     * password and its confirmation before anything is sent.
     */
    Runnable enterScenePassword = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "enterScenePassword");
            mSceneView = mSceneRoot.getChildAt(0).getId();

            mChangePasswordView = (ViewGroup) mSceneRoot.findViewById(R.id.changePW_bg);
            mOldPassword = (EditText) mSceneRoot.findViewById(R.id.changePW_oldPW);
            mNewPassword = (EditText) mSceneRoot.findViewById(R.id.changePW_newPW);
            mNewConfirm = (EditText) mSceneRoot.findViewById(R.id.changePW_newPWConfirm);
            mChangePasswordBtn = (Button) mSceneRoot.findViewById(R.id.changePW_btn);

            mChangePasswordView.setOnTouchListener(mTouchListener);
            mChangePasswordBtn.setOnClickListener(mClickListener);
        }
    };

    /**
     * Clears the listeners on the password form's views when that scene is left or the view is
     * destroyed.
     */
    Runnable exitScenePassword = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "exitScenePassword");
            mChangePasswordView.setOnTouchListener(null);
            mChangePasswordBtn.setOnClickListener(null);
        }
    };

    /**
     * Delete form. Its single password field is used to reauthenticate before the user's data and
     * account are removed.
     */
    Runnable enterSceneDelete = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "enterSceneDelete");
            mSceneView = mSceneRoot.getChildAt(0).getId();

            mDeleteView = (ViewGroup) mSceneRoot.findViewById(R.id.deleteAll_bg);
            mDeletePassword = (EditText) mSceneRoot.findViewById(R.id.deleteAll_password);
            mDeleteBtn = (Button) mSceneRoot.findViewById(R.id.deleteAll_btn);

            mDeleteView.setOnTouchListener(mTouchListener);
            mDeleteBtn.setOnClickListener(mClickListener);
        }
    };

    /**
     * Runs when the delete form is left. It closes the keyboard and clears the listeners on that
     * form's views.
     */
    Runnable exitSceneDelete = new Runnable() {
        @Override
        public void run() {
            MyLog.d(TAG, "exitSceneDelete");
            MyFunctions.closeSoftKeyboard(mProfileView);

            mDeleteView.setOnTouchListener(null);
            mDeleteBtn.setOnClickListener(null);
        }
    };

    /**
     * Builds an ErrorFragment for msg and passes it with R.id.content_frame and tag "error" to the
     * fragment manager. It is also called from Firebase callbacks, which may fire after the user
     * left the screen; then there is no activity and nothing is shown.
     */
    void error(String msg) {
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, ErrorFragment.newInstance(msg), "error")
                .commit();
    }

    /**
     * Fails at attach time when the host does not implement NetworkReceiver.NetworkStatus, and
     * rethrows with a message that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mNetwork = (NetworkReceiver.NetworkStatus) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement [NetworkReceiver.NetworkStatus]");
        }
    }

    /**
     * Without arguments, mMPW stays null, mCount stays 0 and no options menu is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMPW = getArguments().getString("MasterPassword");
            mCount = getArguments().getInt(NUMBER_OF_DATA);
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to container here, because the fragment manager attaches the returned view
        // itself.
        View mView = inflater.inflate(R.layout.content_profile, container, false);
        if (mView == null) return null;
        // Makes the activity rebuild its menu, so onPrepareOptionsMenu sets the back arrow and the
        // title for this screen.
        getActivity().invalidateOptionsMenu();

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() returns null when nobody is signed in. mUser.getUid() below would then
        // throw a NullPointerException.
        mUser = mAuth.getCurrentUser();
        mDB = FirebaseDatabase.getInstance();
        mDBRef = mDB.getReference();

        mName = (TextView) mView.findViewById(R.id.profile_name);
        mLastLogged = (TextView) mView.findViewById(R.id.profile_lastLogin);
        mJoined = (TextView) mView.findViewById(R.id.profile_join);

        if (mNetwork.isOnline()) {
            // A single read of user/<uid>. The listener is removed after the first result, so
            // later changes in the database do not update the labels.
            mDBRef.child("user").child(mUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child is handled by key: joinIn fills mJoined, and any other key is
                    // taken as the last-login time. Each value must be a Long, or the (long) cast
                    // throws ClassCastException. Example: children joinIn and lastLogin fill both
                    // labels, while a third child would overwrite the login label again.
                    for (DataSnapshot get : dataSnapshot.getChildren()) {
                        MyLog.d(TAG, get.toString());
                        if (get.getKey().equals("joinIn")) {
                            mJoinData = (long) get.getValue();
                            MyFunctions.setTimeOnTextView(mJoined, mJoinData, R.string.time_joinedIn);
                        } else {
                            mLoginDate = (long) get.getValue();
                            MyFunctions.setTimeOnTextView(mLastLogged, mLoginDate, R.string.time_lastLogin);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read is logged and then shown through error(), which does
                    // nothing once the fragment has no activity.
                    MyLog.w(TAG, "onCancelled", databaseError.toException());
                    error(databaseError.getMessage());
                }
            });
        } else {
            // When offline, neither time is read, and both labels keep the text they got from the
            // layout.
            Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
        }

        // Must be set before TransitionManager.go below, because the tile scene's enter action
        // hands these listeners out.
        mTouchListener = this;
        mClickListener = this;

        mProgressBar = (ProgressBar) mView.findViewById(R.id.profile_progress);
        mProfileView = (ViewGroup) mView.findViewById(R.id.profileView);
        mSceneRoot = (ViewGroup) mView.findViewById(R.id.profile_frame);

        // The actions are attached before the first go(), so the tile scene's enter action also
        // runs for the first display.
        scene_tile = Scene.getSceneForLayout(mSceneRoot, R.layout.child_profile_btn, getContext());
        scene_tile.setEnterAction(enterSceneTile);
        scene_tile.setExitAction(exitSceneTile);
        scene_name = Scene.getSceneForLayout(mSceneRoot, R.layout.child_change_name, getContext());
        scene_name.setEnterAction(enterSceneName);
        scene_name.setExitAction(exitSceneName);
        scene_email = Scene.getSceneForLayout(mSceneRoot, R.layout.child_change_email, getContext());
        scene_email.setEnterAction(enterSceneEmail);
        scene_email.setExitAction(exitSceneEmail);
        scene_password = Scene.getSceneForLayout(mSceneRoot, R.layout.child_change_password, getContext());
        scene_password.setEnterAction(enterScenePassword);
        scene_password.setExitAction(exitScenePassword);
        scene_delete = Scene.getSceneForLayout(mSceneRoot, R.layout.child_delete_account, getContext());
        scene_delete.setEnterAction(enterSceneDelete);
        scene_delete.setExitAction(exitSceneDelete);

        // Shows the tile scene. Its enter action fills in the labels that depend on mUser and
        // mCount.
        TransitionManager.go(scene_tile);

        // A tap on the outer view reaches the profileView case of onClick, which closes the soft
        // keyboard.
        mProfileView.setOnClickListener(this);
        return mView;
    }

    /**
     * Runs the exit action of the current scene, identified by mSceneView, because no
     * TransitionManager change happens here that would call it. An unknown id is only logged.
     */
    @Override
    public void onDestroyView() {
        mProfileView.setOnClickListener(null);

        switch (mSceneView) {
            case R.id.changeEmail_bg:
                exitSceneEmail.run();
                break;
            case R.id.changeName_bg:
                exitSceneName.run();
                break;
            case R.id.changePW_bg:
                exitScenePassword.run();
                break;
            case R.id.deleteAll_bg:
                exitSceneDelete.run();
                break;
            case R.id.profile_tile_bg:
                exitSceneTile.run();
                break;
            default:
                MyLog.e(TAG, "Illegal ViewID for onDestroyView");
                break;
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears any items so this screen shows none. The host must be a FrameActivity, or the
        // cast on the next line throws ClassCastException.
        menu.clear();

        ((FrameActivity) getActivity()).enableBackArrowIcon(true);
        getActivity().setTitle(getString(R.string.ProfileFragment_name));
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches on view id. Each form validates its fields with MyFunctions helpers, and a true
     * result from any of them ends the click before any network work. The form then checks the
     * network, shows the progress bar and starts its task chain.
     */
    @Override
    public void onClick(View v) {
        String tName, tPassword, tOldPW, tNewPW, tConfirmPW;
        switch (v.getId()) {
            case R.id.changeName_btn:
                tName = mNewName.getText().toString().trim();
                // The name is trimmed, so input made only of whitespace counts as empty.
                if (MyFunctions.isTextEmpty(mNewName, tName)) return;

                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(tName).build();

                    // Changing the name needs no reauthentication. On success the result toasts
                    // update_complete and returns to the tiles.
                    mUser.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            reportFirebaseResult(task, R.string.update_complete);
                        }
                    });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.changeEmail_btn:
                final String tNewEmail = mNewEmail.getText().toString().trim().toLowerCase();
                // The password is not trimmed, so leading or trailing spaces are kept as part of
                // it.
                tPassword = mPasswordToChangeEmail.getText().toString();
                if (MyFunctions.isTextEmpty(mNewEmail, tNewEmail)) return;
                if (MyFunctions.isTextEmpty(mPasswordToChangeEmail, tPassword)) return;

                // Reauthentication needs the current email. Without one, the click does nothing
                // and shows no message.
                final String email = mUser.getEmail();
                if (email == null) return;

                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    AuthCredential credential = EmailAuthProvider
                            .getCredential(email, tPassword);

                    // The first task uses a credential built from the user's current email and the
                    // typed password. The email change is sent only on that task's task.isSuccessful()
                    // branch; otherwise its result is reported.
                    mUser.reauthenticate(credential)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        mUser.updateEmail(tNewEmail)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        reportFirebaseResult(task, R.string.update_complete);
                                                    }
                                                });
                                    } else {
                                        reportFirebaseResult(task, null);
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.changePW_btn:
                tOldPW = mOldPassword.getText().toString();
                tNewPW = mNewPassword.getText().toString();
                tConfirmPW = mNewConfirm.getText().toString();

                if (MyFunctions.isTextEmpty(mOldPassword, tOldPW)) return;
                if (MyFunctions.isTextEmpty(mNewPassword, tNewPW)) return;
                // The checks run in field order, and the first failing field stops the click. For
                // example, an empty old password is reported before any rule on the new password
                // is checked.
                if (MyFunctions.validatePW(mNewPassword, tNewPW)) return;
                if (MyFunctions.isTextEmpty(mNewConfirm, tConfirmPW)) return;
                if (MyFunctions.confirmPW(mNewPassword, tNewPW, mNewConfirm, tConfirmPW)) return;

                // As in the email case, a user without an email makes the click end silently.
                final String email1 = mUser.getEmail();
                if (email1 == null) return;

                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    AuthCredential credential1 = EmailAuthProvider
                            .getCredential(email1, tOldPW);

                    mUser.reauthenticate(credential1)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Reached only on the task.isSuccessful() branch of the credential
                                        // step. If the credential step fails, its task is reported
                                        // with no message and no password is sent.
                                        mUser.updatePassword(tNewPW)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        // Holds the new account password for the nested
                                                        // callbacks below.
                                                        String newMPW = tNewPW;
                                                        if (task.isSuccessful()) {
                                                            // Re-encrypt the master password with the new account password and store it
                                                            mCryptoThread = new Crypto.CryptoThread(mUiHandler, new Crypto.CryptoThread.Callback() {
                                                                @Override
                                                                public void OnWorkCompleted(ArrayList<String> beenDecrypted) {
                                                                    // Encrypts mMPW with the new account password and
                                                                    // writes the result to keyManager/<uid>/mpw. The
                                                                    // update_complete toast appears only after this
                                                                    // write succeeds.
                                                                    String encrypted = Crypto.encrypt(mMPW, newMPW);
                                                                    MyLog.d(TAG, "MPW encrypted");
                                                                    mDBRef.child("keyManager").child(mUser.getUid()).child("mpw").setValue(encrypted)
                                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(Task<Void> task) {
                                                                                    reportFirebaseResult(task, R.string.update_complete);
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                            // Called in this order: the thread is started, then
                                                            // prepared, then given the ENCRYPT job with mMPW and
                                                            // the new password.
                                                            mCryptoThread.start();
                                                            mCryptoThread.prepareToWork();
                                                            mCryptoThread.requestToWork(Crypto.CryptoThread.ENCRYPT, mMPW, tNewPW);
                                                        } else {
                                                            // The password update failed. Its exception is
                                                            // reported, and the master password is not
                                                            // re-encrypted.
                                                            reportFirebaseResult(task, null);
                                                        }
                                                    }
                                                });
                                    } else {
                                        reportFirebaseResult(task, null);
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.deleteAll_btn:
                tPassword = mDeletePassword.getText().toString();
                if (MyFunctions.isTextEmpty(mDeletePassword, tPassword)) return;

                final String email2 = mUser.getEmail();
                if (email2 == null) return;

                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);

                    AuthCredential credential2 = EmailAuthProvider
                            .getCredential(email2, tPassword);

                    mUser.reauthenticate(credential2)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Remove all of the user's data before deleting the account
                                        Map<String, Object> updateValues = Collections
                                                .synchronizedMap(new HashMap<String, Object>());
                                        // Setting a path to null in updateChildren deletes it. All
                                        // four paths go into one multi-path update, so they are
                                        // removed together or not at all.
                                        updateValues.put("/keyManager/" + mUser.getUid(), null);
                                        updateValues.put("/safe/" + mUser.getUid(), null);
                                        updateValues.put("/table/" + mUser.getUid(), null);
                                        updateValues.put("/user/" + mUser.getUid(), null);
                                        mDBRef
                                                .updateChildren(updateValues)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        // mUser.delete() is called only on the task.isSuccessful() branch of
                                                        // the removal. Otherwise the removal's task is
                                                        // reported with no message.
                                                        if (task.isSuccessful()) {
                                                            mUser.delete()
                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(Task<Void> task) {
                                                                            // delete_complete is the one message for which
                                                                            // reportFirebaseResult signs out and restarts
                                                                            // MainActivity.
                                                                            reportFirebaseResult(task, R.string.delete_complete);
                                                                        }
                                                                    });
                                                        } else {
                                                            reportFirebaseResult(task, null);
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Reauthentication failed, for example because of a wrong
                                        // password. Nothing is deleted, and the error is reported
                                        // with no success message.
                                        reportFirebaseResult(task, null);
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            // A tap outside the forms closes the soft keyboard.
            case R.id.profileView:
                MyFunctions.closeSoftKeyboard(v);
                break;
            default:
                // Reached only if this listener is attached to a view with an id not listed above;
                // the click is logged and otherwise ignored.
                MyLog.e(TAG, "Illegal ViewID for OnClick");
                break;
        }
    }

    /**
     * Scenes change only on ACTION_UP, so one tap changes scene once. Tile and background touches
     * return false and leave the event unconsumed. The count view returns true and so consumes its
     * events. Unknown ids are logged and return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retVal = true;
        switch (v.getId()) {
            case R.id.profile_dataCount:
                break;
            case R.id.profile_changeEmail_bl:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TransitionManager.go(scene_email);
                }
                retVal = false;
                break;
            case R.id.profile_changeName_tl:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TransitionManager.go(scene_name);
                }
                retVal = false;
                break;
            case R.id.profile_changePassword_tr:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TransitionManager.go(scene_password);
                }
                retVal = false;
                break;
            case R.id.profile_deleteAccount_br:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TransitionManager.go(scene_delete);
                }
                retVal = false;
                break;
            // Touching the background of any form returns to the tile scene, and that form's exit
            // action closes the keyboard along the way.
            case R.id.changeEmail_bg:
            case R.id.changeName_bg:
            case R.id.changePW_bg:
            case R.id.deleteAll_bg:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TransitionManager.go(scene_tile);
                }
                retVal = false;
                break;
            default:
                MyLog.e(TAG, "Illegal ViewID for onTouch");
                retVal = false;
                break;
        }
        return retVal;
    }

    @Override
    public void onStop() {
        // Sets the activity title from mUser.getDisplayName() as the fragment stops, replacing the profile
        // title set in onPrepareOptionsMenu. mUser must be non-null here.
        getActivity().setTitle(mUser.getDisplayName());
        super.onStop();
    }

    /**
     * Every Firebase chain here ends in this method. It hides the progress bar first. On the
     * task.isSuccessful() branch it toasts message if there is one. For R.string.delete_complete only, it
     * then calls mAuth.signOut() and restarts MainActivity; any other message returns to the tile scene.
     * Failure paths pass null, so they show only the error handling below. Once the user has left
     * the screen, nothing is shown after the progress bar is hidden.
     */
    void reportFirebaseResult(Task<Void> task, Integer message) {
        mProgressBar.setVisibility(View.GONE);
        if (getActivity() == null) return;
        if (task.isSuccessful()) {
            if (message != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                // message is an Integer. Comparing it with an int constant unboxes it, so this
                // compares values, not references.
                if (message == R.string.delete_complete) {
                    mAuth.signOut();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // Together these flags start MainActivity in a fresh task and remove the
                    // existing activities, so Back cannot return to the deleted account's screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    TransitionManager.go(scene_tile);
                }
            }
        } else {
            try {
                // Rethrowing task.getException() lets the catch clauses sort it by type. If it is null, throw
                // raises a NullPointerException, which the last catch takes.
                throw task.getException();
            } catch (FirebaseAuthException e) {
                // Local codes for the second switch. They are compile-time constants, which case
                // labels require.
                final int invalidEmail = 0, wrongPassword = 1, emailInUse = 3,
                        unknownAuthException = 4;
                int exception = -1;
                // Example: ERROR_WRONG_PASSWORD maps to wrongPassword and toasts the wrongPassword
                // string. Any code not listed here goes to error() instead.
                switch (e.getErrorCode()) {
                    case "ERROR_INVALID_EMAIL":
                        exception = invalidEmail;
                        break;
                    case "ERROR_WRONG_PASSWORD":
                        exception = wrongPassword;
                        break;
                    case "ERROR_EMAIL_ALREADY_IN_USE":
                        exception = emailInUse;
                        break;
                    default:
                        exception = unknownAuthException;
                        break;
                }
                switch (exception) {
                    case emailInUse:
                        Toast.makeText(getContext(), R.string.emailInUse, Toast.LENGTH_LONG).show();
                        break;
                    case wrongPassword:
                        Toast.makeText(getContext(), R.string.wrongPassword, Toast.LENGTH_LONG).show();
                        break;
                    case invalidEmail:
                        Toast.makeText(getContext(), R.string.badEmailFormat, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // The text shown is the error code and the message joined by " : ".
                        error(e.getErrorCode() + " : " + e.getMessage());
                        break;
                }
            } catch (Exception e) {
                // Catches failures that are not FirebaseAuthException, such as database errors,
                // and the NullPointerException from a null exception. The exception's message is
                // shown through error().
                error(e.getMessage());
            }
        }
    }
}
