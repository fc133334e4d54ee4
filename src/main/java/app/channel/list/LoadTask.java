/*
 * Runs one of three loads on a background thread and applies the result on the UI thread: a
 * bouquet detail cursor, a generic cursor list, or a text report on why playback could not
 * connect. doInBackground calls loadInBackground, which stores its output in result. onPostExecute
 * calls finishLoad, which calls applyResult to read result back and update the owner.
 * doInBackground always returns null, so result is the only link between the two threads, and each
 * branch casts owner to the type its mode requires.
 */
package app.channel.list;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.ConnectionStatus;
import app.epg.AppHelper;
import app.task.TaskManager;
import app.util.AppUtils;

import de.zenrotec.dreamepg.tv.player.R;

// mode 0: bouquet detail cursor, 1: cursor list, 2: connection error details
public final class LoadTask extends AsyncTask<Void, Void, Object> {

    /**
     * The BouquetDetailAdapter constructors set 0, and the BasePlayerActivity constructors set 2.
     */
    public int mode;
    public final Object owner;
    /**
     * Written by loadInBackground on the worker thread and read by applyResult. It starts as an
     * empty string for player owners and as null for bouquet owners.
     */
    public Object result;

    public LoadTask(BasePlayerActivity activity, int unused) {
        this(activity);
    }

    public LoadTask(BasePlayerActivity activity) {
        mode = 2;
        this.result = "";
        this.owner = activity;
    }

    @Override
    public final void onPreExecute() {
    }

    public final void loadInBackground() {
        switch (mode) {
            case 0:
                result = ((BouquetDetailAdapter) owner).loadCursor();
                break;
            case 1:
                result = ((CursorListAdapter) owner).queryCursor();
                break;
            default:

                final StringBuilder sb = new StringBuilder();

                try {
                    // The player state is fetched on the background thread.
                    final ConnectionStatus playerState = ((BasePlayerActivity) owner).getPlaybackInfo();
                    // Failures while writing the headline and details are ignored, so the URL line
                    // can still be added after them.
                    try {
                        // The report picks one headline: offline (with receiver info and the local
                        // IP, or None), a closed stream port when a port is set but unreachable,
                        // no free tuner, or a generic failure.
                        if (playerState.noConnection) {
                            sb.append(String.format(((BasePlayerActivity) owner).getString(R.string.connection_offline), playerState.receiverInfo, (playerState.localIp == null) ? "None" : playerState.localIp));
                        } else {
                            if (!playerState.streamReachable && playerState.streamPort != null && playerState.streamPort.length() > 0) {
                                sb.append(String.format(((BasePlayerActivity) owner).getString(R.string.connection_port), playerState.streamPort));
                            } else if (playerState.tunerCount - (playerState.receiverActive ? 1 : 0) - playerState.activeTimerCount <= 0) {
                                sb.append(((BasePlayerActivity) owner).getString(R.string.connection_tuner));
                            } else {
                                sb.append(((BasePlayerActivity) owner).getString(R.string.connection_failed));
                            }
                            // The detail block is added only after a headline other than offline.
                            sb.append("\n\nTUNER: " + playerState.tunerCount + "\n");
                            sb.append("TIMER: " + playerState.activeTimerCount + "\n");
                            sb.append("PLAYING: " + playerState.receiverActive + "\n");
                            sb.append("HOST: " + playerState.streamHost + "\n");
                            sb.append("RECEIVER: " + playerState.receiverInfo + "\n");
                            sb.append("PORT: " + playerState.streamPort + "\n");
                            sb.append("PORT OK: " + playerState.streamReachable + "\n");
                            sb.append("WEBIF: " + playerState.streamingHost + "\n");
                            sb.append("IMAGE: " + playerState.network + "\n");
                            sb.append("IP: " + playerState.localIp + "\n");
                            sb.append("DECODER: " + playerState.playerName + "\n");
                            sb.append("DEVICE: " + playerState.deviceInfo + "\n");
                            sb.append("GL: " + playerState.openGlMode + "\n");
                            sb.append("HW: " + playerState.hardwareMode + "\n");
                            sb.append("BUFFER: " + playerState.bufferSize + "\n");
                            sb.append("EVENT: " + playerState.serviceName + "\n\n");
                        }
                    } catch (Exception ignored) {
                    }

                    // passwords are masked before the URL is shown
                    result = sb.append("URL: " + playerState.streamUrl.replace(":" + playerState.internalPassword + "@", ":***@").replace(":" + playerState.transcodePassword + "@", ":***@").replace(":" + playerState.streamPassword + "@", ":***@") + "\n").toString();
                } catch (Exception ex3) {
                    // Any failure here, including a null player state or a null stream URL, is
                    // logged and leaves result at its starting empty string.
                    AppHelper.logException("Exception GatherErrorDetailsAsyncTask", ex3);
                }
        }
    }

    /**
     * Runs on the UI thread after the background load.
     */
    public final void applyResult() {
        switch (mode) {
            case 0:
                final BouquetDetailAdapter adapter = (BouquetDetailAdapter) this.owner;
                final Cursor cursor = (Cursor) result;
                // The adapter's task reference is cleared whether or not a cursor arrived.
                adapter.loadTask = null;
                if (cursor != null) {
                    adapter.changeCursor(cursor);
                    final ListView listView = (ListView) adapter.listView;
                    // Restores the position that refresh saved under the same list id and tag.
                    // Only non-negative values are applied.
                    final int selectPosition = AppUtils.getSavedPosition(listView.getId(), adapter.listTag);
                    if (selectPosition >= 0) {
                        listView.setSelectionFromTop(selectPosition, 0);
                    }
                    final TextView emptyView = adapter.emptyView;
                    // An empty cursor hides the list and shows the empty view: the premium-only
                    // text for old receivers, the no-services text otherwise. Without an empty
                    // view, the list stays visible even when it is empty.
                    if (emptyView != null && cursor.getCount() == 0) {
                        if (AppHelper.getInstanceFor(adapter.activity).isOldReceiver()) {
                            emptyView.setText(adapter.activity.getString(R.string.only_premium_title));
                        } else {
                            emptyView.setText(adapter.activity.getString(R.string.bq_noservices));
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                final CursorListAdapter cursorListAdapter = (CursorListAdapter) this.owner;
                final Cursor cursor2 = (Cursor) result;
                cursorListAdapter.loadTask = null;
                if (cursor2 != null) {
                    cursorListAdapter.changeCursor(cursor2);
                    final ListView listView2 = (ListView) cursorListAdapter.listView;
                    final int selectPosition2 = AppUtils.getSavedPosition(listView2.getId(), cursorListAdapter.listTag);
                    if (selectPosition2 >= 0) {
                        listView2.setSelectionFromTop(selectPosition2, 0);
                    }
                    AppHelper.getInstanceFor(null);
                    if (AppHelper.isVModeEnabled && cursor2.getCount() == 0) {
                        TaskManager.getInstanceForContext(null);
                        throw null;
                    }
                }
                break;
            default:
                // Mode 2 gives the report text to the activity's subtitle field.
                final BasePlayerActivity basePlayerActivity = (BasePlayerActivity) this.owner;
                final String string = (String) result;
                try {
                    basePlayerActivity.subtitle = string;
                } catch (Exception ignored) {
                }
                break;
        }
    }

    public final void finishLoad() {
        switch (mode) {
            case 0:
                applyResult();
                break;
            case 1:
                applyResult();
                break;
            default:
                applyResult();
                break;
        }
    }

    @Override
    public final Object doInBackground(final Void[] array) {
        switch (mode) {
            case 0:
                this.loadInBackground();
                return null;
            case 1:
                this.loadInBackground();
                return null;
            default:
                this.loadInBackground();
                return null;

        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        switch (mode) {
            case 0:
                finishLoad();
                break;
            case 1:
                finishLoad();
                break;
            default:
                finishLoad();
        }
    }

    public LoadTask(BouquetDetailAdapter adapter, int listId) {
        this(adapter);
    }

    public LoadTask(BouquetDetailAdapter adapter) {
        // Bouquet detail loads leave result null until loadInBackground stores the cursor.
        mode = 0;
        owner = adapter;
    }
}
