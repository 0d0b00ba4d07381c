/*
 * Holds the user on a waiting screen until their account email is verified, polling the signed-in
 * user once a second while the fragment is resumed. The button asks the auth service to send the
 * verification email again. Once verified, the encrypted master password is read from
 * keyManager/<uid>/mpw, decrypted with the account password from the arguments, and FrameActivity
 * is restarted in a fresh task on listData with it. If verification never arrives within the retry
 * limit, MainActivity is restarted instead.
 */
package com.lordelio.keymaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class VerifyingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VerifyingFragment";
    /**
     * Delay between verification checks, in milliseconds.
     */
    private static final long DELAY_TIME = 1000;
    private static final int MAX_FAIL = 60; // 60 seconds
    private NetworkReceiver.NetworkStatus mNetwork;
    private FirebaseUser mUser;
    /**
     * Account password from the arguments, used as the key to decrypt the stored master password.
     */
    private String mPW;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private Button mSend;
    private boolean mSingleClick;

    /**
     * Number of unverified checks so far; reset only in onCreateView, so it carries over across
     * pause and resume.
     */
    private int mFailCount;
    public static VerifyingFragment newInstance(String pw) {
        VerifyingFragment fragment = new VerifyingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("password", pw);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mNetwork = (NetworkReceiver.NetworkStatus) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement [NetworkReceiver.NetworkStatus]");
        }
    }

    @Override
    public void onClick(View v) {
        if(mSingleClick) {
            mSingleClick = false;

            if (mNetwork.isOnline()) {
                // The send completes asynchronously; its listener reports success with a toast or
                // shows the error in an ErrorFragment.
                mUser.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The user has left the screen: there is none to answer on.
                        if (getActivity() == null) return;
                        if (task.isSuccessful()) {
                            Toast.makeText(getActivity(),R.string.email_complete,Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Rethrowing the task's exception routes it into the catch so its
                                // message reaches the ErrorFragment.
                                throw task.getException();
                            } catch (Exception e) {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                                        ErrorFragment.newInstance(e.getMessage()), "error").commit();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
            }
            mSingleClick = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPW = getArguments().getString("password");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_verifying,container,false);
        if (view != null) {
            mUser = FirebaseAuth.getInstance().getCurrentUser();

            mSend = (Button) view.findViewById(R.id.verifyingBtn);
            mSend.setOnClickListener(this);

            mSingleClick = true;
            mFailCount = 0;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSend.setOnClickListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only while resumed: the pending check is dropped here and onResume
        // schedules a new one a second later.
        mUiHandler.removeCallbacks(checkEmailVerified);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHandler.postDelayed(checkEmailVerified,DELAY_TIME);
    }

    Runnable checkEmailVerified = new Runnable() {
        @Override
        public void run() {
            mUser.reload();

            // A verified email ends polling, since this branch never reschedules the check.
            if (mUser.isEmailVerified()) {
                /* Verified */
                FirebaseDatabase.getInstance().getReference("keyManager").child(mUser.getUid()).child("mpw").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        MyLog.d(TAG,dataSnapshot.toString());
                        String mpw_encrypted = dataSnapshot.getValue(String.class);
                        // The master password is decrypted with the account password, then
                        // FrameActivity starts in a new, cleared task showing listData and
                        // receives it as an extra.
                        String mpw_plain = Crypto.decrypt(mpw_encrypted,mPW);
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        Intent main = new Intent(getActivity(), FrameActivity.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        main.putExtra("FragmentName", "listData");
                        main.putExtra("MasterPassword", mpw_plain);
                        startActivity(main);
                        getActivity().finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ErrorFragment.newInstance(databaseError.getMessage())).commit();
                    }
                });
            } else {
                /* Not Verified */
                if (mFailCount < MAX_FAIL) {
                    mFailCount++;
                    mUiHandler.postDelayed(checkEmailVerified,DELAY_TIME);
                    MyLog.d(TAG, "Email has yet to be verified! - " + mFailCount);
                } else {
                    // On timeout the back stack is cleared and MainActivity restarts in a fresh
                    // task.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Intent main = new Intent(getActivity(), MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(main);
                    MyLog.d(TAG, "Going back to MainActivity");
                }
            }
        }
    };
}
