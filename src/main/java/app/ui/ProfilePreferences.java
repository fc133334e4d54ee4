/*
 * Stores app settings in the default SharedPreferences and separates receiver profiles by
 * suffixing selected keys with the active profile id. initInstance builds the single static
 * instance, loads both preference files and restores active_profile. The getters and putters then
 * map each key through profileKey: a key in profileKeyList reads and writes key_<id>, while any
 * other key, and every key under profile 0, stays bare. The profile catalogue lives in two
 * comma-separated strings matched by position: profile_keys for ids and profile_list for names.
 * Every write commits synchronously.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ProfilePreferences
{
    /**
     * 0 selects the unsuffixed keys; any other id appends "_<id>" to profile keys.
     */
    public int              activeProfile     = 0;
    /**
     * Used to reach preferences and string resources; initInstance fills it only while it is null,
     * so the first non-null context given is kept.
     */
    public Context          context;
    /**
     * Kept only in memory, so a rebuilt instance starts with false.
     */
    public boolean          changed           = false;

    /**
     * The shared instance. getInstance returns it without creating one, so before initInstance has
     * run it gives null.
     */
    public static ProfilePreferences instance;
    /**
     * Static, so it outlives a rebuilt instance; initInstance also rebuilds the instance whenever
     * this is null.
     */
    public static SharedPreferences prefs = null;
    /**
     * Separate file named nobackup; stays null until initInstance receives a non-null context.
     */
    public static SharedPreferences nobackupPrefs  = null;

    /**
     * Keys stored once per profile. profileKey checks membership with contains on every call, and
     * createProfile clears each entry for a new id.
     */
    public final ArrayList profileKeyList;

    public ProfilePreferences()
    {
        super();

        this.profileKeyList = new ArrayList();

        this.profileKeyList.add("edittext_host_internal");
        this.profileKeyList.add("check_https_internal");
        this.profileKeyList.add("edittext_port_internal");
        this.profileKeyList.add("check_useauthentication_internal");

        this.profileKeyList.add("edittext_user_internal");
        this.profileKeyList.add("edittext_password_internal");
        this.profileKeyList.add("edittext_host_ftp");
        this.profileKeyList.add("edittext_portftp");

        this.profileKeyList.add("edittext_user_ftp");
        this.profileKeyList.add("edittext_password_ftp");
        this.profileKeyList.add("edittext_host_streaming");
        this.profileKeyList.add("edittext_port_streaming_service");

        this.profileKeyList.add("edittext_port_streaming_movie");
        this.profileKeyList.add("profile_name");
        this.profileKeyList.add("streaming_disabled");
        this.profileKeyList.add("ftp_disabled");

        this.profileKeyList.add("profile_type");
        this.profileKeyList.add("transcoding_enabled");
        this.profileKeyList.add("transcoding_params_enabled");
        this.profileKeyList.add("port_transcoding");

        this.profileKeyList.add("transcoding_behaviour");
        this.profileKeyList.add("transcoding_framerate");
        this.profileKeyList.add("transcoding_bitrate");
        this.profileKeyList.add("transcoding_resolution");

        this.profileKeyList.add("transcoding_codec");
        this.profileKeyList.add("webif");
        this.profileKeyList.add("autoswitch");
        this.profileKeyList.add("check_https_stream");

        this.profileKeyList.add("check_https_transcoding");
        this.profileKeyList.add("transcoding_type");
        this.profileKeyList.add("MAC");
        this.profileKeyList.add("MAC_MANUAL");

        this.profileKeyList.add("IP");
        this.profileKeyList.add("tuner_count");
        this.profileKeyList.add("check_useauthentication_stream");
        this.profileKeyList.add("edittext_user_stream");

        this.profileKeyList.add("edittext_password_stream");
        this.profileKeyList.add("check_useauthentication_transcode");
        this.profileKeyList.add("edittext_user_transcode");
        this.profileKeyList.add("edittext_password_transcode");

        this.profileKeyList.add("session_token");
        this.profileKeyList.add("excluded_bouquets");
        this.profileKeyList.add("devicemodel");
        this.profileKeyList.add("tvhprofile");

        this.profileKeyList.add("edittext_movie_dir");
        this.profileKeyList.add("edittext_trash_dir");
        this.profileKeyList.add("active_bq");
        this.profileKeyList.add("timezone");

        profileKeyList.add("check_always_zap_profile");
    }

    public static ProfilePreferences getInstance()
    {
        if (instance == null)
        {
            AppHelper.log("ERROR: Accessing null instance of Preferences. Init first", false, false, false);
        }

        return instance;
    }

    /**
     * Rebuilds the instance whenever it or prefs is null, which resets activeProfile until it is
     * restored from active_profile below.
     */
    public static ProfilePreferences initInstance(Context initContext)
    {
        if (instance == null || prefs == null)
        {
            instance = new ProfilePreferences();

            // With a null context nothing is loaded here: prefs keeps whatever an earlier call
            // stored, and the instance has no context until a later call supplies one.
            if (initContext != null)
            {
                instance.context = initContext;

                prefs = PreferenceManager.getDefaultSharedPreferences(initContext);
                nobackupPrefs = initContext.getSharedPreferences("nobackup", Context.MODE_PRIVATE);
            }

            if (prefs == null)
            {
                AppHelper.log("ERROR: sharedPrefs ist null", false, false, false);

                if (initContext != null)
                {
                    prefs = PreferenceManager.getDefaultSharedPreferences(initContext);
                }
                else
                {
                    Context use = instance.context;
                    
                    if (use != null)
                    {
                        prefs = PreferenceManager.getDefaultSharedPreferences(use);
                    }
                }
            }
            else
            {
                AppHelper.log("setActiveProfileByID" + prefs.getInt("active_profile", 0), false, false, false);
                // setActiveProfileId also writes the value back, so active_profile gets stored
                // even when it was absent and defaulted to 0.
                instance.setActiveProfileId(prefs.getInt("active_profile", 0));
            }
        }

        // Runs on every call, so an instance created without a context picks up the first context
        // given later.
        if (instance.context == null)
            instance.context = initContext;

        return instance;
    }

    public final void activateFirstProfile()
    {
        // With the default catalogue the first id is "0"; an entry that is not a number makes
        // parseInt throw.
        this.activeProfile = Integer.parseInt((String) this.getProfileIds().get(0));

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putInt("active_profile", this.activeProfile);
        edit.commit();

        AppHelper.log("Profile active: " + 0, false, false, false);
    }

    public final String getActiveProfileName()
    {
        final StringBuilder keyb = new StringBuilder();

        keyb.append(this.activeProfile);
        // The loop body returns on its first pass, so this is a lookup: with ids "0,4" and names
        // "Home,Lab", active id 4 gives "Lab", and an id not in the list falls through to the
        // first name.
        for (int pos = this.getProfileIds().indexOf(keyb.toString()); pos >= 0; this.getProfileNames().get(pos))
        {
            return (String) this.getProfileNames().get(pos);
        }

        return (String) this.getProfileNames().get(0);
    }

    /**
     * Profilbezogenes Löschen eines Preferences Feldes
     */
    public final void removeProfileKey(final String key1)
    {
        // Alle Profile des key löschen
        final ArrayList keyList = this.getProfileIds();
        // Removes key1_<id> for each listed id, with one commit per id. For id 0 this removes
        // key1_0, while profile 0 itself reads the bare key through profileKey.
        final Iterator keyIter = keyList.iterator();

        while (keyIter.hasNext())
        {
            final String keyExt = (String) keyIter.next();

            final StringBuilder keyb = new StringBuilder();

            keyb.append(key1);
            keyb.append("_");
            keyb.append(keyExt);

            final String key = keyb.toString();

            SharedPreferences.Editor edit = ProfilePreferences.getInstance().getEditor();

            edit.remove(key);
            edit.commit();
        }
    }
    
    /**
     * Profilbezogenes Löschen eines Preferences Feldes
     */
    public final void removeKey(final String key1)
    {
        // Removes only the active profile's copy, as chosen by profileKey.
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = ProfilePreferences.getInstance().getEditor();

        edit.remove(key);
        edit.commit();
    }

    /**
     * Profilbezogenes Speichern eines Preferences Feldes
     */
    public final void putLong(final String key1, final long value)
    {
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putLong(key, value);
        edit.commit();
    }
    
    /**
     * As with the other putters, the key is mapped through profileKey and committed at once, so
     * the value lands in the active profile's slot.
     */
    public final void putBoolean(String key1, final boolean value)
    {
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putBoolean(key, value);
        edit.commit();
    }
    
    /**
     * Unlike the other putters, the value comes before the key.
     */
    public final void putInt(final int value, final String key1)
    {
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putInt(key, value);
        edit.commit();
    }
    
    public final void putString(final String key1, final String value)
    {
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putString(key, value);
        edit.commit();
    }
    
    /**
     * Removes the id and the name at the same position from both catalogue strings; the profile's
     * suffixed setting keys stay in the file.
     */
    public final void deleteProfile(final int profileID)
    {
        // Profilnamen löschen
        int pos = 0;

        final String compKey = "" + profileID;
        final ArrayList keyList = this.getProfileIds();
        final Iterator keyIter = keyList.iterator();

        while (keyIter.hasNext())
        {
            final String keyExt = (String) keyIter.next();

            if (compKey.equals(keyExt))
            {
                final ArrayList prefList = this.getProfileNames();
                // getProfileIds returns a new list on each call, so removing from keys leaves the
                // iterated list untouched, and the loop breaks right after.
                final ArrayList keys = this.getProfileIds();

                keys.remove(pos);
                prefList.remove(pos);

                // Example: ids "0,2,5" with names "Home,Office,Lab" and profileID 2 give pos 1,
                // leaving "0,5" and "Home,Lab".
                StringBuilder builder2 = new StringBuilder();
                StringBuilder builder3 = new StringBuilder();
                final Iterator iter = prefList.iterator();

                while (iter.hasNext())
                {
                    final String moduleName = (String) iter.next();

                    if (builder2.length() == 0)
                    {
                        builder2 = new StringBuilder(moduleName);
                    }
                    else
                    {
                        builder2.append(",");
                        builder2.append(moduleName);
                    }
                }

                final Iterator iter2 = keys.iterator();

                while (iter2.hasNext())
                {
                    final String moduleName = (String) iter2.next();

                    if (builder3.length() == 0)
                    {
                        builder3 = new StringBuilder(moduleName);
                    }
                    else
                    {
                        builder3.append(",");
                        builder3.append(moduleName);
                    }
                }

                // Both strings go into one editor and one commit, so ids and names are written
                // together.
                SharedPreferences.Editor edit = ProfilePreferences.getInstance().getEditor();
                edit.putString("profile_list", builder2.toString());
                edit.putString("profile_keys", builder3.toString());

                edit.commit();
                break;
            }
            else
            {
                ++pos;
            }
        }

        // Runs whether or not the id was found, and sends PROFILE_LIST_CHANGED through the
        // instance's context.
        AppHelper.log("Profile delete: " + profileID, false, false, false);
        AppHelper.getInstanceFor(context).runAsync(null, "PROFILE_LIST_CHANGED");
    }

    /**
     * Reads a profile other than the active one: the suffix uses profileID instead of
     * activeProfile, and the result is false when the key is absent.
     */
    public final boolean getBooleanForProfile(final int profileID, final String key1)
    {
        String key = key1;

        if (profileID != 0 && this.profileKeyList.contains(key1))
        {
            key = key + "_" + profileID;
        }

        return this.getPrefs().getBoolean(key, false);
    }

    /**
     * Accepts a value stored as a string or as an int. The string "12" gives 12. An int 7 makes
     * getString throw, and getInt then returns 7. The string "abc" fails both steps, so
     * defaultValue is returned.
     */
    public final Integer getStringAsInteger(final int defaultValue, final String key1)
    {
        final String key = profileKey(key1);
        Integer result = defaultValue;

        try
        {
            result = Integer.valueOf(getPrefs().getString(key, "" + defaultValue));
        }
        catch (Exception ex1)
        {
            try
            {
                result = Integer.valueOf(getPrefs().getInt(key, defaultValue));
            }
            catch (Exception ex2)
            {
                ;
            }
        }

        return result;
    }

    /**
     * Returns a stored string as is, and turns a stored int into text when getString throws
     * ClassCastException.
     */
    public final String getString3(final String key1, final String defaultValue)
    {
        final String key = profileKey(key1);
        String result;

        try
        {
            result = getPrefs().getString(key, defaultValue);
        }
        catch (ClassCastException ce)
        {
            int res = getPrefs().getInt(key, Integer.MAX_VALUE);

            // Integer.MAX_VALUE marks a missing key, so an int stored with exactly that value is
            // reported as defaultValue.
            if (res == Integer.MAX_VALUE)
                result = defaultValue;
            else
                result = String.valueOf(res);
        }

        return result;
    }

    /**
     * Combines the suffix rule of getBooleanForProfile with the string-or-int reading of
     * getString3, defaulting to an empty string.
     */
    public final String getStringForProfile(final int profileID, final String key1)
    {
        String key = key1;

        if (profileID != 0 && this.profileKeyList.contains(key1))
        {
            key = key + "_" + profileID;
        }

        String result;

        try
        {
            result = getPrefs().getString(key, "");
        }
        catch (ClassCastException ce)
        {
            int res = getPrefs().getInt(key, Integer.MAX_VALUE);

            if (res == Integer.MAX_VALUE)
                result = "";
            else
                result = String.valueOf(res);
        }

        return result;
    }

    /**
     * Same two-step reading as getStringAsInteger, returning a primitive int.
     */
    public final int getInt2(final int defaultValue, final String key1)
    {
        final String key = profileKey(key1);
        int result = defaultValue;

        try
        {
            result = Integer.parseInt(getPrefs().getString(key, "" + defaultValue));
        }
        catch (Exception ex1)
        {
            try
            {
                result = getPrefs().getInt(key, defaultValue);
            }
            catch (Exception ex2)
            {
                ;
            }
        }

        return result;
    }

    /**
     * No type fallback: a non-boolean value under the key makes getBoolean throw
     * ClassCastException.
     */
    public final boolean getBoolean2(final String key1, final boolean defaultVal)
    {
        final String key = profileKey(key1);

        return getPrefs().getBoolean(key, defaultVal);
    }

    public final long getLong2(final String key1, final long defaultVal)
    {
        final String key = profileKey(key1);

        return getPrefs().getLong(key, defaultVal);
    }

    @SuppressWarnings("unchecked")
    public final Set getStringSet2(final String key1, final HashSet defaultVal)
    {
        final String key = profileKey(key1);

        return getPrefs().getStringSet(key, defaultVal);
    }

    /**
     * Profilbezogenes Speichern eines Preferences Feldes
     */
    @SuppressWarnings("unchecked")
    public final void putStringSet(final String key1, final Set value)
    {
        final String key = profileKey(key1);

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putStringSet(key, value);
        edit.commit();
    }

    /**
     * Example: with activeProfile 3, "webif" becomes "webif_3" while "setup_complete" stays as is;
     * with activeProfile 0 every key stays bare.
     */
    public final String profileKey(final String key1)
    {
        String key = key1;

        if (activeProfile != 0 && this.profileKeyList.contains(key))
            key = key + "_" + activeProfile;

        return key;
    }

    public final SharedPreferences getPrefs()
    {
        // Lazy fallback when initInstance left prefs null; it needs context to be set.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs;
    }

    public final SharedPreferences.Editor getEditor()
    {
        return getPrefs().edit();
    }

    /**
     * The active_profile key is not in profileKeyList, so one stored value is shared by all
     * profiles.
     */
    public final void setActiveProfileId(int newProfile)
    {
        activeProfile = newProfile;

        SharedPreferences.Editor edit = getInstance().getEditor();

        edit.putInt("active_profile", activeProfile);
        edit.commit();

        AppHelper.log("Profile active ID: " + newProfile, false, false, false);
    }

    public final void setActiveProfileByName(String profile)
    {
        int pos = 0;

        final ArrayList nameList = this.getProfileNames();
        final Iterator iter = nameList.iterator();

        // Walks the names in order. break skips ++pos, so pos is the index of the match; without a
        // match pos ends at the name count.
        for (; iter.hasNext(); ++pos)
        {
            final String name = (String) iter.next();            
            if (profile.equals(name))
            {
                AppHelper.log("Profile active: " + profile, false, false, false);
                break;
            }
        }

        // Takes the id at the same position. Example: names "Home,Lab" with ids "0,4" and profile
        // "Lab" select id 4; with equal list lengths an unknown name leaves the active profile
        // unchanged.
        if (this.getProfileIds().size() > pos)
        {
            activeProfile = Integer.parseInt((String) this.getProfileIds().get(pos));

            SharedPreferences.Editor edit = getInstance().getEditor();

            edit.putInt("active_profile", activeProfile);
            edit.commit();
        }
    }

    public final boolean isChanged()
    {
        return changed;
    }

    public final void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public final int getActiveProfile()
    {
        return activeProfile;
    }

    public final int getProfileIdIfOther()
    {
        // The profile_type key is itself a profile key, so this checks the active profile's type.
        if (getString3("profile_type", "").equals("Other"))
            return activeProfile;
        else
            return 0;
    }

    /**
     * Parses profile_keys into a new list on each call, so changing the result does not change
     * stored data.
     */
    public final ArrayList<String> getProfileIds()
    {
        final ArrayList<String> result = new ArrayList();

        String profiles = getPrefs().getString("profile_keys", "0");
        final String[] profileStr = profiles.split(",");

        // split drops trailing empty strings, so a value made only of commas yields no elements
        // and is replaced by "0"; an empty string still yields one empty entry.
        Collections.addAll(result, profileStr.length == 0 ? new String[] { "0" } : profileStr);

        return result;
    }

    /**
     * Gibt die Profil-ID für die gegebene Position in der List zurück.
     * 
     * @param position Position
     * @return Profil-ID
     */
    public final int getProfileIdAt(final int position)
    {
        // Returns 0 when position is out of range or the entry is not a number.
        int result = 0;

        try
        {
            result = Integer.parseInt((String) this.getProfileIds().get(position));
        }
        catch (final Exception e)
        {
            ;
        }

        return result;
    }

    /**
     * Gibt den Profilnamen für die angegebene ID zurück.
     * 
     * @param profileId Profil-ID
     * @return Profilname
     */
    public final String getProfileNameById(int profileId)
    {
        final StringBuilder profileKey = new StringBuilder();

        profileKey.append(profileId);

        final int pos = this.getProfileIds().indexOf(profileKey.toString());

        // The id must be in profile_keys; otherwise indexOf returns -1 and get throws.
        return (String) this.getProfileNames().get(pos);
    }

    /**
     * Names list parallel to getProfileIds. Its default comes from the profile_default string
     * resource, so context must be set.
     */
    public final ArrayList getProfileNames()
    {
        final ArrayList<String> result = new ArrayList();

        if (this.getPrefs() == null)
        {
            AppHelper.log("SharedPrefs is null", false, false, false);
            return null;
        }

        String profiles = getPrefs().getString("profile_list", context.getString(R.string.profile_default));
        final String[] profileStr = profiles.split(",");

        Collections.addAll(result, profileStr.length == 0 ? new String[] { context.getString(R.string.profile_default) } : profileStr);

        return result;
    }

    public final ArrayList getProfileNameList()
    {
        return this.getProfileNames();
    }

    /**
     * Anlegen eines neuen Profilnamens.
     * 
     * @return Profil-ID des neues Profils
     */
    public final int createProfile()
    {
        // Starts at 1, so a new id is at least 2. Example: ids "0" give 2, and ids "0,2,5" give 6.
        // Every entry must parse as an int.
        int maxProfileLen = 1;
        final ArrayList list = this.getProfileIds();
        final Iterator listIter = list.iterator();

        while (listIter.hasNext())
        {
            final String profileItem = (String) listIter.next();

            if (Integer.parseInt(profileItem) > maxProfileLen)
                maxProfileLen = Integer.parseInt(profileItem);
        }

        int newProfileId = maxProfileLen + 1;

        SharedPreferences.Editor edit = getInstance().getEditor();

        // Profileinträge leeren um Konflikte zu vermeiden
        final Iterator keyIter = profileKeyList.iterator();

        // Removes leftover entries for the new id, for example webif_6 and MAC_6 when the id is 6,
        // so the profile starts from defaults.
        while (keyIter.hasNext())
        {
            final String key = (String) keyIter.next();

            final StringBuilder keyb = new StringBuilder();

            keyb.append(key);
            keyb.append("_");
            keyb.append(newProfileId);

            edit.remove(keyb.toString());
        }

        // The new id is not added to profile_keys here, and no name is added to profile_list.
        edit.commit();

        return newProfileId;
    }


    /**
     * Writes the default values of the settings screens for every key that has no value yet.
     */
    public final void setInitialDefaults(final boolean readAgain)
    {
        // Defaults go under the keys named in each XML screen, without any profile suffix.
        final int[] screens = { R.xml.settings_view, R.xml.settings_audio_exo, R.xml.settings_decoder_exo, R.xml.settings_more,
                R.xml.settings_record, R.xml.settings_password, R.xml.settings_sleeptimer, R.xml.settings_renvalia,
                R.xml.settings_channelepg, R.xml.settings_channellist, R.xml.settings_teletext, R.xml.settings_timeline };

        for (int screen : screens)
        {
            // With readAgain false, androidx skips this when defaults were already applied; true
            // reads the screen again but still leaves existing values alone.
            androidx.preference.PreferenceManager.setDefaultValues(context, screen, readAgain);
        }
    }

    public final boolean hasCrashLogKey() {
        // Checks the bare key, so the answer does not depend on the active profile.
        return getPrefs().contains("sendCrashLog");
    }
}
