package com.mivorio.dev283381.app341671;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {

	ChooserDataObserver2(ActivityChooserView acv) {
		chooserView = acv;
	}

	@Override
	public final void onChanged() {
		// After the default handling, every adapter change updates the chooser view's appearance.
		super.onChanged();
		chooserView.updateAppearance();
	}

	private final ActivityChooserView chooserView;
}
