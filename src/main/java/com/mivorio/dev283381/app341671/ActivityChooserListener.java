/*
 * Routes clicks, long clicks, list item clicks and popup dismissals from an ActivityChooserView
 * back to that view. A click on view h looks up the data model's index for the default activity
 * and starts the intent that chooseActivity returns. A click on view f clears flag o and calls
 * showPopup with p. A long click on h sets o instead, and onItemClick reads o to decide whether a
 * tapped row becomes the default or is launched. Any other view throws IllegalArgumentException.
 */
package com.mivorio.dev283381.app341671;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
  final ActivityChooserView chooser;

  private ActivityChooserListener(ActivityChooserView chooserView) {
    chooser = chooserView;
  }

  public final void onClick(View v) {
    if (v == chooser.h) {
      chooser.b();
      ResolveInfo defaultActivity = chooser.b.getDefaultActivity();
      int activityIndex = chooser.b.getDataModel().getActivityIndex(defaultActivity);
      Intent launchIntent = chooser.b.getDataModel().chooseActivity(activityIndex);
      // chooseActivity can return null, and then nothing is started.
      if (launchIntent != null) {
        chooser.s.startActivity(launchIntent);
      }
      return;
    } else if (v == chooser.f) {
      chooser.o = false;
      chooser.showPopup(chooser.p);
      return;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public final void onDismiss() {
    if (chooser.n != null) {
      chooser.n.onDismiss();
    }
    if (chooser.a != null) {
      chooser.a.subUiVisibilityChanged(false);
    }
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    Adapter ladapter = parent.getAdapter();
    ChooserListAdapter listAdapter = (ChooserListAdapter) ladapter;
    switch (listAdapter.getItemViewType(position)) {
      case 0:
        chooser.b();
        if (chooser.o) {
          // Row 0 is never passed to setDefaultActivity, so tapping it in this mode changes
          // nothing.
          if (position > 0) {
            chooser.b.getDataModel().setDefaultActivity(position);
          }
        } else {
          //Open activity at /pos/
          int newPos;
          // When the default is not listed, row numbers sit one below model indices; tapping row 0
          // chooses activity 1.
          if (!chooser.b.isShowDefaultActivity()) {
            //Default item is not shown in the list, so shift the index by one
            newPos = position + 1;
          } else {
            newPos = position;
          }
          Intent launchIntent = chooser.b.getDataModel().chooseActivity(newPos);
          if (launchIntent != null) {
            chooser.s.startActivity(launchIntent);
          }
        }
        //Return
        return;
      // Item type 1 reopens the popup with Integer.MAX_VALUE as its limit.
      case 1:
        //Switch mode to show full list
        chooser.showPopup(Integer.MAX_VALUE);
        //Return
        return;
      default:
        //This is a yet unhandled item type, so throw exception
        throw new IllegalArgumentException();
    }
  }

  public final boolean onLongClick(View v) {
    if (v == chooser.h) {
      // With no activities the long click opens nothing but is still reported as handled.
      if (chooser.b.getCount() > 0) {
        chooser.o = true;
        chooser.showPopup(chooser.p);
      }
    } else {
      throw new IllegalArgumentException();
    }
    //We handled the long click
    return true;
  }

  /**
   * The byte argument is ignored, and the call only delegates to the private constructor.
   */
  ActivityChooserListener(ActivityChooserView activitychooserview, byte byte0) {
    this(activitychooserview);
    }
}
