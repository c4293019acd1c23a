/*
 * Forwards change and invalidation notices from the data it watches to the view's b member,
 * calling the matching notify method after the base class handler runs.
 */
package com.mivorio.dev283381.app341671;

import android.database.DataSetObserver;

/**
 *  Observer for the data.
 */
final class ChooserDataObserver extends DataSetObserver {

    /***************************** Member Variables *****************************/

    final ActivityChooserView view;
    
    /**************************** Package Methods *****************************/
    
    ChooserDataObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // A change is passed on as a change and an invalidation as an invalidation, never mixed.
        view.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
