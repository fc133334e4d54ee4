/*
 * When run, gets the handler fragment's activity and, unless getActivity() returns null because
 * the fragment is detached, posts a task built from itself and that activity to the UI thread.
 */
package app.ui;

import android.app.Activity;

import app.dialogs.WaitDialog;

public final class ActivityRunnable
  implements Runnable
{
  public final WaitDialog dialog;
  public final TvItemClickHandler holder;

  public ActivityRunnable(TvItemClickHandler handler, WaitDialog waitDialog)
  {
    holder = handler;
    dialog = waitDialog;
  }

  @Override
  public final void run()
  {
    Activity activity = holder.fragment.getActivity();
    if (activity != null)
    {
      activity.runOnUiThread(new android.support.v4.media.j_2(this, activity, 11));
    }
  }
}
