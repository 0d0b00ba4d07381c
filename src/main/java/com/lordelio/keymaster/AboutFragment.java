package com.lordelio.keymaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutFragment extends DialogFragment implements View.OnClickListener {
    private final static String TAG = "AboutFragment";

    /**
     * Static factory method for AboutFragment
     */
    static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * View.OnClickListener's only callback. Clicking the About message
     * will dismiss our AboutFragment
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /**
     * android.support.v4.app.DialogFragment.onCreateDialog step
     *
     * The About Message consumes its click events, so clicking it dismisses the Dialog.
     *
     * @param savedInstanceState unused
     * @return the AboutFragment as a modal Dialog instance
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //android.support.v7.view.ContextThemeWrapper 는 다이얼로그나 앨럿에서 테마를 적용하는 특수 목적 Context Wrapper입니다.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_about, null);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        //Tell the alertDialogBuilder about the view for this AboutFragment
        alertDialogBuilder.setView(v);
        //all we do is display the program's version and the About Message
        TextView tv = (TextView) v.findViewById(R.id.about_text);
        //Have the about_text view consume every click event
        tv.setOnClickListener(this);

        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tv.setText(getString(R.string.version) + version + "\n" + getString(R.string.aboutText));
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, "PackageManager.NameNotFoundException", e);
        }
        return alertDialogBuilder.create();
    }


}
