/*
 * Drives the entry list screen. Each test makes a fresh account, writes encrypted entries straight
 * to the database, opens the list with the master password, then acts on it with menu clicks,
 * synthetic touches and button clicks. Results are checked on screen through card titles and text
 * fields. Writes are also checked by reading the table and safe paths back and decrypting them
 * with the same master password. ScreensTest uses the static helpers here to reach the list.
 */
package com.lordelio.keymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Jobs 5 to 11: the entry list and what is done to its entries. */
public class EntryTest extends Harness {

    /** The list of the signed-in user, once it has loaded and shows that many cards. */
    static FrameActivity list(final int cards) {
        // Waits until the progress view is gone and exactly that many cards are laid out.
        // RecyclerView children are only the attached views, so asking for more cards than fit on
        // screen would never match and the wait would time out.
        final FrameActivity activity = frame(FrameActivity.LISTDATA, MainActivity.MASTER_PASSWORD, MPW);
        waitFor(() -> activity.findViewById(R.id.list_progress).getVisibility() == View.GONE
                && cardList(activity).getChildCount() == cards);
        return activity;
    }

    static RecyclerView cardList(FrameActivity activity) {
        return activity.findViewById(R.id.listdata_recycler);
    }

    static String titles(FrameActivity activity) {
        // Card titles in on-screen order, joined by commas with no spaces; an empty list gives the
        // empty string.
        RecyclerView list = cardList(activity);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (i > 0) titles.append(',');
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.card_title)).getText());
        }
        return titles.toString();
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static float middle(View card) {
        // Vertical centre of a card in the list's own coordinates, since getTop is relative to the
        // parent; a card at top 100 with height 60 gives 130.
        return card.getTop() + card.getHeight() / 2f;
    }

    static void longPress(FrameActivity activity, int card) {
        RecyclerView list = cardList(activity);
        float y = middle(list.getChildAt(card));
        // Down and up share one downTime so they form a single gesture; the 1000 ms of main-looper
        // time between them lets the held touch count as a long press before the up arrives.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 20, y, down);
        pause(1000);
        touch(list, MotionEvent.ACTION_UP, 20, y, down);
        idle();
    }

    static void doubleTap(RecyclerView list) {
        // Two down/up pairs at (20, 20), near the top-left of the first card, each with its own
        // downTime and followed by 100 ms of looper time.
        for (int tap = 0; tap < 2; tap++) {
            long down = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, 20, 20, down);
            touch(list, MotionEvent.ACTION_UP, 20, 20, down);
            pause(100);
        }
    }

    static Menu menu(FrameActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void listShowsDecryptedTitlesInFirstCharOrder() {
        account(newEmail(), true);
        entry("banana", "yellow", false);
        entry("apple", "red", true);
        entry("cherry", "dark", false);
        // Entries are written out of order and only apple is starred; the expected string follows
        // the titles' first letters, not the order of writing.
        assertEquals("apple,banana,cherry", titles(list(3)));
    }

    @Test
    public void addStoresTheEntryEncryptedAndTheListShowsIt() {
        account(newEmail(), true);
        final FrameActivity activity = list(0);
        shadowOf(activity).clickMenuItem(R.id.menu_addData);
        idle();
        SignInTest.type(activity, R.id.add_title, "bank");
        SignInTest.type(activity, R.id.add_content, "pin 1234");
        activity.findViewById(R.id.add_favStar).performClick();
        activity.findViewById(R.id.add_addBtn).performClick();
        // The list view is checked first, because titles would throw on a missing view while the
        // add screen is still shown.
        waitFor(() -> activity.findViewById(R.id.listdata_recycler) != null && "bank".equals(titles(activity)));

        // The row under table/uid holds the encrypted title and the star, while the content sits
        // apart under safe/uid/key; both decrypt with the master password.
        Map<?, ?> table = (Map<?, ?>) read("table/" + uid());
        assertEquals(1, table.size());
        Object key = table.keySet().iterator().next();
        Map<?, ?> row = (Map<?, ?>) table.get(key);
        assertEquals("bank", Crypto.decrypt((String) row.get("title"), MPW));
        assertEquals(true, row.get("favStar"));
        assertEquals("pin 1234", Crypto.decrypt((String) read("safe/" + uid() + "/" + key + "/content"), MPW));

        shadowOf(activity).clickMenuItem(R.id.menu_addData);
        idle();
        SignInTest.type(activity, R.id.add_title, "left before the answer");
        activity.findViewById(R.id.add_addBtn).performClick();
        // This second add is clicked and back pressed before its write is answered; the entry must
        // still be stored and the list shown again.
        back(activity);
        waitFor(() -> ((Map<?, ?>) read("table/" + uid())).size() == 2);
        assertTrue(cardList(activity).isShown());
    }

    @Test
    public void showDecryptsTheContentAndSavesAToggledStar() {
        account(newEmail(), true);
        String key = entry("mail", "hunter22", false);
        final FrameActivity activity = list(1);
        longPress(activity, 0);
        waitForText(activity, R.id.show_content, "hunter22");
        assertEquals("mail", text(activity, R.id.show_title));

        activity.findViewById(R.id.show_favStar).performClick();
        SignInTest.waitForToast(R.string.update_complete);
        assertEquals(true, read("table/" + uid() + "/" + key + "/favStar"));
    }

    @Test
    public void updateSavesTheNewContentAndShowsItWithTheNewTime() {
        account(newEmail(), true);
        String key = entry("mail", "old content", false);
        long before = (Long) read("table/" + uid() + "/" + key + "/lastUpdated");
        final FrameActivity activity = list(1);
        longPress(activity, 0);
        waitForText(activity, R.id.show_content, "old content");
        activity.findViewById(R.id.show_editBtn).performClick();
        idle();
        assertEquals("old content", text(activity, R.id.update_content));
        SignInTest.type(activity, R.id.update_content, "new content");
        activity.findViewById(R.id.update_updateBtn).performClick();
        waitForText(activity, R.id.show_content, "new content");

        long after = (Long) read("table/" + uid() + "/" + key + "/lastUpdated");
        assertTrue(after > before);
        assertEquals("new content", Crypto.decrypt((String) read("safe/" + uid() + "/" + key + "/content"), MPW));
        // The show screen labels the time with this pattern in the default locale, so the expected
        // text is the label followed by the stored time formatted the same way.
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(after));
        assertEquals(activity.getString(R.string.time_lastUpdated) + time, text(activity, R.id.show_lastUpdate));
    }

    @Test
    public void longPressInEditModeOpensTheUpdateScreenWithTheStoredContent() {
        account(newEmail(), true);
        String key = entry("mail", "stored content", false);
        final FrameActivity activity = list(1);
        shadowOf(activity).clickMenuItem(R.id.menu_editData);
        RecyclerView list = cardList(activity);
        float y = middle(list.getChildAt(0));
        long down = SystemClock.uptimeMillis();
        // Only the down is sent here; the up follows the early tap, so the press is still held
        // while the update screen opens.
        touch(list, MotionEvent.ACTION_DOWN, 20, y, down);
        // One task at a time up to the update screen, so that update is tapped before the download.
        while (activity.findViewById(R.id.update_updateBtn) == null) shadowOf(Looper.getMainLooper()).runOneTask();
        activity.findViewById(R.id.update_updateBtn).performClick();
        assertTrue("the early tap starts no upload", activity.findViewById(R.id.update_favStar).hasOnClickListeners());
        touch(list, MotionEvent.ACTION_UP, 20, y, down);
        waitForText(activity, R.id.update_content, "stored content");
        assertEquals("mail", text(activity, R.id.update_title));
        // The stored cipher still decrypts to the original content, so the early tap wrote nothing
        // over it.
        assertEquals("stored content", Crypto.decrypt((String) read("safe/" + uid() + "/" + key + "/content"), MPW));
    }

    @Test
    public void swipeInEditModeAndTheDeleteMenuRemoveTheEntry() {
        account(newEmail(), true);
        String alpha = entry("alpha", "a", false);
        String beta = entry("beta", "b", false);
        final FrameActivity activity = list(2);
        RecyclerView list = cardList(activity);
        // The double tap puts the list into edit mode, where a swipe deletes; the swipe runs from
        // 5 px in from the left edge to 5 px short of the right edge of the first card.
        doubleTap(list);
        View card = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 5, middle(card), down);
        touch(list, MotionEvent.ACTION_MOVE, card.getWidth() - 5, middle(card), down);
        touch(list, MotionEvent.ACTION_UP, card.getWidth() - 5, middle(card), down);
        waitFor(() -> "beta".equals(titles(activity)));
        assertNull(read("table/" + uid() + "/" + alpha));
        assertNull(read("safe/" + uid() + "/" + alpha));

        longPress(activity, 0);
        waitForText(activity, R.id.show_content, "b");
        // The show screen has its own delete item; after it the list returns empty and both paths
        // of the entry are gone.
        shadowOf(activity).clickMenuItem(R.id.menu_deleteData_show);
        waitFor(() -> cardList(activity).isShown() && cardList(activity).getChildCount() == 0);
        assertNull(read("table/" + uid() + "/" + beta));
        assertNull(read("safe/" + uid() + "/" + beta));
    }

    @Test
    public void sortByTimeReordersTheList() {
        account(newEmail(), true);
        entry("zebra", "older", false);
        // The pause puts a second of looper time between the two writes; before sorting, the list
        // is still in first-letter order.
        pause(1000);
        entry("apple", "newer", false);
        final FrameActivity activity = list(2);
        assertEquals("apple,zebra", titles(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_sortData);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_byTime).performClick();
        waitFor(() -> "zebra,apple".equals(titles(activity)));
    }

    @Test
    public void doubleTapEntersEditModeAndDoneLeavesIt() {
        account(newEmail(), true);
        entry("one", "1", false);
        FrameActivity activity = list(1);
        assertNotNull(menu(activity).findItem(R.id.menu_addData));
        doubleTap(cardList(activity));
        // Waiting twice the long-press timeout shows the double tap was not taken as a long press,
        // which would have left the list for the show screen.
        pause(2 * ViewConfiguration.getLongPressTimeout());
        assertTrue("the list stays", cardList(activity).isShown());
        assertNotNull(menu(activity).findItem(R.id.menu_done));
        assertNull(menu(activity).findItem(R.id.menu_addData));
        // Edit mode swaps the add item for done and animates the cards; done reverses all three.
        assertNotNull("the cards shake", cardList(activity).getChildAt(0).getAnimation());

        shadowOf(activity).clickMenuItem(R.id.menu_done);
        idle();
        assertNotNull(menu(activity).findItem(R.id.menu_addData));
        assertNull(menu(activity).findItem(R.id.menu_done));
        assertNull("the cards stop", cardList(activity).getChildAt(0).getAnimation());
    }
}
