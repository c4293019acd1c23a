/*
 * Lets screens and services meet in a Robolectric test much as they would on a device. It creates
 * one AudioService and one AudioCacheService, registers their binders so that a matching
 * bindService returns those very instances, and then delivers queued start intents by hand. Tests
 * call open to reach a screen through the launcher, and call run or waitFor after each tap.
 * waitFor also sleeps between rounds so threads doing network or file work can finish.
 */
package com.mivorio.dev283381.app341671;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Joins the app's services as the system would: screens bind the real AudioService and
 * AudioCacheService, and each started service gets the intents sent to it.
 */
final class RadioHarness {
    /**
     * This uses the same port that RadioScreenTest starts StandInServer on, so every URI built
     * from BASE reaches that server.
     */
    static final String BASE = "http://localhost:" + StandInServer.DEFAULT_PORT;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * bind and run both use these exact instances, so the state a test inspects is the state
     * behind the binder the screen holds.
     */
    final AudioService audio = Robolectric.setupService(AudioService.class);
    final AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);

    RadioHarness() {
        bind(new Intent(AudioService.ACTION_START, null, app, AudioService.class), audio);
        bind(new Intent(app, AudioCacheService.class), cache);
        // Each of the three URIs gets media info of 60000 ms duration and 0 ms preparation delay.
        // ShadowMediaPlayer prepares them at once, and a track ends after 60 seconds of looper
        // time.
        for (String uri : new String[] {BASE + "/stream", BASE + "/files/first-song.mp3", BASE + "/files/second-song.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Although it is declared below the constructor, this list is initialised before the
     * constructor body runs, as all instance field initialisers are, so bind can add to it.
     */
    private final java.util.List<Intent> bindIntents = new java.util.ArrayList<Intent>();

    private void bind(Intent intent, Service service) {
        bindIntents.add(intent);
        // From now on, a bindService call whose intent matches this one is answered with this
        // component name and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    /** Taps the screen's button on the launcher and starts the activity it asks for. */
    <T extends android.app.Activity> T open(Class<T> screen) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) launcher
                .findViewById(android.R.id.content)).getChildAt(0);
        // The launcher's buttons sit two levels under the content view: the content view's first
        // child, then that child's first child.
        buttons = (android.view.ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // A button is matched when its text equals the screen class's simple name, for example
            // Radio123571.
            if (((android.widget.Button) buttons.getChildAt(i)).getText().toString().equals(screen.getSimpleName())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // Only the first activity intent the launcher started is used to build the screen.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Delivers started-service intents and broadcasts until none is left. */
    void run() throws Exception {
        // The looper is idled first so work posted by the last tap runs and can queue its service
        // intents.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (isBind(intent)) {
                continue;
            } else if (name.equals(AudioService.class.getName())) {
                // The intent goes to the already bound instance, not a new one, so playlist and
                // cache state stay in a single object.
                audio.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 1);
            } else {
                // Any other service is built fresh for each intent. onHandleIntent is protected,
                // so it is looked up on IntentService and invoked by reflection, which runs the
                // subclass's override synchronously on this thread. A service that is not an
                // IntentService would make invoke throw.
                Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
            // The looper is idled after each delivery so broadcasts and posts from that service
            // are handled before the next intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Robolectric lists a bind among started services; the system does not start it. */
    private boolean isBind(Intent intent) {
        for (Intent bind : bindIntents) {
            // filterEquals compares action, data, type, component and categories but ignores
            // extras. Any started intent that matches a bind intent in that way is skipped.
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    /** Runs services and the main looper until the condition holds; background tasks finish meanwhile. */
    void waitFor(BooleanSupplier condition) throws Exception {
        // There are at most 2000 rounds with a 10 ms sleep each, about 20 seconds plus the work
        // itself. The condition is checked after each run, so a condition that holds on the first
        // round never sleeps.
        for (int i = 0; i < 2000; i++) {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep lets real background threads make progress, since run only drives the main
            // looper and the queued intents.
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
