/*
 * Registers a new account, allowed only when the user enters the admission key stored at
 * admissionKey/admissionKey in the database. The key is fetched when the view is created (if
 * online). The sign-up button validates the form, compares the key, then chains Firebase calls.
 * The chain creates the user and sets the display name. It then sends a verification email and
 * writes a join timestamp. Last, it encrypts a random master password with the account password
 * and stores it under keyManager/<uid>/mpw. Success clears the back stack and starts MainActivity
 * in a fresh task. Any failure in the chain goes to error(), which deletes a partly created user
 * and reports the problem.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class SignUpFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SignUpFragment";

    /**
     * Root layout of the form; tapping outside the input fields reaches onClick through it and
     * closes the soft keyboard.
     */
    private ViewGroup mSignUpView;

    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirm;
    private EditText mName;
    private EditText mAdmissionKey;
    private Button mSignUpBtn;
    private ProgressBar mProgressBar;

    private FirebaseAuth mAuth;
    private FirebaseDatabase mDB;

    /**
     * Null until the admission-key read finishes (or when the stored value is missing). While it
     * is null, the sign-up button re-requests the key instead of signing up.
     */
    private String mKeyFromDB;
    /**
     * Cleared when onClick starts and set again on every branch before onClick returns, including
     * right after the asynchronous sign-up calls are launched.
     */
    private boolean mSingleClick;
    /**
     * Counts sign-up presses made while the key is still missing. Presses at counts 0, 1 and 2
     * show the "not yet" toast and raise the counter to 3. Every later press shows the reinstall
     * message and leaves the counter at 3.
     */
    private int mAdmissionTry = 0;
    private NetworkReceiver.NetworkStatus mNetwork;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }
    public SignUpFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must report network status; any other host fails here with an
            // explicit message.
            mNetwork = (NetworkReceiver.NetworkStatus) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement [NetworkReceiver.NetworkStatus]");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSignUpView.setOnClickListener(null);
        mSignUpBtn.setOnClickListener(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_signup, container, false);
        if (v != null) {
            // Initialize
            mAuth = FirebaseAuth.getInstance();
            mDB = FirebaseDatabase.getInstance();
            // The key is requested once per view creation. Offline, mKeyFromDB stays null, and the
            // first sign-up press retries the read.
            if (mNetwork.isOnline()) {
                getAdmissionKey();
            } else {
                Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
            }
            mSignUpView = (ViewGroup) v.findViewById(R.id.signupView);
            mEmail = (EditText) v.findViewById(R.id.email_signup);
            mPassword = (EditText) v.findViewById(R.id.password_signup);
            mConfirm = (EditText) v.findViewById(R.id.confirm_signup);
            mName = (EditText) v.findViewById(R.id.name_signup);
            mAdmissionKey = (EditText) v.findViewById(R.id.adkey_signup);
            mSignUpBtn = (Button) v.findViewById(R.id.signUpBtn);
            mSingleClick = true;
            mProgressBar = (ProgressBar) v.findViewById(R.id.signup_progressBar);

            // Click listeners
            mSignUpView.setOnClickListener(this);
            mSignUpBtn.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        // A click that arrives while the flag is cleared is ignored.
        if (mSingleClick) {
            mSingleClick = false;
            switch (view.getId()) {
                case R.id.signupView:
                    MyFunctions.closeSoftKeyboard(view);
                    mSingleClick = true;
                    break;
                case R.id.signUpBtn:
                    if (mNetwork.isOnline()) {
                        if (mKeyFromDB != null) {
                            // Email is trimmed and lowercased and the name is trimmed. Password,
                            // confirmation and admission key are used as typed, so spaces count
                            // toward validation and the key match.
                            String email = mEmail.getText().toString().trim().toLowerCase();
                            final String password = mPassword.getText().toString();
                            String confirm_pw = mConfirm.getText().toString();
                            final String name = mName.getText().toString().trim();
                            String adkey = mAdmissionKey.getText().toString();

                            // Checks run in this order and stop at the first helper that returns
                            // true, which means the field was rejected. Nothing is sent to
                            // Firebase until all six pass.
                            if (MyFunctions.isTextEmpty(mEmail, email)) {
                                mSingleClick = true;
                            } else if (MyFunctions.isTextEmpty(mPassword, password)) {
                                mSingleClick = true;
                            } else if (MyFunctions.validatePW(mPassword, password)) {
                                mSingleClick = true;
                            } else if (MyFunctions.confirmPW(mPassword, password, mConfirm, confirm_pw)) {
                                mSingleClick = true;
                            } else if (MyFunctions.isTextEmpty(mName, name)) {
                                mSingleClick = true;
                            } else if (MyFunctions.isTextEmpty(mAdmissionKey, adkey)) {
                                mSingleClick = true;
                            } else {
                                // Matching Admission Key
                                MyLog.d(TAG, "Matching admission key");
                                // Exact, case-sensitive comparison with the key read from the
                                // database.
                                if (adkey.equals(mKeyFromDB)) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    // On Success - ID/PW entered pass minimum requirement and Admission Key matched
                                    // Create new user with email and password
                                    mAuth.createUserWithEmailAndPassword(email, password)
                                            .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                                                @Override
                                                public void onComplete(Task<Object> task) {
                                                    if (task.isSuccessful()) {
                                                        MyLog.d(TAG, "createUserWithEmail:success");
                                                        // Sign up success, update fUser with its name
                                                        final FirebaseUser fUser = mAuth.getCurrentUser();
                                                        if (fUser != null) {
                                                            // Update user profile - display name
                                                            fUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build())
                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(Task<Void> task) {
                                                                            if (task.isSuccessful()) {
                                                                                MyLog.d(TAG, "updateProfile:success");
                                                                                // The verification email and the joinIn write below
                                                                                // are started but not awaited; only the keyManager
                                                                                // write decides success.
                                                                                fUser.sendEmailVerification();
                                                                                // Create new entry for registered user
                                                                                mDB.getReference("user")
                                                                                        .child(fUser.getUid())
                                                                                        .child("joinIn").setValue(ServerValue.TIMESTAMP);
                                                                                // Create MPW and record it encrypted with the password
                                                                                String mpw = Crypto.generateRandomString();
                                                                                MyLog.d(TAG, "MPW generated");
                                                                                String mpw_encrypted = Crypto.encrypt(mpw, password);
                                                                                MyLog.d(TAG, "MPW encrypted");
                                                                                final DatabaseReference myRef = mDB.getReference("keyManager");
                                                                                // Create new entry for key manager
                                                                                myRef.child(fUser.getUid())
                                                                                        .child("mpw")
                                                                                        .setValue(mpw_encrypted)
                                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                            @Override
                                                                                            public void onComplete(Task<Void> task) {
                                                                                                if (task.isSuccessful()) {
                                                                                                    MyLog.d(TAG, "KEY_MANAGER:success");
                                                                                                    mProgressBar.setVisibility(View.GONE);
                                                                                                    // The user has left the screen: the account is made, and there is no screen to change.
                                                                                                    if (getActivity() == null) return;
                                                                                                    // Clear back stack before logging in
                                                                                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                                                    // On success - enter MainActivity
                                                                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                                                                    // NEW_TASK together with CLEAR_TASK makes
                                                                                                    // MainActivity the root of a fresh task, so Back
                                                                                                    // cannot return to sign-up.
                                                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                                    startActivity(intent);
                                                                                                } else {
                                                                                                    // Failing to store the master password passes the
                                                                                                    // user to error(), which deletes the account just
                                                                                                    // made.
                                                                                                    error(task.getException(), fUser);
                                                                                                }
                                                                                            }
                                                                                        });
                                                                            } else {
                                                                                error(task.getException(), fUser);
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            // With no user to delete, this case is only logged;
                                                            // the progress bar stays visible and no error screen
                                                            // appears.
                                                            MyLog.e(TAG, "Failed to get FirebaseUser");
                                                        }
                                                    } else {
                                                        // Account creation itself failed, so there is no
                                                        // user to delete and null is passed.
                                                        error(task.getException(), null);
                                                    }
                                                }
                                            });
                                } else {
                                    MyLog.w(TAG, "Admission key mismatched");
                                    // A wrong key replaces the form with DeniedFragment(1).
                                    // Because it goes on the back stack, Back returns to the
                                    // filled-in form.
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.content_frame,
                                                    DeniedFragment.newInstance(1),
                                                    "denied")
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        } else {
                            // Retries the key read; this press still does not sign up, even if the
                            // read finishes at once.
                            getAdmissionKey();
                            if (mAdmissionTry < 3) {
                                Toast.makeText(getContext(), R.string.notYetToGetAdmissionKey, Toast.LENGTH_LONG).show();
                                mAdmissionTry++;
                            } else {
                                Toast.makeText(getContext(), R.string.reinstall, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                    }
                    mSingleClick = true;
                    break;
                default:
                    // A click from any view other than the two handled ones reopens the gate and
                    // is logged.
                    mSingleClick = true;
                    MyLog.e(TAG, "Illegal ViewID detected");
            }
        }
    }

    /**
     * One-shot read of the admission key. getValue yields null when the node is missing, which
     * keeps sign-up blocked. A cancelled read goes to error() with no user.
     */
    void getAdmissionKey() {
        mDB.getReference("admissionKey")
                .child("admissionKey")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Read admission key from db
                        MyLog.d(TAG, "Admission key received");
                        mKeyFromDB = dataSnapshot.getValue(String.class);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        error(databaseError.toException(), null);
                    }
                });
    }
    /**
     * Hides the progress bar and deletes the given partial user before anything else; the result
     * of that delete is not awaited. Rethrowing e inside the try picks the branch by exception
     * type. A null e makes the throw raise NullPointerException, which takes the generic branch.
     */
    void error(Exception e, FirebaseUser user) {
        try {
            mProgressBar.setVisibility(View.GONE);
            if (user != null) user.delete();
            // The user has left the screen: there is none to show the error on.
            if (getActivity() == null) return;
            throw e;
        } catch (FirebaseAuthException e_email) {
            // The two known email errors are shown as a toast and as an error on the email field.
            // Any other auth code opens an ErrorFragment with the code and message, kept on the
            // back stack.
            switch (e_email.getErrorCode()) {
                case "ERROR_EMAIL_ALREADY_IN_USE":
                    Toast.makeText(getContext(), R.string.emailInUse, Toast.LENGTH_LONG).show();
                    mEmail.setError(getString(R.string.emailInUse));
                    break;
                case "ERROR_INVALID_EMAIL":
                    Toast.makeText(getContext(), R.string.badEmailFormat, Toast.LENGTH_LONG).show();
                    mEmail.setError(getString(R.string.badEmailFormat));
                    break;
                default:
                    // Clears any earlier email error, since this failure is not about the email.
                    mEmail.setError(null);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame,
                                    ErrorFragment.newInstance(e_email.getErrorCode() + "\n" + e_email.getMessage()),
                                    "error")
                            .addToBackStack(null)
                            .commit();
            }
            // Logged after the user has been told, for every auth error code.
            MyLog.w(TAG, e_email.getErrorCode(), e_email);
        } catch (Exception e1) {
            mEmail.setError(null);
            MyLog.w(TAG, e1.getMessage(), e1);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame,
                            ErrorFragment.newInstance(e1.getMessage()),
                            "error")
                    .addToBackStack(null)
                    .commit();
        }
    }
}
