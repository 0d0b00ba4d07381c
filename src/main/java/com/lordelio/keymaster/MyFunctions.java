package com.lordelio.keymaster;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static UI helpers. The validators set or clear the field's error and return true on failure.
 */
class MyFunctions {
    private static final String TAG = "MyFunctions";
    private static final long VIBRATE_TIME = 70;  // used for Vibrator

    /**
     * close the soft keyboard on screen
     *
     * @param activity {@link Activity}
     */
    static void closeSoftKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide from, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    static void closeSoftKeyboard(View v) {

        // Unlike the Activity overload, this needs no focused view, only the given view's context
        // and window.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * check if password1 matches password2
     *
     * @param mPasswordView        {@link EditText}
     * @param password             String
     * @param mPasswordConfirmView {@link EditText}
     * @param passwordConfirmed    String
     * @return boolean (true, if the passwords don't match, otherwise false)
     */
    static boolean confirmPW(EditText mPasswordView, String password, EditText mPasswordConfirmView, String passwordConfirmed) {

        // Returns true on mismatch, the opposite of what the name suggests. Both fields get the
        // same error.
        boolean isError = false;
        if (!password.equals(passwordConfirmed)) {
            MyLog.d(TAG, "Passwords don't match");
            mPasswordView.setError(mPasswordView.getContext().getString(R.string.failToConfirm));
            mPasswordConfirmView.setError(mPasswordConfirmView.getContext().getString(R.string.failToConfirm));
            isError = true;
        } else {
            // A match clears errors left over from an earlier mismatch.
            mPasswordView.setError(null);
            mPasswordConfirmView.setError(null);
        }
        return isError;
    }

    /**
     * generate a unique tag from the current time in milliseconds.
     *
     * @return A String version of the UniqueTag
     */
    static String generateUniqueTag() {
        // Two calls within the same millisecond return the same string, so their keys collide.
        return Long.valueOf(System.currentTimeMillis()).toString();
    }

    /**
     * Return the First Char from Input String
     *
     * @param string String
     * @return String, the First Char from Input String
     */
    static String getFirstChar(String string) {

        // Empty input gives "" instead of throwing. Only the first UTF-16 unit is taken, so a
        // surrogate pair is split.
        return string.isEmpty() ? "" : string.substring(0, 1);
    }

    /**
     * if input text field is empty
     *
     * @param mText {@link EditText}
     * @param text  String
     * @return boolean (true, if is empty, otherwise false)
     */
    static boolean isTextEmpty(EditText mText, String text) {

        boolean isEmpty = false;
        // Only an exactly empty string counts. A password of "   " passes, because MainActivity
        // trims the email but not the password.
        if (text.isEmpty()) {
            mText.setError(mText.getContext().getString(R.string.emptyWarning));
            MyLog.d(TAG, "Text field is empty");
            isEmpty = true;
        } else {
            mText.setError(null);
        }
        return isEmpty;
    }

    /**
     * map the extra data and makes it easy for update to firebase.
     *
     * @param timestamp      Unique Tag
     * @param mDataSafe      A Safe Data
     * @param mDataNotSafe   A Not-Safe Data
     * @return Map, the map data
     */
    static Map<String, Object> mapData(String timestamp, Map<String, Object> mDataSafe, Map<String, Object> mDataNotSafe) {

        // synchronized map
        Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());
        FirebaseUser mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mFirebaseUser != null) {
            String uid = mFirebaseUser.getUid();     // getUserID
            map.put("/safe/" + uid + "/" + timestamp, mDataSafe);
            map.put("/table/" + uid + "/" + timestamp, mDataNotSafe);
        } else {
            MyLog.e(TAG, "mapData: Unable to get USER");
            // Null when no user is signed in, and callers must check for it.
            map = null;
        }

        return map;
    }

    /**
     * setting TextView with given time.
     *
     * @param textview  textview you want to change.
     * @param timestamp timestamp.
     * @param stringID  resource ID for string message.
     */
    static void setTimeOnTextView(TextView textview, long timestamp, int stringID) {

        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
        // pattern uses zero-padded fields and a 24-hour clock.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        date.setTime(timestamp);
        // The prefix is joined with no separator, so any spacing must be in the string resource.
        textview.setText(textview.getContext().getString(stringID) + fmt.format(date));
    }

    /**
     * toggle "fav" User preference.
     *
     * @param favStarView star icon to update
     * @param data        item whose favStar is toggled
     */
    static void toggleFavStar(ImageView favStarView, Data data) {

        // Flips only the in-memory flag. Saving it is left to the caller.
        data.favStar = !data.favStar;
        int imageID = data.favStar
                ? R.drawable.ic_action_star_10
                : R.drawable.ic_action_star_0;

        // put in the icon
        favStarView.setImageDrawable(favStarView.getContext().getDrawable(imageID));
    }

    /**
     * check if the password is strong enough
     *
     * @param mPasswordView passwordView
     * @param password      String
     * @return boolean (true, is too weak, otherwise false)
     */
    static boolean validatePW(EditText mPasswordView, String password) {
        // Check for a valid password length.
        boolean isError = false;
        // Only length is checked: 6 characters pass, 5 fail.
        if (password.length() < 6) {
            MyLog.d(TAG, "Short Password");
            mPasswordView.setError(mPasswordView.getContext().getString(R.string.invalidPassword));
            isError = true;
        } else {
            mPasswordView.setError(null);
        }
        return isError;
    }

    static void vibrate(Context context) {   // used for Vibrator

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // The VibrationEffect API exists only from API 26. Older devices take the duration
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(VIBRATE_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(VIBRATE_TIME);
        }
    }
}
