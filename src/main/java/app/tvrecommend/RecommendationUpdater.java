/*
 * Publishes one Android TV preview channel per bouquet, plus an optional HbbTV channel, and fills
 * each with preview programs that open playertv intent URIs. doInBackground drives the run. It
 * reads the stored title=URI list and prunes channels through ChannelCleaner and
 * removeStaleChannels. For each bouquet it then reuses or creates a channel with
 * findOrCreateChannelUri, clears its programs with deletePrograms and inserts fresh ones. The
 * rebuilt list is saved at the end, so the next run can match titles to existing channels.
 */
package app.tvrecommend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import app.channels.RowCursorMapper;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.Bouquet;
import app.model2.ProgramData;
import app.model2.ServiceReference;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.ProfilePreferences;

public final class RecommendationUpdater extends AsyncTask<String, Void, Boolean> {

    /**
     * Supplies the content resolver, resources, preferences and AppHelper instance for every step.
     */
    public final Activity activity;

    public final ChannelCleaner channelHelper;

    public RecommendationUpdater(ChannelCleaner channelHelper, Activity activity) {

        this.channelHelper = channelHelper;
        this.activity = activity;
    }

    /**
     * Records HbbTV=uri in uriSet so the channel is saved. It then replaces the channel's programs
     * with one per enabled row of the hbbtv table in pos order and asks the system to show the
     * channel. A null uri leaves uriSet unchanged, so the HbbTV entry drops out of the saved list.
     */
    public final void addHbbtvChannel(Uri uri, TreeSet<String> uriSet) {

        if (uri == null)
            return;

        uriSet.add("HbbTV=" + uri.toString());

        // A new random id per call gives each run's poster URLs a different uid from the previous
        // run's.
        String cacheId = UUID.randomUUID().toString();

        long channelId = ContentUris.parseId(uri);

        // Delete all old preview programs
        this.deletePrograms(channelId);

        // Create dummy channel logo
        ChannelLogoUtils.storeChannelLogo(activity, channelId, BitmapFactory.decodeResource(activity.getResources(), R.drawable.launcher));

        // Add current preview programs
        ArrayList<ProgramData> hbbtvData = new ArrayList<>();
        // The cursor is read fully into a list and closed before any provider insert.
        Cursor cursor = AppHelper.getInstanceFor(this.activity).database.db.query("hbbtv", null, "enabled = 1", null, null, null, "pos ASC");
        cursor.getCount();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hbbtvData.add(RowCursorMapper.readHbbtv(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        for (int i = 0; i < hbbtvData.size(); i++) {

            ProgramData temp = hbbtvData.get(i);

            String rawUri = "https://tvguide.example/hbbtv/logo/preview/" + temp.channelName + "?uid=" + cacheId;

            AppHelper.log(rawUri, false, false, false);

            PreviewProgram.Builder builder = new PreviewProgram.Builder();
            // The row title serves as title, internal provider id and content id. The intent URI
            // carries the row's event id under /hbbtv/.
            builder.setChannelId(channelId)
                    .setTitle(temp.title)
                    .setPosterArtUri(rawUri == null ? null : Uri.parse(rawUri))
                    .setIntentUri(Uri.parse("playertv://" + AppHelper.getInstanceFor(activity).getAppIdentifier() + "/hbbtv/" + temp.eventId))
                    .setInternalProviderId(temp.title)
                    .setContentId(temp.title)
                    .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9).setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL);

            PreviewProgram programChannel1 = builder.build();

            activity.getContentResolver().insert(ChannelCleaner.PREVIEW_PROGRAMS_URI, programChannel1.toContentValues());
        }

        // Make channel visible
        TvContractCompat.requestChannelBrowsable(activity, channelId);
    }

    /**
     * Removes every preview program of the channel through its per-channel preview programs URI,
     * then logs the count the provider reports.
     */
    public final void deletePrograms(long channelId) {

        int count = this.activity.getContentResolver().delete(TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null);

        AppHelper.log("Delete programs for channel " + channelId + " Count: " + count, false, false, false);
    }

    public final Uri findOrCreateChannelUri(String inputId, String id, ArrayList<String> channelUriStrings) {

        Uri channelUri = null;

        try {
            for (int i = 0; i < channelUriStrings.size(); i++) {

                if (channelUriStrings.get(i).substring(0, channelUriStrings.get(i).indexOf("=")).equals(id)) {
                    channelUri = Uri.parse(channelUriStrings.get(i).substring(channelUriStrings.get(i).indexOf("=") + 1));
                    break;
                }
            }

            // Create the channel if we don't have a URI yet
            if (channelUri == null) {
                AppHelper.log("Recommendations: No channel uri found for " + id, false, false, false);

                // Create the channel
                Channel channel = new Channel.Builder().setDisplayName(id).setType(TvContractCompat.Channels.TYPE_PREVIEW).setInputId(inputId)
                        .setAppLinkIntentUri(Uri.parse("playertv://" + AppHelper.getInstanceFor(this.activity).getAppIdentifier() + "/startapp")).setInternalProviderId(id).build();

                channelUri = this.activity.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
            }

            return channelUri;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes the channel of every stored entry whose title matches no bouquet title. The HbbTV
     * entry, in any letter case, is kept while HbbTV recommendations are on, and deleted like any
     * other entry once they are off. Delete failures are ignored.
     */
    public final void removeStaleChannels(List<Bouquet> bouquets, ArrayList<String> uriStrings) {

        // The HbbTV setting defaults to on only when language_id is de, which is also that key's
        // default. doInBackground evaluates the same expression again.
        boolean hbbRecommendations = ProfilePreferences.initInstance(this.activity).getBoolean2("hbbtv_recommendations", ProfilePreferences.initInstance(this.activity).getString3("language_id", "de").equals("de"));

        for (int i = 0; i < uriStrings.size(); i++) {

            String id = uriStrings.get(i).substring(0, uriStrings.get(i).indexOf("="));
            boolean found = false;

            for (Bouquet b : bouquets) {

                if (b.title.equals(id)) {
                    found = true;
                    break;
                }
            }

            if (!found && (!"HbbTV".equalsIgnoreCase(id) || !hbbRecommendations)) {

                AppHelper.log("Recommendations: Removing channel: " + id + "/" + uriStrings.get(i).substring(0, uriStrings.get(i).indexOf("=")), false, false, false);

                // Remove references that don't exist anymore
                try {
                    this.activity.getContentResolver().delete(Uri.parse(uriStrings.get(i).substring(uriStrings.get(i).indexOf("=") + 1)), null, null);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    @Override
    public final Boolean doInBackground(String... params) {

        // Returns at once, without setting the flag, in three cases: another run holds the flag,
        // the API level is below 26 (where preview channels don't exist), or isLegacyVersion is
        // false.
        if (ChannelCleaner.syncInProgress || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !AppHelper.getInstanceFor(this.activity).isLegacyVersion())
            return null;

        // The finally block below clears the flag, so an exception mid-run still allows later
        // runs.
        ChannelCleaner.syncInProgress = true;

        String cacheId = UUID.randomUUID().toString();
        try {

            List<Bouquet> bouquetsList = AppHelper.getInstanceFor(this.activity).getBouquets();

            // Build the input id of the TV activity
            String syncServiceClassName = MainActivityTV.class.getName();
            ComponentName component = new ComponentName(this.activity, syncServiceClassName);
            String inputId = TvContractCompat.buildInputId(component);

            // Read the stored channel URIs
            ProfilePreferences preferences = ProfilePreferences.initInstance(this.activity);
            ArrayList<String> uriStrings = new ArrayList<>();
            // Read through the profile-scoped key. Entries have the form title=channel URI.
            String key = preferences.profileKey("tv_channel_uris");
            Set<String> storedUris = preferences.getPrefs().getStringSet(key, null);
            if (storedUris != null) {
                uriStrings.addAll(storedUris);
            }

            // Both cleanup steps see the list as stored before this run. ChannelCleaner deletes
            // unlisted channels that have no display number, and removeStaleChannels then deletes
            // listed channels whose bouquet is gone.
            for (String uri : uriStrings) {
                AppHelper.log("Channel URI: " + uri, false, false, false);
            }

            // Delete unused channels
            this.channelHelper.deleteUnusedChannels(this.activity, uriStrings);

            // Create container for URIs
            TreeSet<String> uriContainer = new TreeSet<String>();

            // Delete stale channels from Android
            removeStaleChannels(bouquetsList, uriStrings);

            // Handle duplicates
            ArrayList<String> bouquetReferences = new ArrayList<>();

            // Iterate through bouquets
            for (Bouquet b : bouquetsList) {

                // Skip duplicates
                if (bouquetReferences.contains(b.reference))
                    continue;

                // The first bouquet with a given reference wins, and later bouquets with the same
                // reference get no channel.
                bouquetReferences.add(b.reference);

                Uri channelUri = this.findOrCreateChannelUri(inputId, b.title, uriStrings);

                // A failed lookup is left out of uriContainer, so that channel vanishes from the
                // saved list.
                if (channelUri == null)
                    continue;

                // uriContainer starts empty each run, so entries for removed bouquets are not
                // saved again.
                uriContainer.add(b.title + "=" + channelUri.toString());

                long channelId = ContentUris.parseId(channelUri);

                // Delete all old preview programs
                this.deletePrograms(channelId);

                // Create dummy channel logo
                ChannelLogoUtils.storeChannelLogo(activity, channelId, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.launcher));

                // With check_usepicons on, which is the default, each program gets a picon poster
                // from the local playback server. Otherwise the poster stays null.
                boolean use_renvalia = ProfilePreferences.initInstance(this.activity).getBoolean2("check_usepicons", true);

                // With recommendations off, the channel is still created and emptied, but it gets
                // no programs and no browsable request.
                if (ProfilePreferences.initInstance(this.activity).getBoolean2("recommendations", true)) {
                    b.getServices();

                    // The loop runs over a copy of the services that getServices loaded.
                    CopyOnWriteArrayList<ServiceReference> recommendations = new CopyOnWriteArrayList<ServiceReference>(b.services);

                    for (ServiceReference sr : recommendations) {
                        String rawUri = null;

                        if (use_renvalia) {
                            rawUri = "http://127.0.0.1:" + AppHelper.getPlaybackCode(this.activity) + "/picon?sref=" + Enigma2Connection.urlEncode(sr.getReference()) + "&uid=" + cacheId;
                        }

                        // rawUri is null when renvalia are off.
                        AppHelper.log(rawUri, false, false, false);

                        PreviewProgram.Builder builder = new PreviewProgram.Builder();
                        // Aspect ratio follows the poster: 16:9 with a picon and 2:3 without one.
                        // The content id joins bouquet title and service name, so News and Channel
                        // One give NewsChannel One.
                        builder.setChannelId(channelId)
                                .setTitle(sr.serviceName)
                                .setPosterArtUri(rawUri == null ? null : Uri.parse(rawUri))
                                .setIntentUri(Uri.parse("playertv://" + AppHelper.getInstanceFor(this.activity).getAppIdentifier() + "/play/" + sr.getReference()))
                                .setInternalProviderId(b.title)
                                .setContentId(b.title + sr.serviceName)
                                .setPosterArtAspectRatio(rawUri != null ? TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9 : TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_2_3).setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL);

                        PreviewProgram programChannel1 = builder.build();

                        activity.getContentResolver().insert(ChannelCleaner.PREVIEW_PROGRAMS_URI, programChannel1.toContentValues());
                    }

                    // Make channel visible
                    TvContractCompat.requestChannelBrowsable(activity, channelId);
                }
            }

            // HbbTV
            if (ProfilePreferences.initInstance(this.activity).getBoolean2("hbbtv_recommendations", ProfilePreferences.initInstance(this.activity).getString3("language_id", "de").equals("de"))) {
                // The HbbTV channel is looked up like a bouquet under the title HbbTV. That is why
                // removeStaleChannels keeps that entry while this setting is on.
                Uri uri = findOrCreateChannelUri(inputId, "HbbTV", uriStrings);
                addHbbtvChannel(uri, uriContainer);
            }

            AppHelper.log("Recommendations: Saving uris: " + uriContainer, false, false, false);

            // Save the URIs
            ProfilePreferences.getInstance().putStringSet("tv_channel_uris", uriContainer);
            AppHelper.log("Recommendations updated", false, false, false);
        } finally {
            ChannelCleaner.syncInProgress = false;
        }
        // Always returns null, and onPostExecute ignores its argument.
        return null;
    }

    @Override
    public final void onPostExecute(Boolean result) {
    }
}
