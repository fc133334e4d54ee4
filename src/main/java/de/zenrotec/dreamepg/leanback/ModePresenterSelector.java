/*
 * Chooses between two presenters that callers assign to the public fields after construction. For
 * types 0 and 1 each item must be a ServiceInfoProvider, and its selected flag picks the alternate
 * presenter; any other type always gets the default. getPresenters returns the same pair for every
 * type.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import app.model2.ServiceInfoProvider;

public final class ModePresenterSelector extends PresenterSelector {
	public final int type;
	public Presenter alternatePresenter;
	public Presenter defaultPresenter;

	public ModePresenterSelector(int type) {
		this.type = type;
	}

	@Override
	public final Presenter[] getPresenters() {
		switch (this.type) {
		case 0:
			return new Presenter[] { this.defaultPresenter, this.alternatePresenter };
		case 1:
			return new Presenter[] { this.defaultPresenter, this.alternatePresenter };
		case 2:
			return new Presenter[] { this.defaultPresenter, this.alternatePresenter };
		default:
			return new Presenter[] { this.defaultPresenter, this.alternatePresenter };
		}
	}

	@Override
	public final Presenter getPresenter(Object item) {
		switch (this.type) {
		case 0:
			// Any item that is not a ServiceInfoProvider throws ClassCastException here.
			ServiceInfoProvider model0 = (ServiceInfoProvider) item;
			return model0.selected ? this.alternatePresenter : this.defaultPresenter;
		case 1:
			ServiceInfoProvider model1 = (ServiceInfoProvider) item;
			return model1.selected ? this.alternatePresenter : this.defaultPresenter;
		case 2:
			return this.defaultPresenter;
		default:
			return this.defaultPresenter;
		}
	}
}
