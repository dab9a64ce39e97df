/*
 * Test support shared by the Robolectric runs; the static service field is used by every caller.
 * start() installs a fake media decoder. It then creates the service and registers its binder, so
 * the activity's bindService connects while setup runs; the order matters for that reason.
 * runStartedServices delivers any start requests, and music() and sounds() let tests read the
 * service's players.
 */
package com.games.suntree.solitaireriotfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.games.suntree.solitaireriotfree.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The host's part that Robolectric leaves out: a media decoder for MediaPlayer, and MusicService
 * run and bound when MainActivity starts and binds it, kept on unbind as Android does.
 */
public final class Host {
    public static ServiceController<MusicService> service;

    public static ActivityController<MainActivity> start() {
        // Every data source reports 1000 ms of media with no preparation delay, so
        // MediaPlayer.create can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(new Intent()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        return controller;
    }

    /** Delivers each startService of MainActivity to the running service. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // Each pending start request becomes one startCommand on the same service instance.
            service.startCommand(0, 1);
        }
        // Runs the work those commands posted.
        idle(0);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static MediaPlayer music() {
        // Read by reflection, as the field is private.
        return ReflectionHelpers.getField(service.get(), "mMusicPlayer");
    }

    public static SoundPool sounds() {
        return ReflectionHelpers.getField(service.get(), "mSoundPool");
    }
}
