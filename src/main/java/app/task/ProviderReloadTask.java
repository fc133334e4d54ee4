package app.task;

import android.content.Context;

import app.epg.AppHelper;

/**
 * Name and priority come from the caller. Its finish only posts PROVIDER_RELOAD.
 */
public final class ProviderReloadTask extends BackgroundTask {
   @Override
   public final void broadcastFinish(Context context) {
      AppHelper.getInstanceFor(context).runAsync(null, "PROVIDER_RELOAD");
   }

   public ProviderReloadTask(final String name, final int kind) {
      super(name, kind);
   }
}
