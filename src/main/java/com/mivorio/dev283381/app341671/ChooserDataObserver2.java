package com.mivorio.dev283381.app341671;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {

	ChooserDataObserver2(ActivityChooserView acv) {
		chooserView = acv;
	}

	@Override
	public final void onChanged() {
		// After the default handling, every adapter change triggers access$2800 on the chooser
		// view.
		super.onChanged();
		chooserView.updateAppearance();
	}

	private final ActivityChooserView chooserView;
}
