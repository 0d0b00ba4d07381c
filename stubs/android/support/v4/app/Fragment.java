// Stand-in for the support library's Fragment (the support library is served only as AAR
// archives). It is not a framework fragment itself: it owns one, its host, that the framework's
// FragmentManager adds, shows and pops, and that hands the lifecycle and menu calls on to it.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** The framework fragment that stands for this one. */
    public final Host host = new Host(this);

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public Bundle getArguments() {
        return host.getArguments();
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public String getTag() {
        return host.getTag();
    }

    public boolean isVisible() {
        return host.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The framework fragment behind an app fragment. A framework DialogFragment added into a
     * container acts as a plain fragment, so one host serves both kinds.
     */
    public static class Host extends android.app.DialogFragment {
        public final Fragment fragment;

        Host(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            fragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) fragment).onCreateDialog(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            fragment.onStop();
        }

        @Override
        public void onDestroyView() {
            fragment.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            fragment.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return fragment.onOptionsItemSelected(item);
        }
    }
}
