package app.task;

import android.content.Context;

import app.epg.AppHelper;

/**
 * Has no name and priority 0. Its finish only posts PROVIDER_RELOAD.
 */
public final class ProviderReloadTask extends BackgroundTask {
   @Override
   public final void broadcastFinish(Context context) {
      AppHelper.getInstanceFor(context).runAsync(null, "PROVIDER_RELOAD");
   }

   protected ProviderReloadTask() {
      super(null, 0);
   }
}
