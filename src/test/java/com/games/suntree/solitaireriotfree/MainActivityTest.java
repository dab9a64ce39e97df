/*
 * Robolectric tests that start MainActivity through Host and then read results in two places: the
 * views, and the MainApplication fields that hold the piles, score and settings. Helper methods
 * look up views inside each pile's own container, tap and run the main looper, and fetch the
 * shared Card objects. sleep lets real time pass while the main looper keeps running, because the
 * clock and auto-finish work off the main thread. startPlaying gives most tests a freshly dealt
 * game.
 */
package com.games.suntree.solitaireriotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.games.suntree.solitaireriotfree.fragments.TableauFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * One test a job of the app, run as a user does: MainActivity started by the host, then taps, long
 * presses and menu picks on its views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Ordered so index i matches app.TableauCards[i]; FOUNDATIONS matches app.FoundationCards the
     * same way.
     */
    private static final int[] TABLEAUS = {R.id.tableau_1_container, R.id.tableau_2_container,
            R.id.tableau_3_container, R.id.tableau_4_container, R.id.tableau_5_container,
            R.id.tableau_6_container, R.id.tableau_7_container};
    private static final int[] FOUNDATIONS = {R.id.foundation_1_container, R.id.foundation_2_container,
            R.id.foundation_3_container, R.id.foundation_4_container};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainApplication app;

    private void start() {
        controller = Host.start();
        activity = controller.get();
        app = activity.mApp;
    }

    /** Started, the first launch's help tapped away, and a new game dealt. */
    private void startPlaying() {
        start();
        // One tap for each of the three help pages that startShowsTableAndHelpOnFirstLaunchOnly
        // steps through.
        for (int i = 0; i < 3; i++) tap(view(R.id.container_help));
        // A new game is dealt on a long click. The idle time lets the deal's animations finish,
        // after which newGameDealsGathersThePilesAndEnablesEveryClick checks that the shuffle has
        // completed.
        view(R.id.new_game_button).performLongClick();
        Host.idle(2000);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View pile(int containerId, int viewId) {
        // Every pile of a kind uses the same view ids, so the search must start in the container;
        // activity.findViewById would return the first match.
        return ((ViewGroup) view(containerId)).findViewById(viewId);
    }

    private View tableau(int i) {
        return pile(TABLEAUS[i], R.id.tableau_layout);
    }

    private View foundation(int i) {
        return pile(FOUNDATIONS[i], R.id.foundation_layout);
    }

    private View waste() {
        return pile(R.id.waste_pile_container, R.id.waste_pile_layout);
    }

    private void tap(View v) {
        v.performClick();
        // Runs what the click posted, so the asserts that follow see its result.
        Host.idle(0);
    }

    private void pickMenu(int id) {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Host.idle(0);
    }

    private View dialog(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private boolean showing(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int shown(View image) {
        // The drawable resource id that Robolectric recorded when the image was set.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static Card card(Cards.SUIT suit, int rank) {
        // The same index as Cards uses, e.g. HEARTS 1 is 2 * 13 + 1 - 1 = 26; the shared object is
        // returned.
        return Cards.mTotalCardDeck[suit.ordinal() * 13 + rank - 1];
    }

    private int prefInt(int key) {
        // -1 marks a missing key, so an unsaved value cannot pass as 0.
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt(app.getString(key), -1);
    }

    /** Lets the auto-finish thread run, the main looper taking its updates, until the end sound. */
    private void awaitFinalScore() throws InterruptedException {
        // A real-time limit of 60 s; the loop stops as soon as the end sound has been played.
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(Host.sounds()).getResourcePlaybacks(R.raw.end).isEmpty() && System.currentTimeMillis() < end) {
            sleep(20);
        }
    }

    private void assertOnlyNewEnabled() {
        assertTrue(view(R.id.new_game_button).isEnabled());
        assertFalse(view(R.id.undo_button).isEnabled());
        assertFalse(view(R.id.stock_container).isEnabled());
        assertFalse(waste().isEnabled());
        assertFalse(tableau(0).isEnabled());
        assertFalse(foundation(0).isEnabled());
    }

    @Test
    public void startShowsTableAndHelpOnFirstLaunchOnly() {
        start();
        // The score label sits in the toolbar itself.
        assertSame(view(R.id.toolbar), activity.findViewById(R.id.abScore).getParent());
        assertEquals("0", text(view(R.id.abScore)));
        assertEquals("0", text(view(R.id.abHiScore)));
        int[] containers = {R.id.stock_container, R.id.waste_pile_container, R.id.button_layout_container};
        for (int[] ids : new int[][]{TABLEAUS, FOUNDATIONS, containers}) {
            // Each container holds exactly one child, the fragment's view.
            for (int id : ids) assertEquals(1, ((ViewGroup) view(id)).getChildCount());
        }
        assertOnlyNewEnabled();

        View help = view(R.id.container_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The clock stays paused while help shows and resumes when the last page is tapped away.
        assertTrue(activity.mTimerPaused);
        int[] pages = {R.drawable.help_0, R.drawable.help_1, R.drawable.help_2};
        for (int page : pages) {
            assertEquals(page, shadowOf(view(R.id.image_help).getBackground()).getCreatedFromResId());
            tap(help);
        }
        assertEquals(View.INVISIBLE, help.getVisibility());
        assertFalse(activity.mTimerPaused);

        controller.pause().stop().destroy();
        // In the same test the first launch's saved state stays, so this second start shows no
        // help. It starts at a higher density.
        RuntimeEnvironment.setQualifiers("xhdpi");
        start();
        assertEquals(View.INVISIBLE, view(R.id.container_help).getVisibility());
        // The dimensions are read in pixels, so the margins scale with the density.
        float x = activity.getResources().getDimension(R.dimen.tableau_x_position);
        float spacing = activity.getResources().getDimension(R.dimen.card_spacing);
        // The second column sits one card width and one spacing right of the first; the sum is
        // cast to int before the width is added.
        assertEquals((int) (x + spacing) + app.mImageWidth, margins(TABLEAUS[1]).leftMargin);
        assertEquals((int) activity.getResources().getDimension(R.dimen.tableau_y_position), margins(TABLEAUS[1]).topMargin);
        assertEquals((int) activity.getResources().getDimension(R.dimen.buttons_y_position),
                margins(R.id.button_layout_container).topMargin);
    }

    private FrameLayout.LayoutParams margins(int id) {
        return (FrameLayout.LayoutParams) view(id).getLayoutParams();
    }

    @Test
    public void newGameDealsGathersThePilesAndEnablesEveryClick() {
        startPlaying();
        for (int i = 0; i < 7; i++) {
            // Column i has i hidden cards under one shown card: 21 hidden plus 7 shown is 28,
            // which leaves 52 - 28 = 24 in the stock.
            assertEquals(i, app.TableauCards[i].getHiddenCardsSize());
            assertEquals(1, app.TableauCards[i].size());
            assertEquals(Cards.mCardRids[app.TableauCards[i].peekNextCard().rid], shown(tableau(i).findViewById(R.id.tableau_top_image)));
            TableauFragment fragment = (TableauFragment) activity.getSupportFragmentManager().findFragmentByTag("tableau_fragment_" + (i + 1));
            // After gathering, every column is back at its home slot.
            assertEquals(fragment.getHomeXPosition(), margins(TABLEAUS[i]).leftMargin);
        }
        assertEquals(24, app.StockCards.size());
        assertTrue(activity.mShuffleAnimationCompleted);
        // Every shuffle callback has been counted, and the counter is back to 0.
        assertEquals(0, activity.mShuffleAnimationCount);
        for (View v : new View[]{view(R.id.new_game_button), view(R.id.undo_button), view(R.id.test_button),
                view(R.id.stock_container), waste(), tableau(6), foundation(3)}) {
            assertTrue(v.isEnabled());
        }
    }

    @Test
    public void stockDrawsThreeOrWhatIsLeftAndTakesTheWasteBack() {
        startPlaying();
        // Taking one card leaves 23 = 7 * 3 + 2, so the last draw takes only 2.
        app.StockCards.getNextCardNoUndo();
        Card first = app.StockCards.peekNextCard();
        // The game counts as started only from the first draw.
        assertFalse(app.mGameStarted);

        tap(view(R.id.stock_container));
        assertEquals(20, app.StockCards.size());
        assertEquals(3, app.WastePileCards.size());
        // The first card drawn lies at the bottom of the waste.
        assertSame(first, app.WastePileCards.peekLastCard());
        assertEquals(Cards.mCardRids[app.WastePileCards.peekNextCard().rid], shown(waste().findViewById(R.id.waste_pile_image)));
        assertTrue(app.mGameStarted);

        // Six more draws of 3 leave 2, and the seventh takes them: 3 + 18 + 2 = 23 in the waste.
        for (int i = 0; i < 7; i++) tap(view(R.id.stock_container));
        assertEquals(0, app.StockCards.size());
        assertEquals(23, app.WastePileCards.size());
        assertEquals(app.getBlankCardRid(), shown(view(R.id.stock_image)));

        // Tapping the empty stock takes all 23 cards back, in the order that puts the first drawn
        // card on top again.
        tap(view(R.id.stock_container));
        assertEquals(23, app.StockCards.size());
        assertEquals(0, app.WastePileCards.size());
        assertSame(first, app.StockCards.peekNextCard());
        assertEquals(R.drawable.card_back, shown(view(R.id.stock_image)));
    }

    /** Puts cards on a tableau column, hidden ones first, and shows the table. */
    private void column(int i, Card[] hidden, Card... showing) {
        // The column is rebuilt from empty, and refreshCards redraws every pile from the
        // collections.
        app.TableauCards[i].clear();
        for (Card c : hidden) app.TableauCards[i].addHiddenCard(c);
        for (Card c : showing) app.TableauCards[i].addDealtCard(c);
        activity.refreshCards();
    }

    private static final Card[] NONE = {};

    @Test
    public void moveToFoundationTurnsUpTheHiddenCardAndScores() {
        startPlaying();
        Card hidden = card(Cards.SUIT.CLUBS, 5);
        column(0, new Card[]{hidden}, card(Cards.SUIT.HEARTS, 1));

        // The first tap picks the ace and the second puts it on an empty foundation.
        tap(tableau(0));
        tap(foundation(2));
        assertEquals(card(Cards.SUIT.HEARTS, 1), app.FoundationCards[2].peekNextCard());
        assertEquals(R.drawable.ace_of_hearts, shown(foundation(2).findViewById(R.id.foundation_image)));
        assertSame(hidden, app.TableauCards[0].peekNextCard());
        assertEquals(R.drawable.five_of_clubs, shown(tableau(0).findViewById(R.id.tableau_top_image)));
        // 10 for tableau to foundation and 5 for the card turned up, as the scoring test's 15 to
        // 25 step shows.
        assertEquals("15", text(view(R.id.abScore)));
        assertTrue(app.mGameStarted);
    }

    @Test
    public void movesScoreAsOnCardClickedSays() {
        startPlaying();
        // The ace of spades is the waste's top, with the four of diamonds beneath it.
        app.WastePileCards.addDealtCard(card(Cards.SUIT.DIAMONDS, 4));
        app.WastePileCards.addDealtCard(card(Cards.SUIT.SPADES, 1));
        column(0, NONE, card(Cards.SUIT.CLUBS, 5));
        column(1, NONE, card(Cards.SUIT.HEARTS, 2), card(Cards.SUIT.SPADES, 2));
        column(2, NONE, card(Cards.SUIT.DIAMONDS, 3));

        tap(waste());
        tap(foundation(3));
        assertEquals("waste to foundation", 10, app.mScore);
        // The four of diamonds, now the top, goes on the five of clubs for 5, 10 to 15.
        tap(waste());
        tap(tableau(0));
        assertEquals("waste to tableau", 15, app.mScore);
        // The two of spades follows the ace; the two of hearts under it was already shown, so only
        // 10 is added.
        tap(tableau(1));
        tap(foundation(3));
        assertEquals("tableau to foundation, no card turned", 25, app.mScore);
        // A card taken back from a foundation costs 15, 25 to 10.
        tap(foundation(3));
        tap(tableau(2));
        assertEquals("foundation to tableau", 10, app.mScore);
        // The red two cannot go on the black two, so score and columns stay as they were.
        tap(tableau(1));
        tap(tableau(2));
        assertEquals("a refused move", 10, app.mScore);
        assertEquals(1, app.TableauCards[1].size());
        assertEquals("10", text(view(R.id.abScore)));
    }

    @Test
    public void undoTakesBackTheLastMoveOrDrawWithItsScore() {
        startPlaying();
        Card hidden = card(Cards.SUIT.CLUBS, 5);
        column(0, new Card[]{hidden}, card(Cards.SUIT.HEARTS, 1));
        tap(tableau(0));
        tap(foundation(0));
        assertEquals(15, app.mScore);

        // Undo takes back the move, its 15 points and the card turned up.
        tap(view(R.id.undo_button));
        assertEquals(0, app.mScore);
        assertEquals("0", text(view(R.id.abScore)));
        assertTrue(app.FoundationCards[0].isEmpty());
        assertEquals(card(Cards.SUIT.HEARTS, 1), app.TableauCards[0].peekNextCard());
        assertEquals(1, app.TableauCards[0].getHiddenCardsSize());

        // A draw is undone too. A second undo has nothing left to take back, so stock and score
        // stay as they are.
        tap(view(R.id.stock_container));
        tap(view(R.id.undo_button));
        assertEquals(24, app.StockCards.size());
        assertEquals(0, app.WastePileCards.size());
        tap(view(R.id.undo_button));
        assertEquals(24, app.StockCards.size());
        assertEquals(0, app.mScore);
    }

    /** All four kings left on the tableau, the queen of clubs over the king to be turned up. */
    private void lastMoveTable() {
        // Clubs goes up to the jack and the other suits to the queen, which leaves the queen of
        // clubs and four kings, 5 cards, on the tableau.
        app.StockCards.clear();
        app.WastePileCards.clear();
        for (int s = 0; s < 4; s++) {
            app.FoundationCards[s].clear();
            for (int rank = 1; rank <= (s == 0 ? 11 : 12); rank++) {
                app.FoundationCards[s].addDealtCard(card(Cards.SUIT.values()[s], rank));
            }
        }
        for (int i = 4; i < 7; i++) column(i, NONE);
        column(0, new Card[]{card(Cards.SUIT.CLUBS, 13)}, card(Cards.SUIT.CLUBS, 12));
        for (int s = 1; s < 4; s++) column(s, NONE, card(Cards.SUIT.values()[s], 13));
    }

    @Test
    public void autoFinishPlaysAllCardsCountsTheBonusAndSavesTheHiScore() throws Exception {
        startPlaying();
        lastMoveTable();
        // One undo and a 300 s penalty go into the bonus that is counted at the end.
        app.mUndoCount = 1;
        app.mUndoTimePenaltySeconds = 300;

        // Moving the queen turns up the last hidden card, so auto-finish starts at once: clicks
        // are off and the counting sound plays.
        tap(tableau(0));
        tap(foundation(0));
        assertFalse(view(R.id.new_game_button).isEnabled());
        assertFalse(tableau(1).isEnabled());
        assertFalse(shadowOf(Host.sounds()).getResourcePlaybacks(R.raw.counting).isEmpty());
        awaitFinalScore();

        for (FoundationCardCollection f : app.FoundationCards) assertEquals(13, f.size());
        // 15 for the move, 10 for each king, and ten 1000 point steps for 300 s.
        assertEquals(10055, app.mScore);
        assertEquals("10055", text(view(R.id.abScore)));
        assertEquals("10055", text(view(R.id.abHiScore)));
        // The earlier high score was 0, so the final score is saved as the new one.
        assertEquals(10055, prefInt(R.string.saved_high_score));
        assertFalse(app.mGameStarted);
        assertOnlyNewEnabled();
    }

    @Test
    public void testDealFinishesByItself() throws Exception {
        startPlaying();
        app.mUndoCount = 1;
        app.mUndoTimePenaltySeconds = 119;

        // A long click deals the test game, which finishes by itself.
        view(R.id.test_button).performLongClick();
        // Waits, for at most 30 s, until the score passes 520, the 10 for each of 52 cards, which
        // means the bonus count has begun.
        for (long end = System.currentTimeMillis() + 30000; app.mScore <= 520 && System.currentTimeMillis() < end; ) sleep(20);
        controller.pause();
        int paused = app.mScore;
        sleep(500);
        assertEquals("the count waits while the app is paused", paused, app.mScore);
        controller.resume();
        awaitFinalScore();

        for (FoundationCardCollection f : app.FoundationCards) assertEquals(13, f.size());
        for (TableauCardCollection t : app.TableauCards) assertTrue(t.isEmpty());
        // 10 for each card, and (119 * -1667 + 300000) / 1000 = 101 steps of 1000.
        assertEquals(520 + 101000, app.mScore);
        assertOnlyNewEnabled();
    }

    /** Real time for the clock's thread, the main looper taking its updates as they come. */
    private static void sleep(long millis) throws InterruptedException {
        // Sleeps in 20 ms steps and runs the main looper after each one, so updates posted from
        // other threads are handled along the way.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            TimeUnit.MILLISECONDS.sleep(20);
            Host.idle(0);
        }
    }

    @Test
    public void clockCountsPausesWithTheAppAndTimesOut() throws Exception {
        startPlaying();
        assertEquals("0", text(view(R.id.abTime)));
        // The clock starts with the first draw.
        tap(view(R.id.stock_container));
        sleep(1500);
        assertNotEquals("0", text(view(R.id.abTime)));
        assertEquals(String.valueOf(activity.mCounter), text(view(R.id.abTime)));

        controller.pause();
        int paused = activity.mCounter;
        sleep(1500);
        assertEquals(paused, activity.mCounter);
        controller.resume();
        // Resuming sends a new start request to the service, which is delivered here.
        Host.runStartedServices();
        sleep(1500);
        assertTrue(activity.mCounter > paused);

        // At 3600 the label switches to the timeout text within the next tick.
        activity.mCounter = 3600;
        sleep(1500);
        assertEquals("timeout - start new game", text(view(R.id.abTime)));
    }

    @Test
    public void clearHiScoreMenuZeroesSavesAndShowsIt() {
        start();
        // Saving 700 first makes the clearing visible.
        app.saveHiScore(700);
        pickMenu(R.id.action_clear_hi_score);
        assertEquals(0, app.mHiScore);
        assertEquals(0, prefInt(R.string.saved_high_score));
        assertEquals("0", text(view(R.id.abHiScore)));
    }

    @Test
    public void helpMenuShowsTheOverlayAndPausesTheClock() {
        startPlaying();
        // Both menu entries open the same help overlay.
        for (int item : new int[]{R.id.menu_help, R.id.action_help}) {
            pickMenu(item);
            assertEquals(View.VISIBLE, view(R.id.container_help).getVisibility());
            assertTrue(activity.mTimerPaused);
            for (int i = 0; i < 3; i++) tap(view(R.id.container_help));
            assertEquals(View.INVISIBLE, view(R.id.container_help).getVisibility());
            assertFalse(activity.mTimerPaused);
        }
    }

    @Test
    public void backgroundPickSetsTableAndBlankCardColour() {
        startPlaying();
        pickMenu(R.id.action_background_dialog);
        // The third image is the brown choice, saved as index 2 for both the table and the blank
        // card.
        tap(dialog("dlg_background_dialog").findViewById(R.id.imageView2));

        assertEquals(activity.getResources().getColor(R.color.card_table_brown),
                ((ColorDrawable) view(R.id.activity_main_layout).getBackground()).getColor());
        assertEquals(R.drawable.blank_card_brown, shown(waste().findViewById(R.id.waste_pile_image)));
        assertEquals(2, prefInt(R.string.background_color_index));
        assertEquals(2, prefInt(R.string.blank_card_rid_index));
        assertFalse(showing("dlg_background_dialog"));
    }

    @Test
    public void aboutDialogShowsVersionAndSizesAndClosesOnATap() {
        start();
        pickMenu(R.id.action_about_dialog);
        View about = dialog("dlg_about_dialog");
        // Shows the version name, the resource file name and the screen size in pixels.
        assertEquals("1.2.2", text(about.findViewById(R.id.version_name)));
        assertEquals(activity.getString(R.string.file_name), text(about.findViewById(R.id.resource_file)));
        assertTrue(text(about.findViewById(R.id.metric_size)).startsWith("320 x 470 px"));
        assertTrue(showing("dlg_about_dialog"));
        tap(about);
        assertFalse(showing("dlg_about_dialog"));
    }

    @Test
    public void volumeDialogMutesSetsTheLevelAndPlaysTheTestSound() {
        start();
        pickMenu(R.id.action_volume);
        View volume = dialog("dlg_volume_adjust");
        SeekBar bar = volume.findViewById(R.id.volumeSeekBar);
        // 50 is the level set when nothing has been saved.
        assertEquals(50, bar.getProgress());

        tap(volume.findViewById(R.id.muteCheckBox));
        assertTrue(app.mVolumeMuted);
        // Muting sets the music's volume to 0.
        assertEquals(0f, shadowOf(Host.music()).getLeftVolume(), 0f);
        tap(volume.findViewById(R.id.muteCheckBox));
        assertFalse(app.mVolumeMuted);

        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Pressing and releasing at the middle, where the thumb already sits, leaves the level at
        // 50.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertEquals("the thumb let go where it was", 50, app.mVolumeLevel);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Dragging to the right end of the track sets 100, which is saved and applied as 1.0.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() - bar.getPaddingRight(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() - bar.getPaddingRight(), y, 0));
        assertEquals(100, app.mVolumeLevel);
        assertEquals(100, prefInt(R.string.saved_volume_level));
        assertEquals(1f, shadowOf(Host.music()).getLeftVolume(), 0f);

        tap(volume.findViewById(R.id.btnTestVolume));
        // The test button plays the end sound at the new full level.
        assertEquals(1f, shadowOf(Host.sounds()).getResourcePlaybacks(R.raw.end).get(0).leftVolume, 0f);
    }

    @Test
    public void musicPlaysAtTheSavedLevelAndPausesWithTheApp() {
        start();
        // The music is playing and looping after start, at the saved level: 50 / 100 = 0.5.
        assertTrue(Host.music().isPlaying());
        assertTrue(Host.music().isLooping());
        assertEquals(0.5f, shadowOf(Host.music()).getLeftVolume(), 0f);

        controller.pause();
        // Pausing the activity pauses the music, and resuming starts it again.
        assertFalse(Host.music().isPlaying());
        Host.idle(1000);
        controller.resume();
        Host.idle(0);
        assertTrue(Host.music().isPlaying());
    }

    @Test
    public void turningTheDeviceKeepsTheGameInTheOtherLayout() {
        startPlaying();
        tap(view(R.id.stock_container));
        int portraitWidth = app.mImageWidth;
        Fragment tableau = activity.getSupportFragmentManager().findFragmentByTag("tableau_fragment_7");
        Card wasteTop = app.WastePileCards.peekNextCard();
        Card columnTop = app.TableauCards[6].peekNextCard();
        MainActivity portrait = activity;

        // Recreated in landscape; the retained fragments and the app's collections carry the game
        // across.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        activity = controller.get();
        Host.runStartedServices();
        // The portrait activity's clock field has been cleared.
        assertNull("the old screen's clock is stopped", ReflectionHelpers.getField(portrait, "mTimer"));

        // 470 / 9 = 52 with integer division.
        assertEquals(470 / 9, app.mImageWidth);
        assertNotEquals(portraitWidth, app.mImageWidth);
        assertSame(tableau, activity.getSupportFragmentManager().findFragmentByTag("tableau_fragment_7"));
        assertEquals(Cards.mCardRids[wasteTop.rid], shown(waste().findViewById(R.id.waste_pile_image)));
        assertEquals(Cards.mCardRids[columnTop.rid], shown(tableau(6).findViewById(R.id.tableau_top_image)));
        // One draw leaves cards in the stock, so the stock still shows the card back.
        assertEquals(R.drawable.card_back, shown(view(R.id.stock_image)));
    }
}
