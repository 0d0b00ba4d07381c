package com.lordelio.keymaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

// All fragments are hosted by this activity and replace the one in foreground
public class FrameActivity extends AppCompatActivity
        implements RVItemUpdater, SortFragment.SortCallback, NetworkReceiver.NetworkStatus {

    private static final String TAG = "FrameActivity";

    // Intent extra key of the fragment name to start
    static final String FRAGMENT_NAME = "FragmentName";

    // Intent-fragment
    // Sign up screen
    static final String SIGNUP = "signUp";
    // Verifying screen
    static final String VERIFYING = "verifying";
    // Denied screen
    static final String DENIED = "denied";
    // For displaying all list of data
    static final String LISTDATA = "listData";
    final static String ADD = "add";
    final static String SORT = "sort";
    final static String UPDATE = "update";
    // Displaying a certain entity
    final static String SHOWDATA = "showData";
    // For displaying the error screen
    final static String ERROR = "error";
    final static String RESET = "reset";
    final static String ABOUT = "about";
    // For change user profile
    final static String PROFILE = "profile";

    // For checking the status of network
    private NetworkReceiver mNetwork;

    @Override
    // Implement the method in listDataFragment by SortFragment
    public void OnOrderByAlphabet(){

        // Any exception from the list fragment replaces the content with an ErrorFragment carrying
        // its message, with ERROR passed as its name.
        try {
            // Get the reference for instance of ListDataFragment
            ListDataFragment listDataFragment =
                    (ListDataFragment) getSupportFragmentManager().findFragmentByTag(LISTDATA);

            // When no ListDataFragment comes back, the sort request is dropped without any error.
            if (listDataFragment != null) {
                //*** Call ListDataFragment's orderByAlphabet() method
                listDataFragment.orderByAlphabet();
            }

        } catch (Exception e) {
            MyLog.e(TAG, "Failure:OnOrderByAlphabet", e.getCause());
            // Go to ErrorFragment with the caught message
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ErrorFragment.newInstance(e.getMessage()), ERROR).commit();
        }
    }

    @Override
    // Implement the method in listDataFragment by SortFragment
    public void OnOrderByTime(){

        try {
            // Get the reference for instance of ListDataFragment
            ListDataFragment listDataFragment =
                    (ListDataFragment) getSupportFragmentManager().findFragmentByTag(LISTDATA);

            if (listDataFragment != null) {
                //*** Call ListDataFragment's orderByTime() method
                listDataFragment.orderByTime();
            }

        } catch (Exception e) {
            MyLog.e(TAG, "Failure:OnOrderByTime", e.getCause());
            // Go to ErrorFragment with the caught message
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ErrorFragment.newInstance(e.getMessage()), ERROR).commit();
        }
    }

    // For enabling the backArrow button in the left of the titleBar
    void enableBackArrowIcon(boolean enable){
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            //** Show/Hide the backArrow
            supportActionBar.setDisplayHomeAsUpEnabled(enable);
            supportActionBar.setHomeButtonEnabled(enable);
        }
    }

    @Override
    // For checking the status of network
    public boolean isOnline() {
        // mNetwork exists only between onCreate and onDestroy, so calling this outside that span
        // throws NullPointerException.
        MyLog.d(TAG, "Network Online: " + mNetwork.online);
        return mNetwork.online;
    }

    @Override
    public void onBackPressed() {
        MyLog.d(TAG, "onBackPressed: BackStack- " + getSupportFragmentManager().getBackStackEntryCount());
        // The press is consumed here only while the back stack has an entry. Otherwise the default
        // handling runs and can close the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pop the top fragment from the back stack
            getSupportFragmentManager().popBackStack();
            MyLog.d(TAG, "popBackStack");
        } else {
            MyLog.d(TAG, "onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry FRAGMENT_NAME, because switching on a null string throws
        // NullPointerException before any fragment is chosen.
        super.onCreate(savedInstanceState);

        // Block screenshots of the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // For all activities' design-inflated
        setContentView(R.layout.activity_frame);

        // Create a instance of NetworkReceiver
        mNetwork = NetworkReceiver.newInstance();
        // Subscribe state of network changes
        mNetwork.register(this);

        //** Get the fragment name from intent, frame activity starts fragment by this fragment name
        String fragmentName = getIntent().getStringExtra(FRAGMENT_NAME);

        // Reference to the fragment to start
        Fragment fragment;

        // Detect and staring fragment with intent-fragment
        switch (fragmentName) {
            // Only these five names start a fragment here. Any other name, including ADD or SORT,
            // shows an ErrorFragment naming it.
            case SIGNUP:
                fragment = SignUpFragment.newInstance();
                setTitle(getString(R.string.SignUpFragment_name));
                break;
            case VERIFYING:
                // The "password" and "MasterPassword" extras are read by literal key, so senders
                // must use exactly these strings.
                fragment = VerifyingFragment.newInstance(
                        getIntent().getStringExtra("password"));
                setTitle(getString(R.string.VerifyingFragment_name));
                break;
            case DENIED:
                // When started from here, the denied screen always shows REASON2.
                fragment = DeniedFragment.newInstance(DeniedFragment.REASON2);
                setTitle(getString(R.string.DeniedFragment_name));
                break;
            case LISTDATA:
                fragment = ListDataFragment.newInstance(
                        getIntent().getStringExtra("MasterPassword"));
                break;
            case ERROR:
                fragment = ErrorFragment.newInstance(
                        getIntent().getStringExtra(ErrorFragment.CAUSE_MSG));
                setTitle(getString(R.string.ErrorFragment_name));
                break;
            default:
                fragment = ErrorFragment.newInstance(
                        "Failed to identify the fragment name:" + "\n" + fragmentName);
                setTitle(getString(R.string.ErrorFragment_name));
                MyLog.e(TAG, "Illegal fragment name!");
                break;
        }

        // fragmentName is passed along with the fragment. The handlers below pass LISTDATA to
        // findFragmentByTag to reach the list fragment, so they reach it only when it was started
        // under that name.
        if (fragment != null) {
            //**** Start the fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragmentName).commit();

            MyLog.d(TAG, "Activity starts fragment.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //*** Un-subscribe to get the state of network
        mNetwork.unregister(this);
        // unregister must run before this line, and isOnline fails from here on.
        mNetwork = null;
    }

    @Override
    public void onItemDismiss(int position) {

        try {
            // Get the reference for instance of ListDataFragment
            ListDataFragment listDataFragment =
                    (ListDataFragment) getSupportFragmentManager().findFragmentByTag(LISTDATA);

            if (listDataFragment != null) {
                //*** Call ListDataFragment's deleteItem() method
                listDataFragment.deleteItem(position);
            }

        } catch (Exception e) {
            MyLog.e(TAG, "Failure:onItemDismiss", e.getCause());
            // Go to ErrorFragment with the caught message
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ErrorFragment.newInstance(e.getMessage()), ERROR).commit();
        }
    }

    @Override
    // Enable click the backArrow button in the action bar
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onOptionsItemSelected;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The back arrow takes the same path as the back key, so it pops entries before
                // closing the activity.
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized. Invoke the superclass to handle it.
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    protected void onStart() {
        super.onStart();

        //** Set support actionBar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Get the instance of the support actionBar
        ActionBar supportActionBar = getSupportActionBar();
        // Shown on every start. ErrorFragment hides it again through enableBackArrowIcon(false).
        if(supportActionBar != null) {
            //** Show/Hide the backArrow
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.d(TAG, TAG + ":onStop");
        // The activity finishes whenever it stops, so leaving it closes it and its fragments
        // instead of keeping them for a later return.
        finish();
    }

    /**
     * If no list fragment is reached, onUpdated is never called, so callers must not wait on it.
     */
    @Override
    public void update(int activeIndex, DataContent dataContent, Data data,
                       String password, RVItemUpdater.UpdatedCallback onUpdated) {

        try {
            // Get the reference for instance of ListDataFragment
            ListDataFragment listDataFragment =
                    (ListDataFragment) getSupportFragmentManager().findFragmentByTag(LISTDATA);

            if (listDataFragment != null) {
                //*** Call ListDataFragment's update() for data-item update
                listDataFragment.update(activeIndex, dataContent, data, password, onUpdated);
            }

        } catch (Exception e) {
            MyLog.e(TAG, "Failure:updateItemFavStar", e.getCause());
            // Go to ErrorFragment with the caught message
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ErrorFragment.newInstance(e.getMessage()), ERROR).commit();
        }
    }

    /**
     * If no list fragment is reached, the callback is never invoked.
     */
    @Override
    public void updateItemFavStar(int activeIndex, String title,
                            final FavStarUpdatedCallback callback) {

        try {
            // Get the reference for instance of ListDataFragment
            ListDataFragment listDataFragment =
                    (ListDataFragment) getSupportFragmentManager().findFragmentByTag(LISTDATA);

            if (listDataFragment != null) {
                //*** Call ListDataFragment's updateFavStar() for data-item update
                listDataFragment.updateFavStar(activeIndex, title, callback);
            }

        } catch (Exception e) {
            MyLog.e(TAG, "Failure:updateItemFavStar", e.getCause());
            // Go to ErrorFragment with the caught message
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    ErrorFragment.newInstance(e.getMessage()), ERROR).commit();
        }
    }

}
