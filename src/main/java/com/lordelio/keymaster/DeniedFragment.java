/*
 * Shows why access was denied: newInstance stores a reason code in the fragment's arguments,
 * onCreate reads it into mReason, and onCreateView picks the matching string for the deniedText
 * view.
 */
package com.lordelio.keymaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DeniedFragment extends Fragment {

    private static final String TAG = "DeniedFragment";
    // Argument key of the reason
    private static final String DENIED_REASON = "reason";
    static final int REASON1 = 1;
    static final int REASON2 = 2;

    // For displaying the reason of failure
    private int mReason;

    /**
     * The reason goes into the arguments bundle so it survives the system recreating the fragment;
     * a null Integer would throw when unboxed for putInt.
     */
    public static DeniedFragment newInstance(Integer reason) {
        DeniedFragment fragment = new DeniedFragment();
        Bundle args = new Bundle();
        args.putInt(DENIED_REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mReason stays 0, which matches neither reason.
        if (getArguments() != null) {
            // Get the reason to display
            mReason = getArguments().getInt(DENIED_REASON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //*** Inflate the layout for this fragment
        View denied = inflater.inflate(R.layout.content_denied, container, false);

        if (denied != null) {
            //** Display the reason
            TextView deniedText = (TextView) denied.findViewById(R.id.deniedText);

            switch (mReason) {
                case REASON1:
                    deniedText.setText(getString(R.string.denied_reason1));
                    break;
                case REASON2:
                    deniedText.setText(getString(R.string.denied_reason2));
                    break;
                // Any other code, such as 0, only logs an error and leaves the text as the layout
                // defines it.
                default:
                    MyLog.e(TAG, "Illegal reason:" + mReason);
            }
        }
        return denied;
    }

}
