package com.lordelio.keymaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;

/**
 * Login screen. It checks the email and password fields, signs in, stamps the login time, and
 * opens FrameActivity with a fragment name that depends on the outcome.
 */
public class MainActivity extends AppCompatActivity {
    /* ---------- FINAL ---------- */
    private static final String TAG = "MainActivity";
    /**
     * Extra key under which the typed password goes to the "verifying" screen.
     */
    static final String PASSWORD = "password";
    /**
     * Extra key under which the crypto worker's first result goes to the "listData" screen.
     */
    static final String MASTER_PASSWORD = "MasterPassword";

    /* ---------- LAYOUT ---------- */
    private ViewGroup mMainView;
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mCheckBox;
    private Button mLoginBtn;
    private ProgressBar mProgressBar;

    /* ---------- MISC ---------- */
    private FirebaseAuth mAuth;
    /**
     * Set only after a successful sign-in. onStart treats non-null as a session left over from an
     * earlier start of this activity.
     */
    private FirebaseUser mUser;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * A new worker is made for each successful key read and replaces this reference. onDestroy
     * stops only the last one.
     */
    private Crypto.CryptoThread mCryptoThread;
    /**
     * Boxed, but onCreate always loads it with a default of false, so it is never null by the time
     * onStart unboxes it.
     */
    private Boolean mRememberState;
    /**
     * isLogging blocks a second sign-in while one is in flight, and isClickable blocks fast
     * repeated taps. Every exit path of the callbacks below must reset both, or the button stays
     * dead.
     */
    private boolean isLogging = false;
    private boolean isClickable = true;
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the layout is shown, so screenshots and the recent-apps preview never
        // capture the fields.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // setting a secure window, disable capture screen
        setContentView(R.layout.activity_main);
        mAuth = FirebaseAuth.getInstance();    // instantiate in onCreate() (or onStart()) because it could be null until activity is initialized
        mEmail = findViewById(R.id.main_email);
        mMainView = findViewById(R.id.mainView);
        mPassword = findViewById(R.id.main_password);
        mCheckBox = findViewById(R.id.main_rememberCheck);
        mLoginBtn = findViewById(R.id.main_loginBtn);
        mProgressBar = findViewById(R.id.main_progressBar);

        // if the user check "remember me" box, their email will be filled in automatically in the future
        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        // Read once per creation. rememberUser keeps it in step afterwards.
        mRememberState = sharedPref.getBoolean(getString(R.string.pref_rememberUser), false);    // check if the remember me box is CHECKED

        // when user touch the screen, keyboard will auto CLOSE
        mMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFunctions.closeSoftKeyboard(v);
            }
        });

        // when user press Done/Go/Send on keyboard, it will auto click "Log In" Btn
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean isHandled = false;
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO
                        || id == EditorInfo.IME_ACTION_SEND) {
                    MyFunctions.closeSoftKeyboard(textView);    // close keyboard
                    // Goes through the same handler as a tap, so the network, empty-field and
                    // re-entry checks all apply.
                    OnLoginBtnPressed(mLoginBtn);
                    isHandled = true;
                }
                // False for other actions, so the editor's default handling still runs.
                return isHandled;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops listeners that hold a reference to this activity.
        mMainView.setOnClickListener(null);         // cleaning up
        mPassword.setOnEditorActionListener(null);  // cleaning up
        // Null when no key read ever succeeded on this screen.
        if (mCryptoThread != null) mCryptoThread.quitSafely();     // cleaning up
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Firebase store user login information. We need to delete/clean its data every time the app opens.
        if (mUser != null) {
            mAuth.signOut();
            mUser = null;
        }

        // Prefill only. setText(null) leaves the field empty when no email was saved.
        if (mRememberState) {
            mCheckBox.setChecked(true);
            mEmail.setText(sharedPref.getString(getString(R.string.pref_email), null));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Together with onStart this means the field shows the saved email when the screen
        // returns, never what was typed.
        mEmail.setText("");     // never save the email, security aftermath
        mPassword.setText("");  // never save the password, security aftermath
    }





    /**
     * action when "Log In" Button is pressed
     *
     * @param view view
     */
    public void OnLoginBtnPressed(final View view) {
        // isInternetAvailable blocks the calling thread until a ping process exits.
        if (NetworkReceiver.isInternetAvailable()) {        // check if network is connected

            if (isClickable) {                  // prevent multiple clicking
                isClickable = false;
                final String email = mEmail.getText().toString().trim().toLowerCase();      // convert to lowercase + trim whitespace
                final String password = mPassword.getText().toString();     // password shouldn't trim whitespace
                // Each check puts an error on its own field. The tap guard is released so the user
                // can correct and retry.
                if (MyFunctions.isTextEmpty(mEmail, email)) {   // if the email is empty
                    isClickable = true;
                } else if (MyFunctions.isTextEmpty(mPassword, password)) { // if the password is empty
                    isClickable = true;
                } else if (!isLogging) {            // prevent multiple execution

                    // Held until one of the completion paths below clears it.
                    isLogging = true;   // lock
                    MyFunctions.closeSoftKeyboard(view);    // close keyboard
                    mProgressBar.setVisibility(View.VISIBLE);   // Display ProgressBar

                    mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Object>() {
                        @Override
                        public void onComplete(@NonNull Task<Object> task) {

                            if (task.isSuccessful()) {      // logging success

                                MyLog.d(TAG, "signInWithEmail:success");

                                // With remember off, the stored email is overwritten with "", so
                                // nothing from this login is kept.
                                SharedPreferences.Editor editor = sharedPref.edit();
                                if (mRememberState) editor.putString(getString(R.string.pref_email), email);
                                else editor.putString(getString(R.string.pref_email), "");
                                editor.apply();

                                mUser = mAuth.getCurrentUser();
                                if (mUser != null) {

                                    // The token result is only logged and does not gate the
                                    // navigation below.
                                    mUser.getIdToken(false).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<GetTokenResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                MyLog.d(TAG, "token= " + task.getResult().getToken());
                                            } else {
                                                MyLog.w(TAG, "failure:getIdToken", task.getException());
                                            }
                                        }
                                    });

                                    // create/update lastLogin timestamp
                                    com.google.firebase.database.FirebaseDatabase database = com.google.firebase.database.FirebaseDatabase.getInstance();
                                    // Written with server time before the verification check, so
                                    // unverified logins are stamped too.
                                    database.getReference("user").child(mUser.getUid()).child("lastLogin").setValue(ServerValue.TIMESTAMP);

                                    // check its verification
                                    if (mUser.isEmailVerified()) {    // if email is verified

                                        // decrypt password
                                        database.getReference("keyManager").child(mUser.getUid()).child("mpw").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull final com.google.firebase.database.DataSnapshot dataSnapshot) {

                                                MyLog.d(TAG, dataSnapshot.toString());
                                                // Gets the main-looper handler. The callback touches
                                                // views and starts activities.
                                                mCryptoThread = new Crypto.CryptoThread(mUiHandler, new Crypto.CryptoThread.Callback() {
                                                    @Override
                                                    public void OnWorkCompleted(ArrayList<String> listCallbacks) {
                                                        mProgressBar.setVisibility(View.GONE);  // unDisplay progressBar
                                                        isLogging = false;                      // unlock Not Logging
                                                        isClickable = true;

                                                        // A null result opens the error screen but keeps
                                                        // this activity on the back stack.
                                                        if (listCallbacks != null) {

                                                            Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
                                                            intent.putExtra("FragmentName", "listData");        // indicate which fragment should be called
                                                            // Only the first entry of the result list is passed
                                                            // on.
                                                            intent.putExtra(MASTER_PASSWORD, listCallbacks.get(0));
                                                            startActivity(intent);                                                  // start Intent
                                                            // Finished only on success, so Back from the list
                                                            // does not return to login.
                                                            MainActivity.this.finish();     // ‘MainActivity’ clean-up from the ‘back’ stack

                                                        } else {

                                                            Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
                                                            intent.putExtra("FragmentName", "error");           // indicate which fragment should be called
                                                            intent.putExtra("cause_msg", getString(R.string.MPWisNull));
                                                            startActivity(intent);                                                  // start Intent
                                                        }
                                                    }
                                                });
                                                // Started, then prepared, then given work, in that
                                                // order. getValue yields null if nothing is stored
                                                // at this path.
                                                mCryptoThread.start();
                                                mCryptoThread.prepareToWork();
                                                mCryptoThread.requestToWork(Crypto.CryptoThread.DECRYPT, dataSnapshot.getValue(String.class), password);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                                                // A cancelled read resets the same guards as the
                                                // other exits.
                                                mProgressBar.setVisibility(View.GONE);  // unDisplay progressBar
                                                isLogging = false;                      // unlock Not Logging
                                                isClickable = true;

                                                Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
                                                intent.putExtra("FragmentName", "error");           // indicate which fragment should be called
                                                intent.putExtra("cause_msg", databaseError.getMessage());     // need to show user the error cause.
                                                startActivity(intent);                          // start Intent
                                            }
                                        });
                                    } else {            // if email is NOT verified

                                        // The guards and progress bar are reset before navigating,
                                        // so the button works again on return.
                                        mProgressBar.setVisibility(View.GONE);  // unDisplay progressBar
                                        isLogging = false;                      // unlock Not Logging
                                        isClickable = true;

                                        Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
                                        intent.putExtra("FragmentName", "verifying");        // indicate which fragment should be called
                                        intent.putExtra(PASSWORD, password);
                                        startActivity(intent);                                  // start Intent
                                    }
                                }
                            } else try {         // if sign in fails, display a message to the user.

                                // The guards and progress bar are reset before rethrowing, so
                                // every catch below leaves the button usable.
                                isLogging = false;
                                isClickable = true;

                                mProgressBar.setVisibility(View.GONE);  // unDisplay progressBar
                                // Rethrown so the catches can sort it by type. h and i must stay
                                // before the general Exception clause.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidCredentialsException deniedEx) {      // access denied
                                Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
                                intent.putExtra("FragmentName", "denied");           // indicate which fragment should be called
                                startActivity(intent);                                  // start Intent

                            } catch (FirebaseAuthInvalidUserException authEx) {             // problems with the user account, told apart by error code

                                // Matched on the error-code string. Unknown codes fall through to
                                // the generic failure message.
                                switch (authEx.getErrorCode()) {
                                    case "ERROR_USER_DISABLED":    // user account has been disabled
                                        Toast.makeText(MainActivity.this, R.string.login_userDisabled, Toast.LENGTH_LONG).show();
                                        break;
                                    case "ERROR_USER_NOT_FOUND":    // user account does not exist or has been deleted
                                        Toast.makeText(MainActivity.this, R.string.login_notYetUser, Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        Toast.makeText(MainActivity.this, R.string.login_failMSG, Toast.LENGTH_LONG).show();
                                        break;
                                }
                                MyLog.w(TAG, "signInWithEmail:failure", authEx);
                            } catch (Exception ex) {        // If sign in fails, display a general message to the user.
                                Toast.makeText(MainActivity.this, R.string.login_failMSG, Toast.LENGTH_LONG).show();
                                MyLog.w(TAG, "signInWithEmail:failure", ex);
                            }
                        }
                    });
                }
            }
        } else {

            // No sign-in is tried and the guards are untouched when offline.
            Toast.makeText(this, R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checkbox click handler. It persists at once so the next onCreate sees it. The saved email
     * itself changes only on the next successful login.
     */
    public void rememberUser(View view) {
        mRememberState = ((CheckBox) view).isChecked();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.pref_rememberUser), mRememberState);
        editor.apply();
        MyLog.d(TAG, "rememberUser's state changed");
    }

    /**
     * Leaves this activity on the back stack, so Back returns to login.
     */
    public void signUserUp(View view) {
        MyLog.d(TAG, "Sign ME Up!");
        Intent intent = new Intent(MainActivity.this, FrameActivity.class);      // Explicit Intent by specifying its class name
        intent.putExtra("FragmentName", "signUp");        // indicate which fragment should be called
        startActivity(intent);
    }
}
