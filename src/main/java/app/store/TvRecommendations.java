/*
 * Publishes entries to the Android TV home screen. It can add a Watch Next card for the played
 * channel or movie, schedule the live-channel sync job after boot, and refresh recommendations in
 * the background. Each static method stands alone. The boot scheduling and recommendation refresh
 * act only when AppHelper reports a legacy version, and ProfilePreferences settings can switch off
 * Watch Next per type and the channel sync.
 */
package app.store;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.j_2;

import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.tvrecommend.ChannelCleaner;
import app.tvrecommend.RecommendationUpdater;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;
import java.util.List;

public abstract class TvRecommendations {

    public TvRecommendations() {

    }

    /**
     * Replaces earlier Watch Next programs of the same type (movie or channel) with a new one. Any
     * failure is logged and the method returns without publishing.
     */
    public static void addWatchNext(Context context, BaseService service) {

        // Each type has its own preference key, and both default to enabled.
        String watchNextSetting = "watchnext_service";

        try {
            if (service.isMovie())
                watchNextSetting = "watchnext_movie";

            if (!ProfilePreferences.initInstance(context).getBoolean2(watchNextSetting, true)) {
                return;
            }

            // Define the WatchNext app link to the corresponding WatchNext in the target app
            AppHelper.log("WatchNext: Adding watch next " + service.getServiceName() + "/" + service.getReference(), false, false, false);

            Integer type = service.isMovie() ? TvContractCompat.WatchNextPrograms.TYPE_MOVIE
                    : TvContractCompat.WatchNextPrograms.TYPE_CHANNEL;

            // Path segments hold the reference, the movie flag, the summary and the progress, with
            // "/" in the reference and summary turned into ";" so each stays one segment. For
            // example, a movie with reference "a/b", summary "x" and progress 40 gives
            // ".../play/a;b/1/x/40.0", while a channel gives ".../play/<ref>/0//0.0".
            Uri appLinkUri = Uri.parse("playertv://" + AppHelper.getInstanceFor(context).getAppIdentifier() + "/play/" + service.getReference().replace("/", ";") + "/" + (service.isMovie() ? "1" : "0") + "/" + (service.isMovie() ? service.summary.replace("/", ";") : "") + "/" + (service.isMovie() ? service.progressFraction.floatValue() : 0.0F));

            WatchNextProgram.Builder builder = new WatchNextProgram.Builder()
                    .setType(type)
                    .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                    .setLastEngagementTimeUtcMillis(new Date().getTime())
                    .setTitle(service.isMovie() ? service.getName() : service.getServiceName())
                    .setDescription(service.isMovie() ? service.primaryInfo : context.getString(R.string.app_name))
                    .setPosterArtUri(Uri.parse("http://127.0.0.1:" + AppHelper.getInstanceFor(context).getPlaybackCode(context) + "/picon?sref=" + service.getReference()))
                    .setLive(!service.isMovie())
                    .setIntentUri(appLinkUri)
                    .setInternalProviderId(service.isMovie() ? service.summary : service.getServiceName());

            if (service.isMovie()) {
                // progressFraction is treated as a percentage of duration in seconds. For example,
                // 40 and 3600 give 40 / 100 * 3600000 = 1440000 ms.
                int playPos = (int) (service.progressFraction / 100f * (service.duration * 1000));

                builder.setDurationMillis(service.duration * 1000).setLastPlaybackPositionMillis(playPos);
            }

            try {
                // Delete old watch nexts first
                try (Cursor c = context.getContentResolver().query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextProgram.PROJECTION, null, null, null)) {
                    // Deletion failures are caught separately, so publishing still goes ahead even
                    // if old programs could not be removed.
                    if (c != null && c.getCount() != 0) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            WatchNextProgram prog = WatchNextProgram.fromCursor(c);
                            // Compares the boxed Integer with the int type by value, so only
                            // programs of the new program's type are deleted.
                            if (type == prog.getType()) {
                                AppHelper.log("WatchNext: Deleting watch next type " + type + " - " + prog.getId(), false, false, false);
                                context.getContentResolver().
                                        delete(TvContractCompat.buildWatchNextProgramUri(prog.getId()),
                                                null, null);
                            }
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                AppHelper.logException("WatchNext: Exception in addWatchNext delete", e);
            }

            PreviewChannelHelper helper = new PreviewChannelHelper(context);
            AppHelper.log("WatchNext: Added " + helper.publishWatchNextProgram(builder.build()), false, false, false);
        } catch (Exception e) {
            AppHelper.logException("WatchNext: Exception in addWatchNext", e);
        }
    }

    /**
     * Runs only on legacy versions with livechannel_sync enabled, which defaults to true. With no
     * input id from RichSetupFragment, no delayed task and no new periodic sync are set up.
     */
    public static void scheduleJobsAfterBoot2(Context context) {
        if (AppHelper.getInstanceFor(context).isLegacyVersion()) {
            int jobId = RichChannelJobService.defaultJobId;
            AppHelper.log("LIVECHANNELS: scheduleJobsAfterBoot()", false, false, false);
            if (ProfilePreferences.initInstance(context).getBoolean2("livechannel_sync", true)) {
                String channelId = RichSetupFragment.getInputId(context);
                if (channelId != null) {
                    // The delayed task receives the context and the input id and runs after 300000
                    // ms, which is five minutes.
                    new Handler().postDelayed(new j_2(context, channelId, 21, 0), 300000L);
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
                // The periodic sync is scheduled only when the app has no pending jobs at all,
                // with arguments of 43200000 ms (12 hours) and 86400000 ms (24 hours).
                if (pendingJobs.isEmpty()) {
                    AppHelper.log("LIVECHANNELS: scheduleJobsAfterBoot(): Scheduling job because empty.", false, false, false);
                    if (channelId != null) {
                        RichChannelJobService.schedulePeriodicSync(context, channelId,
                                new ComponentName(context, RichChannelJobService.class),
                                43200000L,
                                86400000L);
                    }
                } else {
                    AppHelper.log("LIVECHANNELS: scheduleJobsAfterBoot(): Pending job available", false, false, false);
                    if (Build.VERSION.SDK_INT <= 22) {
                        // Re-schedule persisted jobs on API 22 and lower
                        for (JobInfo job : pendingJobs) {
                            if (job.isPersisted()) {
                                jobScheduler.schedule(job);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing on non-legacy versions. Otherwise it starts a RecommendationUpdater built
     * around a ChannelCleaner on AppHelper's thread pool 0 and returns without waiting for it.
     */
    public static void updateRecommendations(Activity activity) {
        if (AppHelper.getInstanceFor(activity).isLegacyVersion()) {
            AppHelper.log("Updating recommendations", false, false, false);
            ChannelCleaner channelCleaner = new ChannelCleaner(activity);
            RecommendationUpdater recommendationUpdater = new RecommendationUpdater(channelCleaner, activity);
            recommendationUpdater.executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(0));
        }
    }
}
