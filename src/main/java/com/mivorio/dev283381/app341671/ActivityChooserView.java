/*
 * Builds a two-button chooser in code: the expand button opens a ListPopupWindow backed by the
 * ChooserListAdapter, and the default button shows the model's default activity. The adapter owns
 * the data model, and k is registered with that model only between attach and detach. showPopup
 * decides how many rows and whether a footer appear, then shows the popup that getListPopupWindow
 * creates lazily. b() and detaching dismiss it and drop the layout listener added on show.
 * setActivityChooserModel must be called before showPopup, which otherwise throws.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action view of the share item: a button that opens a popup list of the activities the model
 * resolved for its intent, and, beside it, a button that launches the current default activity
 * directly. A long click on the default button opens the list for picking a new default.
 *
 * <p>The short member names are the ones the chooser's listener, observers and adapter use.
 */
class ActivityChooserView extends LinearLayout {
    /** Whether list rows can be marked activated (API 11+). */
    static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** Adapter of the popup list; it also holds the data model. */
    final ChooserListAdapter b;

    /** Button that opens the popup list. */
    final FrameLayout f;

    /** Button that launches the default activity. */
    final FrameLayout h;

    /** Observer registered on the data model while the view is attached. */
    final ChooserDataObserver k = new ChooserDataObserver(this);

    /** Told when the popup is dismissed; nothing sets it yet. */
    PopupWindow.OnDismissListener n;

    /** True while the popup is open for picking a new default activity. */
    boolean o;

    /** Number of activities the popup shows before its "see all" row. */
    final int p = 4;

    /** Provider that created this view; the dismiss listener reports sub-UI changes to it. */
    ActionProvider a;

    /** The same provider; the layout listener reports sub-UI changes to it. */
    ActionProvider provider;

    final Context s;

    private final ActivityChooserListener callbacks;
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ImageView expandImage;
    private final ImageView defaultImage;
    private final Drawable contentBackground;
    private final int listPopupMaxWidth;
    private ListPopupWindow listPopup;

    public ActivityChooserView(Context context) {
        // The style gives the pack background, the divider between the buttons and the minimum
        // height.
        super(context, null, R.attr.activityChooserViewStyle);
        s = context;
        // One listener object serves both buttons' clicks, the default button's long click, and
        // the popup's item clicks and dismissal.
        callbacks = new ActivityChooserListener(this, (byte) 0);
        // Read before any change: this is the styled background that updateAppearance later
        // removes and restores.
        contentBackground = getBackground();

        f = newButton(context);
        f.setOnClickListener(callbacks);
        expandImage = (ImageView) f.getChildAt(0);
        addView(f);

        h = newButton(context);
        h.setOnClickListener(callbacks);
        h.setOnLongClickListener(callbacks);
        defaultImage = (ImageView) h.getChildAt(0);
        addView(h);

        b = new ChooserListAdapter(this, (byte) 0);
        b.registerDataSetObserver(new ChooserDataObserver2(this));

        Resources resources = context.getResources();
        // The popup may grow to half the screen width or the preference dialog width, whichever is
        // larger; on a 720 px wide screen with a 320 px dimension that is 360 px.
        listPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /** A focusable frame with the action item background around a 56x36dip image. */
    private static FrameLayout newButton(Context context) {
        // Sizes are in dip and converted by density: at density 2.0 the image is 112x72 px with 24
        // px side padding and 4 px top and bottom padding.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout button = new FrameLayout(context);
        button.setFocusable(true);
        // The frame takes its pressed and focused states from the image, so its background
        // drawable shows them.
        button.setAddStatesFromChildren(true);
        TypedArray attrs = context.obtainStyledAttributes(new int[] { R.attr.actionBarItemBackground });
        button.setBackgroundDrawable(attrs.getDrawable(0));
        // The TypedArray must be recycled after the drawable is read from it.
        attrs.recycle();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);

        ImageView image = new ImageView(context);
        image.setPadding((int) (12 * density), (int) (2 * density), (int) (12 * density), (int) (2 * density));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        button.addView(image, new FrameLayout.LayoutParams(
                (int) (56 * density), (int) (36 * density), Gravity.CENTER));
        return button;
    }

    public void setActivityChooserModel(ActivityChooserModel dataModel) {
        b.setDataModel(dataModel);
    }

    public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandImage.setImageDrawable(drawable);
    }

    public void setProvider(ActionProvider provider) {
        this.a = provider;
        this.provider = provider;
    }

    /**
     * Opens the popup with at most maxActivityCount rows; Integer.MAX_VALUE shows every activity.
     * When more activities remain, the last row becomes the "see all" footer.
     */
    void showPopup(int maxActivityCount) {
        if (b.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setActivityChooserModel?");
        }

        // The layout listener is added here and removed in b() and on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final boolean defaultButtonShown = h.getVisibility() == VISIBLE;
        // The default activity is left out of the list while its own button shows it.
        final int offset = defaultButtonShown ? 1 : 0;
        // The MAX_VALUE check comes first so maxActivityCount + offset never overflows. With 4
        // rows and the default button shown, 6 activities exceed 5, so 3 activity rows plus the
        // footer are shown; 5 activities fit without a footer.
        if (maxActivityCount != Integer.MAX_VALUE
                && b.getActivityCount() > maxActivityCount + offset) {
            b.setShowFooter(true);
            // One row is given up so the footer keeps the popup at maxActivityCount rows.
            b.setMaxActivityCount(maxActivityCount - 1);
        } else {
            b.setShowFooter(false);
            b.setMaxActivityCount(maxActivityCount);
        }

        ListPopupWindow popup = getListPopupWindow();
        // Row and footer settings above change even while the popup is already showing; only the
        // width, the show call and the provider notice wait for a closed popup.
        if (!popup.isShowing()) {
            // Picking a new default (o), or having no default button, passes true, so the default
            // activity is offered in the list.
            if (o || !defaultButtonShown) {
                b.setShowDefaultActivity(true, defaultButtonShown);
            } else {
                b.setShowDefaultActivity(false, false);
            }
            // Width is the widest measured row, capped at listPopupMaxWidth.
            popup.setContentWidth(Math.min(b.measureContentWidth(), listPopupMaxWidth));
            popup.show();
            if (a != null) {
                a.subUiVisibilityChanged(true);
            }
        }
    }

    /** Dismisses the popup if it is showing. */
    boolean b() {
        // isShowingPopup goes through getListPopupWindow, so this creates the popup if it never
        // existed.
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // A dead observer throws when used, so it is checked first.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        // It returns true whether or not a popup was open.
        return true;
    }

    boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    ListPopupWindow getListPopupWindow() {
        if (listPopup == null) {
            // Created on first use and kept; being modal, it takes all touch and key input while
            // shown.
            listPopup = new ListPopupWindow(getContext());
            listPopup.setAdapter(b);
            listPopup.setAnchorView(this);
            listPopup.setModal(true);
            listPopup.setOnItemClickListener(callbacks);
            listPopup.setOnDismissListener(callbacks);
        }
        return listPopup;
    }

    /**
     * Follows the adapter: the expand button is enabled only with something to list, and the
     * default button shows the default activity's icon whenever there is one.
     */
    void updateAppearance() {
        // The expand button follows the adapter's row count, while the default button's visibility
        // follows the activity count.
        f.setEnabled(b.getCount() > 0);

        if (b.getActivityCount() > 0) {
            h.setVisibility(VISIBLE);
            // The icon is loaded through the package manager on each call.
            defaultImage.setImageDrawable(b.getDefaultActivity().loadIcon(s.getPackageManager()));
        } else {
            h.setVisibility(GONE);
        }

        // The pack background is drawn only behind two buttons.
        setBackgroundDrawable(h.getVisibility() == VISIBLE ? contentBackground : null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A lone expand button takes the full height it is offered.
        if (h.getVisibility() != VISIBLE
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // For example, AT_MOST 48 px becomes EXACTLY 48 px; an UNSPECIFIED spec has no size to
            // fill and is left alone.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityChooserModel dataModel = b.getDataModel();
        if (dataModel != null) {
            // The adapter may have registered it already when the model was set while shown.
            try {
                dataModel.registerObserver(k);
            } catch (IllegalStateException e) {
                // Already registered.
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel dataModel = b.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.unregisterObserver(k);
            } catch (IllegalStateException e) {
                // It was not registered.
            }
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
        // Dismissing here keeps a popup from outliving its anchor view.
        b();
    }
}
