/*
 * Keeps the chooser view's list popup in step with layout changes while that popup is showing.
 */
package com.mivorio.dev283381.app341671;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView chooserView;
	
	ChooserLayoutListener(ActivityChooserView chooserView)
	{
		this.chooserView = chooserView;
	}

	@Override
	public final void onGlobalLayout()
	{
		if (chooserView.isShowingPopup())
		{
			// A chooser no longer on screen closes its popup; otherwise the popup is shown again
			// and any provider is told its sub-UI is visible.
			if (!chooserView.isShown())
			{
				chooserView.getListPopupWindow().dismiss();
			}
			else
			{
				chooserView.getListPopupWindow().show();
				if (chooserView.provider != null)
				{
					chooserView.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
