/*
 * Supplies the share menu item's view by pairing an ActivityChooserView with the
 * ActivityChooserModel obtained for the context and history file name. setShareIntent uses the
 * same lookup, so both calls reach the same model only while the name stays unchanged.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu item. Its action view is an {@link ActivityChooserView} over
 * the {@link ActivityChooserModel} of the history file name, so the activities a user shares
 * with most are ranked first and the favourite one gets its own button.
 *
 * <p>Set the history file name before the menu shows its action view, then the share intent.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /**
     * Default name, used until setShareHistoryFileName replaces it.
     */
    private String historyFileName = "share_history.xml";

    /** Called by the menu inflater for android:actionProviderClass. */
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(context, historyFileName);
        ActivityChooserView chooserView = new ActivityChooserView(context);
        chooserView.setActivityChooserModel(dataModel);

        // The theme's share icon, falling back to the platform one outside a Sherlock theme.
        TypedArray attrs = context.obtainStyledAttributes(new int[] { R.attr.actionModeShareDrawable });
        Drawable drawable = attrs.getDrawable(0);
        // The drawable is read before recycle, which returns the array for reuse.
        attrs.recycle();
        // A theme without the attribute yields null, so the platform share icon is used instead.
        if (drawable == null) {
            drawable = context.getResources().getDrawable(android.R.drawable.ic_menu_share);
        }
        chooserView.setExpandActivityOverflowButtonDrawable(drawable);
        // The view is given its provider after the model and icon are set.
        chooserView.setProvider(this);
        return chooserView;
    }

    /** Names the file the choice history is kept in, for example "share_history.xml". */
    public void setShareHistoryFileName(String shareHistoryFile) {
        // Changing the name does not rebind a view that already exists; only later
        // onCreateActionView and setShareIntent calls use it.
        historyFileName = shareHistoryFile;
    }

    /** Sets the intent whose matching activities are offered; the model resolves them at once. */
    public void setShareIntent(Intent shareIntent) {
        // The model is fetched again by name here, so the intent reaches the model behind the view
        // only if the name has not changed since the view was created.
        ActivityChooserModel dataModel = ActivityChooserModel.getInstance(context, historyFileName);
        dataModel.setIntent(shareIntent);
    }
}
