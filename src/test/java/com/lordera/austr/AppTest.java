/*
 * Robolectric tests that drive the app as a user would: each starts the launcher through RunApp,
 * taps lists, grids and buttons, and follows the intent each screen started with RunApp.next. They
 * cover the unpacked test.zip asset, the type filter, four-per-page grid paging, swipes, the
 * description screen and the ad timers. Every started activity is recorded in the shared
 * RunApp.started list, which pauseAll empties after each test.
 */
package com.lordera.austr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's jobs, each run from the launcher through the screens the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Stops the interstitial timers of the activities a test started. */
    @After
    public void pauseAll() {
        // started is static, so without the clear the next test would pause controllers of
        // activities it never started.
        for (ActivityController<? extends Activity> controller : RunApp.started)
            controller.pause();
        RunApp.started.clear();
    }

    /** The grid that tapping that row of the launcher's list opens. */
    private static GridViewEActivity continent(Activity main, int row) {
        ((ListView) main.findViewById(R.id.main_list_)).performItemClick(null, row, 0);
        // The click only records the intent the launcher started; next builds that activity.
        return (GridViewEActivity) RunApp.next(main);
    }

    /** The grid of Europe, the second continent, opened from the launcher. */
    private static GridViewEActivity europe() {
        return continent(RunApp.launch(), 1);
    }

    /**
     * The list's rows are not there when setup returns, so this runs the looper until listView has
     * any.
     */
    private static MainTableList loadedList(Activity from) {
        MainTableList list = (MainTableList) RunApp.next(from);
        RunApp.await(() -> list.listView.getCount() > 0);
        return list;
    }

    /**
     * Two events only, a down at fromX and an up at toX, both at y 100 and time 0; no ACTION_MOVE
     * is sent between them.
     */
    private static void swipe(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static String text(Activity activity, int id) {
        // Trimmed, so spaces or newlines around the shown text do not affect the comparison.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The grid's cells are those names, each with its icon. */
    private static void assertCells(GridViewEActivity grid, String... names) {
        GridView cells = grid.findViewById(R.id.gridView1);
        Adapter adapter = cells.getAdapter();
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], adapter.getItem(i));
            // A fresh cell with no recycled view, so the icon checked is the one the adapter sets
            // for this position; a null drawable would mean no bitmap reached that position.
            View cell = adapter.getView(i, null, cells);
            assertNotNull(((ImageView) cell.findViewById(R.id.icon)).getDrawable());
        }
    }

    @Test
    public void startUnpacksTheZipOnceAndListsTheContinents() {
        Activity main = RunApp.launch();
        assertTrue(main instanceof MainList);
        // launch has already waited for the dialog's removal, but it stays the latest dialog
        // recorded.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        String[] unpacked = new File(constants.getFilePath(main)).list();
        // File.list gives no fixed order, so it is sorted before comparing with the eight entries
        // of test.zip.
        Arrays.sort(unpacked);
        assertEquals(Arrays.asList("au.png#Oceania#Australia", "de.png#Europe#Germany", "es.png#Europe#Spain",
                "fr.png#Europe#France", "gr.png#Europe#Greece", "it.png#Europe#Italy",
                "nz.png#Oceania#New Zealand", "pl.png#Europe#Poland"), Arrays.asList(unpacked));
        ListView list = main.findViewById(R.id.main_list_);
        // Each type appears once although Europe has six entries.
        assertEquals(2, list.getCount());
        assertEquals("Oceania", list.getItemAtPosition(0));
        assertEquals("Europe", list.getItemAtPosition(1));
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());

        // once unpacked, a later start shows no dialog
        assertNull(shadowOf(RunApp.launch()).getLastShownDialogId());
    }

    @Test
    public void theTypeFilterMatchesTheWholeTypeOnly() {
        Activity main = RunApp.launch();
        // Oceania has the au and nz entries. "Europ" fails because the whole type is compared with
        // equals, and "France" because only the type part is matched, never the name.
        assertEquals(2, Decompress.get_filenames_from_zipfile_in_asset_fltr(main, "test.zip", "Oceania").size());
        assertTrue(Decompress.get_filenames_from_zipfile_in_asset_fltr(main, "test.zip", "Europ").isEmpty());
        assertTrue(Decompress.get_filenames_from_zipfile_in_asset_fltr(main, "test.zip", "France").isEmpty());
    }

    @Test
    public void tappingAContinentOpensItsGridAtPageOne() {
        GridViewEActivity grid = europe();
        // Grid pages count from 1.
        assertEquals("Europe", grid.TYPE);
        assertEquals(1, grid.PAGE);
    }

    @Test
    public void gridShowsFourEntriesAPageAndTheLastFourOnTheLastPage() {
        GridViewEActivity grid = europe();
        assertEquals("Europe", text(grid, R.id.title_d));
        // The six Europe names in order are France, Germany, Greece, Italy, Poland, Spain; page 1
        // takes the first four.
        assertCells(grid, "France", "Germany", "Greece", "Italy");
        // Six entries at four a page round up to two pages.
        assertEquals("1/2", text(grid, R.id.page));
        assertEquals(View.INVISIBLE, grid.prevButton.getVisibility());
        assertEquals(View.VISIBLE, grid.nextButton.getVisibility());

        grid.nextButton.performClick();
        GridViewEActivity last = (GridViewEActivity) RunApp.next(grid);
        // The last page shows the final four entries, indexes 2 to 5, so Greece and Italy repeat
        // from page 1 instead of leaving two cells empty.
        assertCells(last, "Greece", "Italy", "Poland", "Spain");
        assertEquals("2/2", text(last, R.id.page));
        assertEquals(View.VISIBLE, last.prevButton.getVisibility());
        assertEquals(View.INVISIBLE, last.nextButton.getVisibility());
    }

    @Test
    public void aTypeOfFewerThanFourEntriesFitsOnePage() {
        // Row 0 is Oceania: two entries give one page, with both page buttons invisible, not gone.
        GridViewEActivity grid = continent(RunApp.launch(), 0);
        assertCells(grid, "Australia", "New Zealand");
        assertEquals("1/1", text(grid, R.id.page));
        assertEquals(View.INVISIBLE, grid.prevButton.getVisibility());
        assertEquals(View.INVISIBLE, grid.nextButton.getVisibility());
    }

    @Test
    public void swipesOverHalfTheWidthAndPrevOpenTheNeighbouringPage() {
        GridViewEActivity grid = europe();
        View cells = grid.findViewById(R.id.gridView1);
        // A 100 px leftward move is too short to page, so nothing is started; the 290 px move
        // below is enough.
        swipe(cells, 300, 200);
        assertNull(shadowOf(grid).getNextStartedActivity());

        // Leftward opens the next page and finishes the current one, so pages replace each other
        // rather than stack.
        swipe(cells, 300, 10);
        assertTrue(grid.isFinishing());
        GridViewEActivity second = (GridViewEActivity) RunApp.next(grid);
        assertEquals(2, second.PAGE);

        // Rightward from page 2 opens page 1.
        swipe(second.findViewById(R.id.gridView1), 10, 300);
        assertEquals(1, ((GridViewEActivity) RunApp.next(second)).PAGE);

        second.prevButton.performClick();
        // getNextStartedActivity removes the intent it returns, so this call sees only the one the
        // button started.
        assertEquals(1, ((GridViewEActivity) RunApp.next(second)).PAGE);
    }

    @Test
    public void listButtonOpensTheTypesListAndItsGridButtonTheGrid() {
        GridViewEActivity grid = europe();
        grid.findViewById(R.id.buttonList).performClick();
        assertTrue(grid.isFinishing());
        MainTableList list = loadedList(grid);
        assertEquals("Europe", text(list, R.id.title_d));
        // The list holds all six Europe entries, not one page of four; positions 0 and 5 are the
        // first and last names.
        assertEquals(6, list.listView.getCount());
        assertEquals("France", list.listView.getItemAtPosition(0));
        assertEquals("Spain", list.listView.getItemAtPosition(5));

        // buttonDialer finishes the list and returns to page 1 of the same type.
        list.findViewById(R.id.buttonDialer).performClick();
        assertTrue(list.isFinishing());
        GridViewEActivity again = (GridViewEActivity) RunApp.next(list);
        assertEquals("Europe", again.TYPE);
        assertEquals(1, again.PAGE);
    }

    @Test
    public void tappingACellOrARowOpensThatEntry() {
        GridViewEActivity grid = europe();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 1, 0);
        // The description receives the full entry name, icon file and type included, not the shown
        // name; cell 1 of page 1 is Germany.
        assertEquals("de.png#Europe#Germany", ((Description_A) RunApp.next(grid)).TEXT);

        grid.findViewById(R.id.buttonList).performClick();
        MainTableList list = loadedList(grid);
        // Row 5 is Spain, the last of six.
        list.listView.performItemClick(null, 5, 0);
        assertEquals("es.png#Europe#Spain", ((Description_A) RunApp.next(list)).TEXT);
    }

    @Test
    public void descriptionShowsTheEntryAndKeepsItsLayoutTextWithoutTheFile() {
        GridViewEActivity grid = europe();
        GridView cells = grid.findViewById(R.id.gridView1);
        cells.performItemClick(null, 0, 0);
        Description_A france = (Description_A) RunApp.next(grid);
        assertEquals("France", text(france, R.id.title_d));
        assertNotNull(france.img.getDrawable());
        assertTrue(france.txt.getText().toString().contains("Capital: Paris"));

        // Deleting the unpacked file, not the zip asset, is enough to lose the text, so the
        // description reads the unpacked copy; delete returns false if the file was never written.
        assertTrue(new File(constants.getFilePath(grid) + "de.png#Europe#Germany").delete());
        cells.performItemClick(null, 1, 0);
        assertEquals("No description.", text(RunApp.next(grid), R.id.txt_d));
    }

    @Test
    public void descriptionSwipesWrapAroundTheType() {
        GridViewEActivity grid = europe();
        ((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 1, 0);
        Description_A first = (Description_A) RunApp.next(grid);
        // Germany is page 0 of the description's own order, whose last entry is Poland, so that
        // order differs from the grid's, where Spain is last.
        assertEquals(0, first.PAGE);

        // Rightward from page 0 wraps to the last entry and finishes the current description.
        swipe(first.findViewById(R.id.txt_l), 10, 300);
        assertTrue(first.isFinishing());
        Description_A last = (Description_A) RunApp.next(first);
        assertEquals("pl.png#Europe#Poland", last.TEXT);

        // Leftward from the last entry wraps back to page 0.
        swipe(last.findViewById(R.id.txt_l), 300, 10);
        assertEquals("de.png#Europe#Germany", ((Description_A) RunApp.next(last)).TEXT);
    }

    @Test
    public void eachCloseButtonFinishesItsScreen() {
        // No active network, so the screens below keep their ad retries going until closed.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity main = RunApp.launch();
        GridViewEActivity grid = continent(main, 1);
        grid.findViewById(R.id.buttonList).performClick();
        MainTableList list = loadedList(grid);
        list.listView.performItemClick(null, 0, 0);
        Activity description = RunApp.next(list);

        for (Activity screen : new Activity[] {description, list, grid, main}) {
            // The description's close button has its own id; the other three screens share
            // buttonClose.
            screen.findViewById(screen == description ? R.id.buttonClose_d : R.id.buttonClose).performClick();
            assertTrue(screen.isFinishing());
        }
        // offline, the ad retries of the closed screens stop instead of posting again forever
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(10));
        // ZERO means no task is left scheduled on the main looper after ten idle seconds.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void adsLoadRetryWhileOfflineAndTheInterstitialTimerRuns() throws InterruptedException {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        MainList main = (MainList) RunApp.launch();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // AdView.isLoading is true here until loadAd is called, so false means the banner was
        // already requested while offline.
        assertFalse(main.mAdView.isLoading());
        looper.idleFor(Duration.ofSeconds(6));
        // InterstitialAd.loadAd sets isLoaded at once, so false after 6 s offline means the
        // interstitial was not yet requested.
        assertFalse(main.interstitialAd.isLoaded());
        // The ad layout stays WRAP_CONTENT while offline and becomes MATCH_PARENT once the retry
        // succeeds.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, main.adlayout.getLayoutParams().width);

        network.setActiveNetworkInfo(online);
        // Within 5 s of the network returning, a retry requests the interstitial.
        looper.idleFor(Duration.ofSeconds(5));
        assertTrue(main.interstitialAd.isLoaded());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.adlayout.getLayoutParams().width);

        Thread timer = main.t;
        // Backdating lastTimeAdLoad by the full interval makes the interstitial due at once; the
        // interrupt wakes t from its sleep so it notices.
        main.lastTimeAdLoad -= constants.timeForAdInterst;
        timer.interrupt();
        RunApp.await(() -> main.stopIntersAd);
        // handler4 renews lastTimeAdLoad before it sets the flag, so t may be back in its 10 s sleep.
        timer.interrupt();
        timer.join(5000);
        // With stopIntersAd set and t woken again, the thread must end.
        assertFalse(timer.isAlive());

        // Pausing sets stopIntersAd; resuming clears it and starts a new thread in t.
        RunApp.started.get(0).pause();
        assertTrue(main.stopIntersAd);
        RunApp.started.get(0).resume();
        assertFalse(main.stopIntersAd);
        assertNotSame(timer, main.t);
        assertTrue(main.t.isAlive());

        // a pause and resume within the sleep ends the old timer, so only the new one runs
        Thread old = main.t;
        RunApp.started.get(0).pause();
        RunApp.started.get(0).resume();
        // The interrupt wakes the old thread, which must then end, while the new t keeps running.
        old.interrupt();
        old.join(5000);
        assertFalse(old.isAlive());
        assertTrue(main.t.isAlive());
    }
}
