/*
 * Glide module that, when options are applied, takes the TaskHost held in field a of the registry,
 * adds a new LoaderFactory to its loaders list and clears its cache entries, both under that
 * host's lock.
 */
package de.zenrotec.dreamepg.picon;

import android.content.Context;

import com.bumptech.glide.b;
import com.bumptech.glide.h_2;

import factory.LoaderFactory;

import com.bumptech.glide.module.AppGlideModule;

import java.util.Map;

import tasks.TaskHost;

public class PiconDatabaseGlideModule extends AppGlideModule {

	public PiconDatabaseGlideModule() {
		super(null);
	}

	@Override
	public final void applyOptions(Context context, b builder, h_2 registry) {
		LoaderFactory factory = new LoaderFactory(26);
		TaskHost taskHost = registry.a;
		// Register the picon loader and drop the cached loaders
		synchronized (taskHost) {
			taskHost.loaders.add(factory);
			((Map) taskHost.cache.entries).clear();
		}
	}
}
