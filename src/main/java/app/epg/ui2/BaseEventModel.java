/*
 * Abstract event-model base: a BaseFragment constructed with null and zero that also receives
 * property-change events.
 */
package app.epg.ui2;

import app.list.BaseFragment;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

public abstract class BaseEventModel extends BaseFragment implements PropertyChangeListener {
	public static final int DEFAULT_FLAGS = 0;

	static {
		new HashMap<>();
	}

	protected BaseEventModel() {
		super(null, 0);
	}
}
