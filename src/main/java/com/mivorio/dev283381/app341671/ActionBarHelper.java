/*
 * Static helpers the screens call to set up their ActionBarSherlock bar: getThemeId finds a label
 * resource, applyTheme or updateActionBar turns it into the title, setHomeButton and
 * setDisplayOptions shape the home area, and handleMenuItem routes home and preferences selections
 * to other screens.
 */
package com.mivorio.dev283381.app341671;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its theme is the screen's label, shown as its title; home returns to
 * the launcher and the preferences item opens PodcastPreferences.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The label of the activity, or of the app when the activity has none. */
    static int getThemeId(Activity activity) {
        try {
            // labelRes is 0 when the manifest gives the activity no label, so the app's label is
            // used instead; if that is 0 too, getTitle's getString throws
            // Resources.NotFoundException.
            int label = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
            return label != 0 ? label : activity.getApplicationInfo().labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().labelRes;
        }
    }

    static String getTitle(Context context, int theme) {
        return context.getString(theme);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
        actionBar.setTitle(getTitle(activity, theme));
    }

    static void updateActionBar(ActionBar actionBar, int theme) {
        actionBar.setTitle(theme);
    }

    /** Home becomes a button with the given icon, or the app icon for 0. */
    static void setHomeButton(ActionBar actionBar, boolean useLogo, int iconResId) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        // Skipping 0 leaves whatever icon the bar already shows.
        if (iconResId != 0) {
            actionBar.setIcon(iconResId);
        }
        // Enabling the home button makes it send android.R.id.home, which handleMenuItem answers.
        actionBar.setHomeButtonEnabled(true);
    }

    static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(activity, LauncherActivity.class);
            // CLEAR_TOP finishes the screens above an existing LauncherActivity in the task and
            // brings it forward, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        }
        if (item.getItemId() == R.id.preferences) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        }
        return false;
    }
}
