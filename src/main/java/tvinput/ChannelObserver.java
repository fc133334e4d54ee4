/*
 * Content observer that reacts to every change by rebuilding the TV input id of the owning service
 * from its package and runtime class name. It then registers that id through InputRegistry using
 * the service's shared resolver.
 */
package tvinput;

import android.content.ComponentName;
import android.database.ContentObserver;
import android.media.tv.TvContract;
import android.os.Handler;

import de.zenrotec.dreamepg.rich.RichTvInputService;

import registry.InputRegistry;

public final class ChannelObserver extends ContentObserver {

	public final RichTvInputService service;

	public ChannelObserver(RichTvInputService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// Uses the runtime class, so a subclass of RichTvInputService yields its own input id.
		String str = this.service.getClass().getName();
		ComponentName localComponentName = new ComponentName(this.service.getPackageName(), str);
		String inputId = TvContract.buildInputId(localComponentName);
		InputRegistry.registerInput(RichTvInputService.resolver, inputId);
	}
}
