/*
 * Feeds the chooser popup's list from an ActivityChooserModel. Rows are the model's activities,
 * minus the default one when it is hidden, capped at maxActivityCount, plus an optional footer row
 * at the end. getItem shifts positions past the hidden default so row indexes map to model
 * indexes. Setters notify observers only when a value changes, and measureContentWidth lifts the
 * cap to size every row. A model must be set before getCount, getItem or getView is called.
 */
package com.mivorio.dev283381.app341671;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserListAdapter extends BaseAdapter {
    /**
     * Default cap on activity rows; with 6 activities only 4 are listed until the cap changes.
     */
    private static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;
    /**
     * Used as the cap while measuring so every activity row is counted.
     */
    private static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 3;
    private int maxActivityCount;
    private boolean showFooter;
    private boolean showDefaultActivity;
    /**
     * Only row 0 is marked activated, and only while the default is shown.
     */
    private boolean highlightDefault;
    private ActivityChooserModel chooserModel;

    final ActivityChooserView chooserView;
    /**
     * {@link ListAdapter} for the activity chooser popup.
     */
    private ChooserListAdapter(ActivityChooserView chooserView) {
    	super();
        this.chooserView = chooserView;
        maxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;
        showDefaultActivity = true;
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    ChooserListAdapter(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }
    /**
     * Measures and returns the width of the widest activity view
     * and ignores the {@link #setMaxActivityCount(int) max activity count}.
     * 
     * @return The maximal width of views.
     */
    public int measureContentWidth() {
        // Measure all activities regardless of the max activity count.
        final int oldMaxActivityCount = maxActivityCount;
        maxActivityCount = MAX_ACTIVITY_COUNT_UNLIMITED;
        
        int contentWidth = 0;
        View itemView = null;
        // UNSPECIFIED lets each row take its natural width.
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // One view is passed back as convertView each time, so getView reuses it when its id
            // matches the row type and inflates a new one otherwise.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        
        // The cap is put back before returning so later getCount calls are limited again;
        // observers are not notified of the temporary change.
        maxActivityCount = oldMaxActivityCount;
        
        return contentWidth;
    }

    public void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public void setDataModel(ActivityChooserModel dataModel) {
        // The old model is read through chooserView.b, not this adapter's own field.
        ActivityChooserModel oldDataModel = chooserView.b.chooserModel;
        // Unregister from the old model while the view is shown.
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
                // The observer was not registered.
            }
        }
        chooserModel = dataModel;
        // Register with the new model while the view is shown.
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }        
        // Observers are notified even when the same model is set again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a footer and 5 rows, only position 4 is the footer.
        if (showFooter && position == getCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ACTIVITY;
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    public int getCount() {
        int count = chooserModel.getActivityCount();
        // Example: 6 activities with a hidden default gives 5, the cap of 4 gives 4, and a footer
        // makes 5 rows.
        if (!showDefaultActivity && chooserModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxActivityCount);
        if (showFooter) {
            count++;
        }
        return count;
    }
    public Object getItem(int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_FOOTER:
                return null;
            case ITEM_VIEW_TYPE_ACTIVITY:
                if (!showDefaultActivity && chooserModel.getDefaultActivity() != null) {
                    // With the default hidden, row 0 reads model index 1, row 1 reads index 2, and
                    // so on.
                    position++;
                }
                return chooserModel.getActivity(position);
            default:
                throw new IllegalArgumentException();
        }
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_FOOTER:
                // A recycled view is reused as the footer only if it carries id 1, which is set
                // right after inflating.
                if (convertView == null || convertView.getId() != ITEM_VIEW_TYPE_FOOTER) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.s.getString(
                            R.string.activity_chooser_view_see_all));
                }
                return convertView;
            case ITEM_VIEW_TYPE_ACTIVITY:
                // Any view whose id is not R.id.abs__list_item is replaced by a fresh inflation.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.s.getPackageManager();
                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                
                // Highlight the default.
                if (ActivityChooserView.t) {
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                return convertView;
            default:
            	throw new IllegalArgumentException();
        }
    }

    /**
     * Total from the model, unaffected by the cap, the hidden default or the footer, unlike
     * getCount.
     */
    public int getActivityCount() {
        return chooserModel.getActivityCount();
    }

    public ResolveInfo getDefaultActivity() {
        return chooserModel.getDefaultActivity();
    }

    public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public void setShowDefaultActivity(boolean showDefaultActivity,
            boolean highlightDefaultActivity) {
        // A change in either flag triggers one notification.
        if (this.showDefaultActivity != showDefaultActivity ||
                this.highlightDefault != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    public int getMaxActivityCount() {
        return maxActivityCount;
    }

    public ActivityChooserModel getDataModel() {
        return chooserModel;
    }

    public boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }
}
