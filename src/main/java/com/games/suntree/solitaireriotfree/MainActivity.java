/*
 * Runs a solitaire table. On creation it sizes card images from the screen, places seven tableau,
 * four foundation, a stock, a waste pile and a buttons fragment into their containers, and starts
 * a music service that it binds while resumed. Card clicks arrive through onCardClicked, which
 * pairs a first click (source) with a second (target) using click state kept on the shared
 * MainApplication, then moves, scores and records the move for undo. Dealing runs a two-stage
 * animation: every pile gathers at one point, and once onShuffleAnimationCompleted has counted
 * every animation back, each pile returns home. GameState decides which fragments accept clicks,
 * and a Timer counts seconds into the action bar, paused while the activity is paused or help is
 * shown.
 */
package com.games.suntree.solitaireriotfree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.games.suntree.solitaireriotfree.fragments.AboutDialogFragment;
import com.games.suntree.solitaireriotfree.fragments.BackgroundDialogFragment;
import com.games.suntree.solitaireriotfree.fragments.ButtonsFragment;
import com.games.suntree.solitaireriotfree.fragments.FoundationFragment;
import com.games.suntree.solitaireriotfree.fragments.FragmentControlInterface;
import com.games.suntree.solitaireriotfree.fragments.OnFragmentInteractionListener;
import com.games.suntree.solitaireriotfree.fragments.StockFragment;
import com.games.suntree.solitaireriotfree.fragments.TableauFragment;
import com.games.suntree.solitaireriotfree.fragments.VolumeAdjustFragment;
import com.games.suntree.solitaireriotfree.fragments.WastePileFragment;
import com.games.suntree.solitaireriotfree.services.MusicService;
import com.games.suntree.solitaireriotfree.utils.Convert;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity
        extends AppCompatActivity
        implements OnFragmentInteractionListener
{
    private static final String TAG = "MainActivity";

    /**
     * Tags let onCreate find fragments the FragmentManager has already restored, so it does not
     * add a second copy of each.
     */
    private static final String TAG_WASTE_PILE_FRAGMENT = "waste_pile_fragment";
    private static final String TAG_STOCK_FRAGMENT = "stock_fragment";
    private static final String TAG_BUTTONS_FRAGMENT = "buttons_fragment";
    /**
     * Entry i names the tableau fragment placed in mTableauFrameContainerRid[i]; both arrays must
     * hold NUMBER_OF_TABLEAU entries.
     */
    private static final String[] TAG_TABLEAU_FRAGMENT = new String[]
            {"tableau_fragment_1", "tableau_fragment_2", "tableau_fragment_3",
                    "tableau_fragment_4", "tableau_fragment_5", "tableau_fragment_6",
                    "tableau_fragment_7"};
    /**
     * Entry i names the foundation fragment placed in mFoundationFrameContainerRid[i]; both arrays
     * must hold NUMBER_OF_FOUNDATION entries.
     */
    private static final String[] TAG_FOUNDATION_FRAGMENT = new String[]
            {"foundation_fragment_1", "foundation_fragment_2", "foundation_fragment_3",
                    "foundation_fragment_4"};

    private TextView mABScore;    // AB = action bar
    private TextView mABHiScore;
    private TextView mABTime;

    private FrameLayout mMainLayout;

    /**
     * Card image width in pixels, set in onCreate from the screen width and copied to mApp so
     * every fragment reads the same size.
     */
    private int IMAGE_WIDTH;
    private int IMAGE_HEIGHT;
    /**
     * Height of a card frame, five thirds of the card height, also copied to mApp.
     */
    private int IMAGE_HEIGHT_FRAME;

    public enum LAYOUT_TYPE
    {
        LAND,
        PORT
    }
    private LAYOUT_TYPE mLayoutType;

    /**
     * Stored by setGameState, which switches click handling on or off across all fragments to
     * match it.
     */
    public enum GameState
    {
        ReadyToDeal,
        Playing,
        Scoring
    }

    private GameState mGameState;

    /**
     * Starting values only; dealCards overwrites both with the stock fragment's home position.
     */
    public int mStockXPosition = 1100;
    public int mStockYPosition = 90;

    /**
     * Filled by mConnection once binding completes and cleared when the connection is lost, so it
     * is null until the first connection; onResume and onPause check it before use.
     */
    public MusicService mMusicService;
    /**
     * Set when a bind is requested and cleared on unbind, so doUnbindService calls unbindService
     * only once per bind.
     */
    private boolean mBound = false;

    /**
     * Status bar height in pixels, or 0 when the platform resource is not found; dealCards
     * subtracts it from the gathering Y position when mStatusBarOnTop is true.
     */
    public int mStatusBarHeight;

    public MainApplication mApp;

    /**
     * Seconds elapsed in the current game; the timer thread adds one per tick and performUndo adds
     * the undo penalty, both while holding the activity's lock.
     */
    public int mCounter;
    private Timer mTimer;
    /**
     * While true the timer task still fires each second but does not count; resumeTimer clears it
     * only when no help screen is showing.
     */
    public boolean mTimerPaused;

    private ButtonsFragment mButtonsFragment;
    private StockFragment mStockFragment;
    private WastePileFragment mWastePileFragment;
    /**
     * Set once, on the toolbar's first layout pass, to whether the toolbar's top edge is below
     * screen row 0.
     */
    private boolean mStatusBarOnTop;

    /**
     * 0 when no help is visible, otherwise the step of the help sequence reached so far;
     * resumeTimer checks it so the clock stays paused during help.
     */
    private int mHelpScreenNumber = 0;

    private final int NUMBER_OF_TABLEAU = 7;
    /**
     * Filled in onCreate, either with fragments restored by tag or with new ones; index i is the
     * tableau number passed to newInstance.
     */
    private final TableauFragment[] mTableauFragments = new TableauFragment[NUMBER_OF_TABLEAU];
    private final int[] mTableauFrameContainerRid = new int[]{R.id.tableau_1_container,
            R.id.tableau_2_container, R.id.tableau_3_container, R.id.tableau_4_container,
            R.id.tableau_5_container, R.id.tableau_6_container, R.id.tableau_7_container};

    private final int NUMBER_OF_FOUNDATION = 4;
    private final FoundationFragment[] mFoundationsFragments = new FoundationFragment[NUMBER_OF_FOUNDATION];
    private final int[] mFoundationFrameContainerRid = { R.id.foundation_1_container, R.id.foundation_2_container,
            R.id.foundation_3_container, R.id.foundation_4_container };

    private static final String PREF_FIRSTLAUNCH_HELP = "helpDisplayed";
    /**
     * Becomes true in memory only if the stored flag was already true; the first-launch path saves
     * true to preferences but leaves this false.
     */
    private boolean helpDisplayed = false;

    /**
     * Shows help only on the first launch. The flag is committed as true before help appears, so
     * later launches read true and skip it. On a fresh install the default false is read, true is
     * saved, and the help sequence starts.
     */
    private void showHelpForFirstLaunch()
    {
        if (helpDisplayed) return;

        helpDisplayed = getPreferenceValue(PREF_FIRSTLAUNCH_HELP, false);

        if (!helpDisplayed)
        {
            savePreference(PREF_FIRSTLAUNCH_HELP, true);
            showHelp();
        }
    }

    /**
     * Reads a boolean from the app's private preference file, whose name comes from the
     * preference_file_key string; returns defaultBool when the key is absent.
     */
    private boolean getPreferenceValue(String strPref, boolean defaultBool)
    {
        SharedPreferences prefs = this.getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);

        return prefs.getBoolean(strPref, defaultBool);
    }

    /**
     * commit writes synchronously, so the flag is stored before showHelpForFirstLaunch goes on to
     * display help.
     */
    private void savePreference(String strPref, boolean valPref)
    {
        SharedPreferences prefs = this.getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(strPref, valPref);
        editor.commit();
    }

    /**
     * Plays the end-of-game sound through the bound music service, which must already be
     * connected.
     */
    private void showHelp2()
    {
        playEndSound();
    }

    /**
     * Shows a three-step help overlay. This call sets the first image and moves mHelpScreenNumber
     * to 1. Each tap on the container then advances it: at 1 it shows image 1 and moves to 2, at 2
     * it shows image 2 and moves to 3, and at 3 it resets to 0, hides the overlay and resumes the
     * timer. Any other value leaves everything as it is.
     */
    private void showHelp()
    {
        final ImageView imageHelp = findViewById(R.id.image_help);
        final View instructionsContainer = findViewById(R.id.container_help);
        String strImage;
        final String packageName = this.getPackageName();

        // The string holds a drawable name, and getIdentifier turns that name into the drawable's
        // resource ID in this package.
        strImage = this.getResources().getString(R.string.help_image_name_0);
        if (strImage != null)
            imageHelp.setBackgroundResource(this.getResources()
                    .getIdentifier(strImage, "drawable", packageName));

        // Raising the step above 0 before pausing means a later resumeTimer call, for example from
        // onResume, cannot restart the clock while help is visible.
        ++mHelpScreenNumber;
        pauseTimer();
        instructionsContainer.setVisibility(View.VISIBLE);
        instructionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strImage = null;

                switch (mHelpScreenNumber) {
                    case 1:
                        strImage = getResources().getString(R.string.help_image_name_1);
                        ++mHelpScreenNumber;
                        break;
                    case 2:
                        strImage = getResources().getString(R.string.help_image_name_2);
                        ++mHelpScreenNumber;
                        break;
                    case 3:
                        // Must be back at 0 before resumeTimer runs, because resumeTimer will not
                        // unpause while a help step is set.
                        mHelpScreenNumber = 0;
                        resumeTimer();
                        instructionsContainer.setVisibility(View.INVISIBLE);
                        break;
                }
                if (strImage != null)
                {
                    int resID = getResources().getIdentifier(strImage, "drawable", packageName);
                    imageHelp.setBackgroundResource(resID);
                }
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection is asynchronous, so
     * mMusicService is set only later, when onServiceConnected runs.
     */
    void doBindService()
    {
        // Establish a connection with the music service.
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    void doUnbindService()
    {
        if (mBound)
        {
            // Detach our existing connection.
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Holds the MusicService instance obtained through the service's binder. Play, volume and mute
     * calls on this activity go through that instance.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Connection established, keep the service object to interact with it.
            mMusicService = ((MusicService.ServiceBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // Connection with the service was lost.
            mMusicService = null;
        }
    };

    /**
     * Starts the music service, picks the landscape or portrait layout by comparing width with
     * height, derives card sizes, then adds any fragments not already restored by tag. Example: a
     * portrait screen 1080 pixels wide gives IMAGE_WIDTH 1080/8 = 135, IMAGE_HEIGHT 135*728/500 =
     * 196 after integer division, and IMAGE_HEIGHT_FRAME 196*5/3 = 326.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent mIntent = new Intent(this, MusicService.class);
        // startService keeps the service running on its own terms, apart from the bind and unbind
        // done in onResume and onPause.
        startService(mIntent);

        mGameState = GameState.ReadyToDeal;
        mTimerPaused = false;

        mApp = (MainApplication) getApplication();
        // Registers this activity on the application object, which other code uses to call back
        // into it.
        mApp.mMainActivity = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (metrics.widthPixels > metrics.heightPixels)     // LANDSCAPE
        {
            setContentView(R.layout.activity_main);
            // The divisor is stored as a string resource and parsed as a float; the cast to int
            // drops the fraction.
            IMAGE_WIDTH = (int) (metrics.widthPixels /
                            Float.valueOf(getResources().getString(R.string.width_divisor)));
            mLayoutType = LAYOUT_TYPE.LAND;
        }
        else         // PORTRAIT
        {
            setContentView(R.layout.activity_main_port);

            // Adjust drawable sizes for portrait mode
            IMAGE_WIDTH = metrics.widthPixels / 8;
            mLayoutType = LAYOUT_TYPE.PORT;
        }

        // Multiplying before dividing keeps integer precision when scaling the height to the
        // 728:500 proportion.
        IMAGE_HEIGHT = IMAGE_WIDTH * 728 / 500;
        IMAGE_HEIGHT_FRAME = IMAGE_HEIGHT * 5 / 3;

        mApp.mImageWidth = IMAGE_WIDTH;
        mApp.mImageHeight = IMAGE_HEIGHT;
        mApp.mImageHeightFrame = IMAGE_HEIGHT_FRAME;

        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, which leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        mStatusBarHeight = statusBarHeight;

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }
        // Screen position is known only after layout, so the check runs in a global layout
        // listener that removes itself on the first call. The removal method was renamed at Jelly
        // Bean, hence the version branch.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
                {
                    toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Check whether the toolbar sits below the status bar
                int[] mLocation = new int[2];
                toolbar.getLocationOnScreen(mLocation);
                mStatusBarOnTop = false;
                // A toolbar whose top lies below screen row 0 is taken to mean the status bar
                // occupies the top of the screen.
                if (mLocation[1] > 0)
                    mStatusBarOnTop = true;
            }
        }) ;

        // Get the text views that have the score and hi score on it
        mABScore = findViewById(R.id.abScore);
        mABHiScore = findViewById(R.id.abHiScore);
        mABTime = findViewById(R.id.abTime);

        mMainLayout = findViewById(R.id.activity_main_layout);
        // Applies the background the application reports as currently chosen.
        mMainLayout.setBackgroundResource(mApp.getBackgroundColorRid());

        FragmentManager mFragmentManager = getSupportFragmentManager();

        // Insert the tableau fragments
        for (int iFragment = 0; iFragment < NUMBER_OF_TABLEAU; iFragment++)
        {
            // After a configuration change the FragmentManager re-creates fragments itself, so a
            // fragment found by its tag is reused rather than added again.
            mTableauFragments[iFragment] = (TableauFragment) mFragmentManager.findFragmentByTag(TAG_TABLEAU_FRAGMENT[iFragment]);
            if (mTableauFragments[iFragment] == null)
            {
                mTableauFragments[iFragment] = TableauFragment.newInstance(TAG_TABLEAU_FRAGMENT[iFragment], "param2", iFragment);

                mFragmentManager.beginTransaction().add(mTableauFrameContainerRid[iFragment],
                        mTableauFragments[iFragment], TAG_TABLEAU_FRAGMENT[iFragment]).commit();
            }
        }

        // Insert the foundation fragments
        for (int iFragment = 0; iFragment < NUMBER_OF_FOUNDATION; iFragment++)
        {
            mFoundationsFragments[iFragment] = (FoundationFragment) mFragmentManager.findFragmentByTag(TAG_FOUNDATION_FRAGMENT[iFragment]);
            if (mFoundationsFragments[iFragment] == null)
            {
                mFoundationsFragments[iFragment] = FoundationFragment.newInstance(TAG_FOUNDATION_FRAGMENT[iFragment], "param2", iFragment);

                mFragmentManager.beginTransaction().add(mFoundationFrameContainerRid[iFragment],
                        mFoundationsFragments[iFragment], TAG_FOUNDATION_FRAGMENT[iFragment]).commit();
            }
        }

        // Looks up the three single fragments by tag for the same reason the tableau and
        // foundation fragments are.
        mWastePileFragment = (WastePileFragment) mFragmentManager.findFragmentByTag(TAG_WASTE_PILE_FRAGMENT);
        mStockFragment = (StockFragment) mFragmentManager.findFragmentByTag(TAG_STOCK_FRAGMENT);
        mButtonsFragment = (ButtonsFragment) mFragmentManager.findFragmentByTag(TAG_BUTTONS_FRAGMENT);

        // Need to add fragments before they are referenced
        if (mStockFragment == null)
        {
            mStockFragment = StockFragment.newInstance("param1", "param2");

            mFragmentManager.beginTransaction().add(R.id.stock_container, mStockFragment, TAG_STOCK_FRAGMENT).commit();
        }

        if (mWastePileFragment == null)
        {
            mWastePileFragment = WastePileFragment.newInstance("param1", "param2");

            mFragmentManager.beginTransaction().add(R.id.waste_pile_container, mWastePileFragment, TAG_WASTE_PILE_FRAGMENT).commit();
        }

        if (mButtonsFragment == null)
        {
            mButtonsFragment = ButtonsFragment.newInstance("param1", "param2");

            mFragmentManager.beginTransaction().add(R.id.button_layout_container, mButtonsFragment, TAG_BUTTONS_FRAGMENT).commit();
        }

        // Runs last, after the help views exist in the inflated layout, because showHelp looks
        // them up and pauses the timer.
        showHelpForFirstLaunch();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Binding is asynchronous, so on the first resume mMusicService can still be null when
        // resumeMusic is reached below.
        doBindService();

        // Reapplies the stored state so the click handling of every fragment matches it.
        setGameState(mGameState);

        // Does not unpause while a help screen is showing.
        resumeTimer();

        updateHiScore();

        if (mMusicService != null) mMusicService.resumeMusic();

        if (mApp != null) mApp.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unbinding here pairs with the bind in onResume, so the activity is bound only while in
        // the foreground.
        doUnbindService();

        // The timer keeps firing while paused but stops counting, so time spent in the background
        // is not added.
        pauseTimer();
        if (mMusicService != null) mMusicService.pauseMusic();
        if (mApp != null) mApp.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer so its thread stops posting updates for this activity.
        stopTimer();
    }

    // =============== MENU ==================
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity2, menu);
        return true;
    }

    /**
     * Each handled item returns true to mark the click consumed; anything else goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_clear_hi_score)
        {
            mApp.clearHiScore();
            return true;
        }

        // Both help items start the same help sequence.
        if (item.getItemId() == R.id.menu_help)
        {
            showHelp();
            return true;
        }

        if (item.getItemId() == R.id.action_help)
        {
            showHelp();
            return true;
        }

        if (id == R.id.action_background_dialog)
        {
            showBackgroundDialog();
            return true;
        }

        if (id == R.id.action_about_dialog)
        {
            showAboutDialog();
            return true;
        }

        // The settings item is consumed without any action.
        if (id == R.id.action_settings)
        {
            return true;
        }

        if (id == R.id.action_volume)
        {
            showVolumeAdjustDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // ==============================================================

    private void showVolumeAdjustDialog()
    {
        // Shows the volume dialog under the tag dlg_volume_adjust.
        FragmentManager fm = getSupportFragmentManager();
        VolumeAdjustFragment volumeAdjustFragment = new VolumeAdjustFragment();
        volumeAdjustFragment.show(fm, "dlg_volume_adjust");
    }

    /**
     * Two-click move protocol. In state None the clicked fragment becomes the source and the state
     * moves to One. In state One the clicked fragment is the target: the source's playable cards
     * for it are moved, scored and recorded for undo, and the state returns to None. Example:
     * tableau to foundation with a card flipped in the source scores 10 + 5 = 15, waste to tableau
     * scores 5, foundation to tableau scores -15.
     */
    @Override
    public void onCardClicked(FragmentControlInterface fromFragment)
    {
        int points = 0;
        CardCollection.CollectionType collectionTypeFrom;
        CardCollection.CollectionType collectionTypeTo;
        TableauFragment fragTableauFrom;

        switch (mApp.mClickState)
        {
            case None:
                // Clearing the last-move pair means undo cannot reach a move made before this new
                // first click.
                mApp.mLastFromFragment = null;
                mApp.mLastToFragment = null;
                mApp.mFromFragment = fromFragment;
                mApp.mToFragment = null;

                mApp.mClickState = MainApplication.ClickState.One;
                // Reset on every new first click; mApp decides what it holds.
                mApp.mUndoScore = 0;
                break;
            case One:
                // With no source recorded, the second click only clears the selection and redraws.
                if (mApp.mFromFragment == null)
                {
                    mApp.mLastFromFragment = null;
                    mApp.mLastToFragment = null;
                    mApp.mFromFragment = null;
                    mApp.mToFragment = null;
                    showCards();
                    mApp.mClickState = MainApplication.ClickState.None;
                    break;
                }
                mApp.mClickState = MainApplication.ClickState.None;

                mApp.mToFragment = fromFragment;
                // Stops the source's flashing before the move.
                mApp.mFromFragment.stopFlash();

                // Cards that can be moved from the source to the target collection
                Stack<Card> pilePlay = mApp.mFromFragment.getPlayableCards(mApp.mToFragment);

                // Only a non-empty set of playable cards changes the score and is recorded for
                // undo. An empty stack is still passed to addCards.
                if (pilePlay.size() != 0)
                {
                    collectionTypeFrom = mApp.mFromFragment.getCollectionType();
                    collectionTypeTo = mApp.mToFragment.getCollectionType();

                    switch (collectionTypeFrom)
                    {
                        case WASTEPILE:
                            if (collectionTypeTo == CardCollection.CollectionType.FOUNDATION)
                                points = 10;
                            else if (collectionTypeTo == CardCollection.CollectionType.TABLEAU)
                                points = 5;
                            break;
                        case TABLEAU:
                            if (collectionTypeTo == CardCollection.CollectionType.FOUNDATION)
                                points = 10;

                            // The source's collection type is TABLEAU in this case, and it is cast
                            // to TableauFragment to ask whether a card was flipped.
                            fragTableauFrom = (TableauFragment) mApp.mFromFragment;
                            // The 5 points apply whenever cardFlipped reports true, whatever the
                            // target, so a tableau-to-tableau move that flips a card scores 5.
                            if (true == fragTableauFrom.cardFlipped())
                            {
                                points = points + 5;
                            }

                            break;
                        case FOUNDATION:
                            if (collectionTypeTo == CardCollection.CollectionType.TABLEAU)
                                points = -15;
                            break;
                        default:
                            break;
                    }
                    mApp.updateScore(points);
                    // This pair is what performUndo later reverses.
                    mApp.mLastFromFragment = mApp.mFromFragment;
                    mApp.mLastToFragment = mApp.mToFragment;
                }
                mApp.mToFragment.addCards(pilePlay);
                mApp.mFromFragment = null;
                mApp.mToFragment = null;

                // Start the game on the first move
                if (!mApp.mGameStarted)
                    mApp.startGame();

                // showCards also checks whether play has reached the automatic finish.
                showCards();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the game and starts the deal animation. Every tableau moves to the last tableau's
     * home position, and the foundations, waste pile and stock move to the last tableau's top
     * card; each move adds one to mShuffleAnimationCount. onShuffleAnimationCompleted sends them
     * home once all have reported back. The first argument to moveToPosition steps from 0 to 180
     * in 30s; its effect is decided by each fragment.
     */
    public void dealCards()
    {
        float columnGap;

        stopFlash();

        mApp.newGame();
        mApp.dealCards();
        mABTime.setText("0");

        // Reset before any animation starts so that completions are counted from zero for this
        // deal.
        mShuffleAnimationCompleted = false;
        mShuffleAnimationCompletedCount = 0;
        mShuffleAnimationCount = 0;

        mStockXPosition = mStockFragment.mHomeXPosition;
        mStockYPosition = mStockFragment.mHomeYPosition;

        // Deal cards with timing
        int mXPositionTopOfTableau = 0;
        int mYPositionTopOfTableau = 0;
        // The seventh tableau's home is where every tableau gathers.
        int mXPosition = mTableauFragments[NUMBER_OF_TABLEAU - 1].getHomeXPosition();
        int mYPosition = mTableauFragments[NUMBER_OF_TABLEAU - 1].getHomeYPosition();

        mTableauFragments[0].moveToPosition(180, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[1].moveToPosition(150, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[2].moveToPosition(120, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[3].moveToPosition(90, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[4].moveToPosition(60, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[5].moveToPosition(30, mXPosition, mYPosition);
        ++mShuffleAnimationCount;
        mTableauFragments[6].moveToPosition(0, mXPosition, mYPosition);
        ++mShuffleAnimationCount;

        columnGap = Convert.convertPixelsToDp(getResources().getDimension(R.dimen.card_edge_offset),
                getResources().getDisplayMetrics());

        // Deal stock with top of tableau
        mXPositionTopOfTableau = mTableauFragments[NUMBER_OF_TABLEAU - 1].getTopCardXPosition();
        mYPositionTopOfTableau = mTableauFragments[NUMBER_OF_TABLEAU - 1].getTopCardYPosition();

        // Subtracts the status bar height when the toolbar sits below it, so the gathering Y
        // position uses the same origin as the fragment positions.
        if (true == mStatusBarOnTop) mYPositionTopOfTableau = mYPositionTopOfTableau - mStatusBarHeight;

        mFoundationsFragments[0].moveToPosition(90, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;
        mFoundationsFragments[1].moveToPosition(60, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;
        mFoundationsFragments[2].moveToPosition(30, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;
        mFoundationsFragments[3].moveToPosition(0, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;
        mWastePileFragment.moveToPosition(120, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;
        mStockFragment.moveToPosition(0, mXPositionTopOfTableau, mYPositionTopOfTableau);
        ++mShuffleAnimationCount;

        // The state becomes Playing at once, while the deal animations are still running.
        setGameState(GameState.Playing);
    }

    /**
     * Deals without animation through mApp.autoTestDeal, starts the game at once instead of on the
     * first move, then redraws.
     */
    public void dealCardsAutoTest()
    {
        mApp.newGame();
        mApp.startGame();

        mApp.autoTestDeal();

        setGameState(GameState.Playing);

        showCards();
    }

    /**
     * mShuffleAnimationCount counts animations started by dealCards (13 per deal: 7 tableaus, 4
     * foundations, waste pile and stock), the completed count counts callbacks, and the flag
     * records that the return-home stage has been launched.
     */
    boolean mShuffleAnimationCompleted = false;
    int mShuffleAnimationCompletedCount = 0;
    int mShuffleAnimationCount = 0;

    /**
     * Called as each deal animation finishes. When the callback count equals the started count,
     * both reset, and the first time this happens after a deal every pile is sent home and the
     * cards are redrawn. Example: after dealCards starts 13 animations, the 13th callback launches
     * the return home.
     */
    public void onShuffleAnimationCompleted()
    {
        ++mShuffleAnimationCompletedCount;

        if (mShuffleAnimationCompletedCount == mShuffleAnimationCount)
        {
            mShuffleAnimationCompletedCount = 0;
            mShuffleAnimationCount = 0;

            if (!mShuffleAnimationCompleted)
            {
                mShuffleAnimationCompleted = true;

                mTableauFragments[0].moveToHomePosition(180);
                mTableauFragments[1].moveToHomePosition(150);
                mTableauFragments[2].moveToHomePosition(120);
                mTableauFragments[3].moveToHomePosition(90);
                mTableauFragments[4].moveToHomePosition(60);
                mTableauFragments[5].moveToHomePosition(30);
                mTableauFragments[6].moveToHomePosition(0);

                mFoundationsFragments[0].moveToHomePosition(90);
                mFoundationsFragments[1].moveToHomePosition(60);
                mFoundationsFragments[2].moveToHomePosition(30);
                mFoundationsFragments[3].moveToHomePosition(0);

                mWastePileFragment.moveToHomePosition(120);
                mStockFragment.moveToHomePosition(0);

                showCards();
            }
        }
    }

    /**
     * Drops any half-made selection, then records stock as source and waste pile as target, so
     * performUndo reverses this deal. The game starts on the first stock touch as well as on the
     * first card move.
     */
    public void dealNextCardsFromStock()
    {
        if (mApp.mFromFragment != null) mApp.mFromFragment.stopFlash();

        mApp.mFromFragment = null;
        mApp.mToFragment = null;
        mApp.mUndoScore = 0;
        mApp.mClickState = MainApplication.ClickState.None;

        mApp.mLastFromFragment = mStockFragment;
        mApp.mLastToFragment = mWastePileFragment;

        mApp.dealNextCardsFromStock();

        if (!mApp.mGameStarted) mApp.startGame();   // Start game on touch stock

        showWastePile();
        showStock();
    }

    /**
     * Reverts the last recorded move by calling performUndo on the target, then on the source,
     * adds the undo time penalty to the clock and lets mApp adjust the score. When both recorded
     * fragments are the same, including both null, nothing is undone and the pair is only cleared.
     * After an undo both are null, so a second undo in a row does nothing.
     */
    public void performUndo()
    {
        boolean mSuccess = false;

        if (mApp.mLastToFragment == mApp.mLastFromFragment)     // was priorly undone
        {
            mApp.mLastToFragment = null;
            mApp.mLastFromFragment = null;
        }
        else
        {
            if (mApp.mLastToFragment != null)
            {
                mApp.mLastToFragment.performUndo();
                mApp.mLastToFragment = null;
                mSuccess = true;
            }

            if (mApp.mLastFromFragment != null)
            {
                mApp.mLastFromFragment.performUndo();
                mApp.mLastFromFragment = null;
                mSuccess = true;
            }
            if (mSuccess == true)
            {
                // Increment timer for undo move; the timer thread adds its ticks under the same lock
                synchronized (this)
                {
                    // Locks on the activity, the same lock the timer thread holds when it adds a
                    // second.
                    mCounter = mCounter + mApp.mUndoTimePenaltySeconds;
                }
                mApp.performUndo();
            }
        }
        // Any pending first click is dropped.
        mApp.mClickState = MainApplication.ClickState.None;
        stopFlash();
        showCards();
        showStock();
    }

    /**
     * Called when the final score tally finishes: plays the end sound, stops foundation flashing,
     * passes the score to mApp.saveHiScore, shows the high score again and returns to ReadyToDeal.
     */
    public void updateFinalScoreCompleted()
    {
        playEndSound();

        flashFoundation(false);

        mApp.saveHiScore(mApp.mScore);
        updateHiScore();

        mApp.mClickState = MainApplication.ClickState.None;
        setGameState(GameState.ReadyToDeal);
    }

    /**
     * ReadyToDeal leaves only the new-game button clickable, Playing enables every fragment, and
     * Scoring disables all of them so input is ignored during the automatic finish. All fragments
     * must already be in place, as they are after onCreate.
     */
    public void setGameState(GameState mGameState_)
    {
        mGameState = mGameState_;

        switch (mGameState)
        {
            case ReadyToDeal:
                // Set all clicks false, set only designated ones true
                mButtonsFragment.disableAllClicks();
                for (FoundationFragment mFragment : mFoundationsFragments) mFragment.disableAllClicks();
                for (TableauFragment mFragment : mTableauFragments) mFragment.disableAllClicks();

                mStockFragment.disableAllClicks();
                mWastePileFragment.disableAllClicks();

                // Enabled after everything was disabled, so it stays the only active control.
                mButtonsFragment.enableNewButtonClick();
                break;
            case Playing:
                // Set all clicks true
                mButtonsFragment.enableAllClicks();
                for (FoundationFragment mFragment : mFoundationsFragments) mFragment.enableAllClicks();
                for (TableauFragment mFragment : mTableauFragments) mFragment.enableAllClicks();

                mStockFragment.enableAllClicks();
                mWastePileFragment.enableAllClicks();
                break;
            case Scoring:
                mButtonsFragment.disableAllClicks();
                for (FoundationFragment mFragment : mFoundationsFragments) mFragment.disableAllClicks();
                for (TableauFragment mFragment : mTableauFragments) mFragment.disableAllClicks();

                mStockFragment.disableAllClicks();
                mWastePileFragment.disableAllClicks();
                break;
            default:
                break;
        }
    }

    /**
     * The waste pile is checked for null, while the foundation and tableau arrays are expected to
     * be filled, as onCreate leaves them.
     */
    public void stopFlash() // Implemented in each fragment
    {
        if (mWastePileFragment != null) mWastePileFragment.stopFlash();

        for (int iFragment = 0; iFragment < mFoundationsFragments.length; ++iFragment)
            mFoundationsFragments[iFragment].stopFlash();
        for (int iFragment = 0; iFragment < mTableauFragments.length; ++iFragment)
            mTableauFragments[iFragment].stopFlash();
    }

    /**
     * Delegates to the bound service, which must already be connected.
     */
    public void playCountingSound()
    {
        mMusicService.playCountingSound();
    }

    public void playEndSound()
    {
        mMusicService.playEndSound();
    }

    /**
     * Redraws all four kinds of pile, stock included, without updating the score or checking for
     * the end of play.
     */
    public void refreshCards()
    {
        showTableaus();
        showFoundations();
        showWastePile();
        showStock();
    }

    /**
     * Redraws tableaus, foundations, waste pile and score, but not the stock. When waste pile and
     * stock are empty and no tableau has hidden cards, it switches to Scoring and calls
     * mApp.autoFinish.
     */
    public void showCards()
    {
        boolean mAllHiddenEmpty = false;

        showTableaus();
        showFoundations();
        showWastePile();
        updateScore();

        mAllHiddenEmpty = mApp.TableauCards[0].isHiddenEmpty() &&
                            mApp.TableauCards[1].isHiddenEmpty() &&
                            mApp.TableauCards[2].isHiddenEmpty() &&
                            mApp.TableauCards[3].isHiddenEmpty() &&
                            mApp.TableauCards[4].isHiddenEmpty() &&
                            mApp.TableauCards[5].isHiddenEmpty() &&
                            mApp.TableauCards[6].isHiddenEmpty();

        // Check here to see if there are no more cards
        if (mApp.WastePileCards.isEmpty() && mApp.StockCards.isEmpty() && mAllHiddenEmpty)
        {
            setGameState(GameState.Scoring);
            mApp.autoFinish();
        }
    }

    /**
     * Same redraw as showCards but without the end-of-play check, so it never calls autoFinish.
     */
    public void showCardsAuto()
    {
        showTableaus();
        showFoundations();
        showWastePile();
        updateScore();
    }

    /**
     * Skips any slot that is still null.
     */
    private void showTableaus()
    {
        for(int iFragment = 0; iFragment < NUMBER_OF_TABLEAU; iFragment++)
        {
            if (mTableauFragments[iFragment] != null)
                mTableauFragments[iFragment].showCards();
        }
    }

    private void showFoundations()
    {
        for(int iFragment = 0; iFragment < NUMBER_OF_FOUNDATION; iFragment++)
        {
            if (mFoundationsFragments[iFragment] != null)
                mFoundationsFragments[iFragment].showCards();
        }
    }

    /**
     * Passes the state to every foundation's flashCards; updateFinalScoreCompleted passes false.
     */
    public void flashFoundation(boolean state)
    {
        for(int iFragment = 0; iFragment < NUMBER_OF_FOUNDATION; iFragment++)
        {
            if (mFoundationsFragments[iFragment] != null)
                mFoundationsFragments[iFragment].flashCards(state);
        }
    }

    private void showWastePile()
    {
        if (mWastePileFragment != null)
            mWastePileFragment.showCards();
    }

    private void showStock()
    {
        if (mStockFragment != null)
            mStockFragment.showCards();
    }

    //****************** UPDATE SCORE ******************************
    public void updateHiScore()
    {
        // Shows the high score held by mApp in the action bar.
        mABHiScore.setText(String.valueOf(mApp.mHiScore));
    }

    /**
     * Shows the current score held by mApp in the action bar.
     */
    public void updateScore()
    {
        mABScore.setText(String.valueOf(mApp.mScore));
    }

    /**
     * Starts a one-second Timer only if none is running and resets the counter to 0. The timer
     * thread adds to mCounter while not paused and posts each display update to the UI thread,
     * because views may only be changed there. Past 3600 seconds (one hour) the display shows a
     * timeout, and the timer is cancelled and set to null, so a later startTimer call can create a
     * new one.
     */
    public void startTimer()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();

            // Posted because startTimer may be called off the UI thread; clears the time display
            // before counting starts.
            mABTime.post(new Runnable() {
                @Override
                public void run() {
                    mABTime.setText("");
                }
            });

            mCounter = 0;
            //Set the schedule function and rate

            mTimer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    //Called each time when 1000 milliseconds (1 second) (the period parameter)

                    if (!mTimerPaused)
                    {
                        synchronized (MainActivity.this)
                        {
                            mCounter++;
                        }
                        mABTime.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Checked on the UI thread, so the timer is cancelled and cleared
                                // there rather than on the timer thread.
                                if (mCounter > 3600)    // timeout
                                {
                                    mABTime.setText("timeout - start new game");
                                    mTimer.cancel();
                                    mTimer.purge();
                                    mTimer = null;
                                }
                                else
                                {
                                    mABTime.setText(String.valueOf(mCounter));
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    //****************** STOP TIMER ******************************
    public void stopTimer()
    {
        // Does nothing when no timer exists; setting it to null lets startTimer create a fresh
        // one. mCounter is left as it is.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    //****************** PAUSE/RESUME TIMER ON ACTIVITY PAUSE/RESUME ******************************
    public void pauseTimer()
    {
        // Only sets a flag; the task keeps firing each second and skips the count.
        mTimerPaused = true;
    }

    /**
     * Unpauses only when no help screen is showing.
     */
    public void resumeTimer()
    {
        if (mHelpScreenNumber == 0) mTimerPaused = false;
    }

    // ************ SET BACKGROUND COLOR ****************************
    public void setBackgroundColor(int newIndex)
    {
        // newIndex must be a valid index into mApp.mBackgroundColorRids; the choice is saved
        // through mApp and the cards are redrawn.
        mMainLayout.setBackgroundResource(mApp.mBackgroundColorRids[newIndex]);
        mApp.saveBackgroundColorIndex(newIndex);
        refreshCards();     // redraw cards after the background change
    }

    // *************** SAVE VOLUME *********************************************
    public void setVolume(int mValue)
    {
        // Saves the level through mApp, then applies it to the music service, which must already
        // be connected.
        mApp.saveVolumeLevel(mValue);
        mMusicService.setVolume(mValue);
    }

    /**
     * Saves the mute setting through mApp, then applies it to the music service, which must
     * already be connected.
     */
    public void setVolumeMuted(boolean mMute)
    {
        mApp.saveVolumeMuted(mMute);
        mMusicService.setMuted(mMute);
    }

    // *************** BACKGROUND DIALOG *******************************
    private void showBackgroundDialog()
    {
        // Shows the background picker under the tag dlg_background_dialog; a choice is applied
        // through setBackgroundColor.
        FragmentManager fm = getSupportFragmentManager();
        BackgroundDialogFragment backgroundDialogFragment = new BackgroundDialogFragment();
        backgroundDialogFragment.show(fm, "dlg_background_dialog");
    }

    // ************* ABOUT DIALOG ************************************
    private void showAboutDialog()
    {
        // Shows the about dialog under the tag dlg_about_dialog.
        FragmentManager fm = getSupportFragmentManager();
        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
        aboutDialogFragment.show(fm, "dlg_about_dialog");
    }

    /**
     * Required by OnFragmentInteractionListener; takes no action.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {
    }
}
