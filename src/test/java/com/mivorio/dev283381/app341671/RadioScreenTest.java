/*
 * Base class for the screen tests. It holds the harness and the screen that each subclass's setup
 * fills, runs StandInServer once per test class, and offers helpers that reach rows and menu items
 * the way the framework hands them to a screen.
 */
package com.mivorio.dev283381.app341671;

import android.view.Window;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

/**
 * A radio screen's test: the stand-in server runs for the class; menus and context menus are
 * tapped as the framework hands them to the screen.
 */
abstract class RadioScreenTest<T extends SherlockListActivity> {
    private static StandInServer server;
    RadioHarness harness;
    T radio;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started on DEFAULT_PORT, the port that RadioHarness.BASE points at.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    AudioItem row(int index) {
        return (AudioItem) radio.getListAdapter().getItem(index);
    }

    RoboMenu menu() {
        RoboMenu menu = new RoboMenu(radio);
        // A new menu is built on every call by asking the screen to fill it, so its items match
        // the screen's current state.
        radio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    void clickMenu(int id) {
        radio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
    }

    void contextItem(int group, int position) {
        // The row position goes in as the item id and the action as the group id.
        radio.onContextItemSelected(new RoboMenuItem(position) {
            @Override
            public int getGroupId() {
                return group;
            }
        });
    }
}
