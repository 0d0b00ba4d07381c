/*
 * Dialog that lets the user choose how the data list is sorted, by time or by title. The host
 * activity must implement SortCallback. Each of the two options calls its callback method and then
 * closes the dialog.
 */
package com.lordelio.keymaster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Class providing sorting functionality for RV<Data>
 *
 */
public class SortFragment extends DialogFragment {
    private static final String TAG = "SortFragment";

    /**
     * Implemented by the host activity; onAttach fails with a ClassCastException otherwise.
     */
    interface SortCallback {
        void OnOrderByAlphabet();
        void OnOrderByTime();
    }
    private SortCallback callback;
    public SortFragment() {
        // Required empty public constructor
    }
    static SortFragment newInstance() {
        return new SortFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (SortCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement [SortCallback]");
        }
    }
    /**
     * Inflating with a null parent is intended here, because the AlertDialog supplies the
     * container for the view.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_sort, null);
        // Wrapping the context applies R.style.dialog to the dialog that the builder creates.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setView(v);
        TextView byTime = (TextView) v.findViewById(R.id.sort_byTime);
        TextView byAlphabet = (TextView) v.findViewById(R.id.sort_byAlphabet);
        byTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order by Time
                callback.OnOrderByTime();
                // The dialog closes only after the host has been told which order to use.
                dismiss();
            }
        });
        byAlphabet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order by Title
                callback.OnOrderByAlphabet();
                dismiss();
            }
        });
        return builder.create();
    }
}
