package com.lordelio.keymaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ErrorFragment extends Fragment {

    private static final String TAG = "ErrorFragment";
    // Caught error message
    static final String CAUSE_MSG = "cause_msg";

    // For displaying the error message
    private String mCause;

    public static ErrorFragment newInstance(String msg) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(CAUSE_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu is called only when arguments exist, so only then is
        // onPrepareOptionsMenu invoked to clear the menu and hide the back arrow.
        if (getArguments() != null) {
            // Get the error message to display
            mCause = getArguments().getString(CAUSE_MSG);
            // Take part in the options menu
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //*** Inflate the layout for this fragment
        View error = inflater.inflate(R.layout.content_error, container, false);

        if (error != null) {
            // The title is set here as well, because the catch blocks in FrameActivity show this
            // fragment without setting a title.
            getActivity().setTitle(getString(R.string.ErrorFragment_name));

            //** Display the error message
            TextView errorText = (TextView) error.findViewById(R.id.errorText);
            // mCause is null when no message was passed or the caught exception had none. setText
            // then shows empty text.
            errorText.setText(mCause);

            MyLog.d(TAG, mCause);
        }
        return error;
    }

    // Clear the menu and hide the back arrow button
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        ((FrameActivity)getActivity()).enableBackArrowIcon(false);
        super.onPrepareOptionsMenu(menu);
    }
}
