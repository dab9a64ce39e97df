/*
 * Checks MainApplication under Robolectric: one test traces score changes through undo, the other
 * saves settings and checks that a freshly created instance reads them back.
 */
package com.games.suntree.solitaireriotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The score's undo and the settings that a new MainApplication reads back. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private MainApplication newApplication() {
        MainApplication fresh = new MainApplication();
        // attachBaseContext is protected, so it is called by reflection; attaching before onCreate
        // lets the new instance load what the shared app stored.
        ReflectionHelpers.callInstanceMethod(fresh, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        fresh.onCreate();
        return fresh;
    }

    @Test
    public void undoTakesBackOnlyTheLastGain() {
        app.updateScore(10);
        app.updateScore(5);
        // The score is 15 here; undo takes back the last gain of 5, and the second undo changes
        // nothing.
        app.performUndo();
        assertEquals(10, app.mScore);
        app.performUndo();
        assertEquals(10, app.mScore);
        app.updateScore(-15);
        // 10 minus 15 gives -5, and undo leaves that loss in place; all three undo calls are still
        // counted.
        app.performUndo();
        assertEquals(-5, app.mScore);
        assertEquals(3, app.mUndoCount);
    }

    @Test
    public void savedSettingsAreReadBackByANewApplication() {
        MainApplication first = newApplication();
        assertEquals(50, first.mVolumeLevel);
        assertFalse(first.mVolumeMuted);

        app.saveHiScore(300);
        // The lower 200 must not replace 300.
        app.saveHiScore(200);
        app.saveBackgroundColorIndex(3);
        app.saveVolumeLevel(70);
        app.saveVolumeMuted(true);

        MainApplication next = newApplication();
        assertEquals(300, next.mHiScore);
        // Index 3 selects the red table colour and red blank card.
        assertEquals(R.color.card_table_red, next.getBackgroundColorRid());
        assertEquals(R.drawable.blank_card_red, next.getBlankCardRid());
        assertEquals(70, next.mVolumeLevel);
        assertTrue(next.mVolumeMuted);
    }
}
