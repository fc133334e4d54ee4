/*
 * Represents one programme event or channel entry as a mutable set of fields, with setters that
 * normalise incoming text and keep the time fields consistent. The name setters unescape XML
 * entities, and the info setters also strip a repeated name prefix and "N/A". Start time, duration
 * and end time are linked: setStartSeconds and setDuration both recompute the end from start plus
 * duration, while setEndTime derives the duration from an existing start, so the start should be
 * set first. Status checks compare these times with the server clock from AppHelper, and several
 * getters return 0 or "" in place of a missing value.
 */
package app.model2;

import android.graphics.Bitmap;

import database.EpgDatabase;
import app.epg.AppHelper;
import format.DateFormatter;

import java.util.Date;

public class BaseService {
   /**
    * startTime and endTime are the event window; startMinutes and endMinutes mirror them through
    * toMinutes and are refreshed only by the setters, updateEndTime and the copy constructor, not
    * by direct assignment to the dates.
    */
   public Date startTime;
   public Date endTime;
   public String tag;
   public long startMinutes;
   public long endMinutes;
   /**
    * Duration is in seconds: setDuration multiplies its minute input by 60 and setEndTime divides
    * the millisecond span by 1000.
    */
   public int duration = 0;
   public String group;
   public String name;
   public String primaryInfo;
   public String secondaryInfo;
   public String serviceName;
   public String reference;
   public BaseService parent;
   public String folder;
   public String extraText = "";
   public String audioType = "0";
   public String audioFormat = "0";
   public String videoType = "3";
   public String format = "0";
   public String quality = "0";
   /**
    * isActive compares this with "1", so any other value, the default "0" included, reads as
    * inactive.
    */
   public String status = "0";
   public String summary;
   public String note;
   public boolean locked = false;
   public boolean recorded = false;
   public Date lastPlayed = null;
   public String shortName;
   public String shortDescription;
   public Bitmap poster;
   public Bitmap logo;
   public Integer parentalRating;
   /**
    * Set by applyTimeOffset so the timezone shift is applied at most once per object.
    */
   public boolean timesComputed;
   public boolean hidden = false;
   public Integer episodeNumber;
   public String genre;
   public String subGenre;
   public boolean favorite = false;
   public int sortIndex;
   public Long updatedAt;
   public boolean pending;
   public boolean hasImage;
   /**
    * Recomputed by setReference from the reference and serviceName; ServiceReference declares its
    * own separate marker field.
    */
   public boolean marker = false;
   public int colorIndex;
   public boolean flagged = false;
   public boolean pinned;
   /**
    * progress, progressFraction and hasProgress are kept in step only through setProgress and
    * setProgressFloat; neither setter touches progressValue.
    */
   public int progress = 0;
   public Float progressFraction;
   public Integer progressValue = 0;
   public boolean hasProgress = false;
   public int spanCount;
   public int number = 0;
   /**
    * Padding in minutes read by getPaddedStart and getPaddedEnd; null means no padding.
    */
   public Integer startOffset;
   public Integer endOffset;
   public int type;
   public String streamUrl;
   public BaseService currentEvent;
   public boolean fromPlaylist;
   public boolean vlcOnly;

   // Marker entries are recognised by their reference type or by a separator-style name.
   public static boolean isSpecialReference(String reference, String name) {
      boolean special;
      // The name tests sit inside the reference null check, so a null reference is never special,
      // even with a name like "----"; with any non-null reference a separator-style name is
      // enough.
      if (reference != null && (reference.startsWith("1:64:") || reference.startsWith("1:832:") || name != null && name.startsWith("####") || name != null && name.startsWith("====") || name != null && name.startsWith("----"))) {
         special = true;
      } else {
         special = false;
      }

      return special;
   }

   /**
    * Returns epoch milliseconds, not a count of minutes: the date with its seconds field set to
    * zero in the default time zone's calendar; null gives 0.
    */
   public static long toMinutes(Date date) {
      long result = 0L;
      if (date != null) {
         // Works on a copy so setSeconds leaves the caller's Date untouched.
         Date truncated = new Date(date.getTime());
         truncated.setSeconds(0);
         result = truncated.getTime();
      }

      return result;
   }

   /**
    * &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<". Null input yields "",
    * never null.
    */
   public static String unescapeXml(String text) {
      String result = "";
      if (text != null) {
         result = text.replace("&quot;", "\"").replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<");
         text = result.replace("&gt;", ">");
         return text.replace("&amp;", "&");
      } else {
         return "";
      }
   }

   /**
    * Formats as "name (start)" with a formatter cached in EpgDatabase.startTimeFormatter; without
    * a start time it returns the bare name, which may be null.
    */
   public final String getNameWithStart() {
      if (this.startTime != null) {
         StringBuilder builder = new StringBuilder().append(this.name).append(" (");
         // The formatter is built on first use from the saved time zone, language and an
         // EpgDatabase date pattern, then shared by every instance; this method never rebuilds it.
         if (EpgDatabase.startTimeFormatter == null) {
            String pattern = EpgDatabase.getDatePattern(5);
            EpgDatabase.startTimeFormatter = DateFormatter.create(AppHelper.getSavedTimeZone(), EpgDatabase.getLanguage(), pattern);
         }

         return builder.append(EpgDatabase.startTimeFormatter.format(this.startTime)).append(")").toString();
      } else {
         return this.name;
      }
   }

   /**
    * Tests whether the moment date plus offset milliseconds lies strictly between start and end; a
    * missing start or end gives false and date must not be null. E.g. start 10:00, end 11:00, date
    * 9:50, offset 600000 gives 10:00, which is not after the start, so false.
    */
   public final boolean isOnAirWithin(Date date, long offset) {
      boolean onAir = true;
      if (this.startTime == null || this.startTime.getTime() >= date.getTime() + offset || this.endTime == null || this.endTime.getTime() <= date.getTime() + offset) {
         onAir = false;
      }

      return onAir;
   }

   /**
    * Same strict test as isOnAirWithin, against the server clock with no offset.
    */
   public final boolean isOnAir() {
      Date now = AppHelper.getServerDate();
      boolean onAir;
      if (this.startTime != null && this.startTime.getTime() < now.getTime() && this.endTime != null && this.endTime.getTime() > now.getTime()) {
         onAir = true;
      } else {
         onAir = false;
      }

      return onAir;
   }

   /**
    * Uses the device clock rather than the server date used by isOnAir and hasEnded, and also
    * requires a start time, so an event with only an end time is never finished here even when
    * hasEnded reports it ended.
    */
   public final boolean isFinished() {
      Date now = new Date();
      boolean finished;
      if (this.startTime != null && this.startTime.getTime() < now.getTime() && this.endTime != null && this.endTime.getTime() < now.getTime()) {
         finished = true;
      } else {
         finished = false;
      }

      return finished;
   }

   /**
    * Duration is in seconds, so long means more than 14400 seconds, i.e. over four hours; exactly
    * four hours is not long.
    */
   public final boolean isLong() {
      boolean isLong;
      if (this.duration > 14400) {
         isLong = true;
      } else {
         isLong = false;
      }

      return isLong;
   }

   /**
    * ServiceReference overrides this to read its own marker field.
    */
   public boolean isMarker() {
      return this.marker;
   }

   /**
    * Movies (recordings) are the entries that carry their file, in summary.
    */
   public final boolean isMovie() {
      return this.summary != null && this.summary.length() > 0;
   }

   /**
    * Radio services have service type 2 or 10 (A) in their reference, as in "1:0:2:...".
    */
   public boolean isRadio() {
      // The base getReference never returns null, but ServiceReference's can, hence the guard; a
      // reference with fewer than three colon-separated parts is not radio. Bouquet overrides this
      // with its title-based flag.
      String reference = this.getReference();
      String[] parts = reference != null ? reference.split(":") : new String[0];
      return parts.length > 2 && ("2".equals(parts[2]) || "A".equalsIgnoreCase(parts[2]));
   }

   /**
    * Whole minutes since the start on the server clock; 0 before the start or without one.
    */
   public final int getElapsedMinutes() {
      // E.g. a start 125 seconds before server time gives 125000 ms and so 2 minutes; integer
      // division drops the partial minute.
      long elapsed = this.startTime != null ? AppHelper.getServerDate().getTime() - this.startTime.getTime() : 0L;
      return elapsed > 0L ? (int)(elapsed / 60000L) : 0;
   }

   /**
    * True when the note is non-empty or hasImage is set; no other field is considered.
    */
   public final boolean hasContent() {
      boolean result = false;
      boolean hasNote = false;
      if (this.note != null) {
         if (this.note.length() > 0) {
            hasNote = true;
         }
      }

      if (hasNote || this.hasImage) {
         result = true;
      }

      return result;
   }

   public final boolean isActive() {
      return "1".equals(this.status);
   }

   /**
    * Only the end time matters: a null end means not ended, and the comparison is strict, so
    * ending exactly now is not yet ended.
    */
   public final boolean hasEnded() {
      Date now = AppHelper.getServerDate();
      boolean ended;
      if (this.endTime != null && this.endTime.getTime() < now.getTime()) {
         ended = true;
      } else {
         ended = false;
      }

      return ended;
   }

   public boolean isLocked() {
      return this.locked;
   }

   /**
    * Adds the timezone offset, treated as milliseconds and divided to whole seconds, to start and
    * end, so sub-second parts are dropped; e.g. start 1000 s with offset 3600000 becomes 4600 s. A
    * null time becomes epoch 0 plus the offset instead of staying null, because the second getters
    * return 0. The minute fields are not refreshed.
    */
   public final void applyTimeOffset() {
      if (!this.timesComputed) {
         this.timesComputed = true;
         this.startTime = new Date((this.getStartSeconds() + AppHelper.getTimezoneOffset() / 1000) * 1000L);
         this.endTime = new Date((this.getEndSeconds() + AppHelper.getTimezoneOffset() / 1000) * 1000L);
      }
   }

   public final void setShortName(String shortName) {
      this.shortName = shortName;
   }

   public final void setShortDescription(String shortDescription) {
      this.shortDescription = shortDescription;
   }

   public final void setParentalRating(int parentalRating) {
      this.parentalRating = parentalRating;
   }

   /**
    * When info repeats the name as a prefix, the prefix is cut, the rest unescaped and trimmed,
    * and one leading comma dropped: name "News", info "News, Weather" gives "Weather". Otherwise
    * the whole text is unescaped untrimmed, which turns null into "". Every "N/A" is then removed
    * wherever it occurs.
    */
   public final void setPrimaryInfo(String info) {
      if (this.name != null && info != null && info.startsWith(this.name)) {
         this.primaryInfo = unescapeXml(info.substring(this.name.length())).trim();
         if (this.primaryInfo.startsWith(",")) {
            this.primaryInfo = this.primaryInfo.substring(1).trim();
         }
      } else {
         this.primaryInfo = unescapeXml(info);
      }

      if (this.primaryInfo != null) {
         this.primaryInfo = this.primaryInfo.replace("N/A", "");
      }

   }

   /**
    * Same steps as setPrimaryInfo, and additionally removes the literal two-character text
    * backslash-dot, since String.replace does not treat its argument as a regex.
    */
   public final void setSecondaryInfo(String info) {
      if (this.name != null && info != null && info.startsWith(this.name)) {
         this.secondaryInfo = unescapeXml(info.substring(this.name.length())).trim();
         if (this.secondaryInfo.startsWith(",")) {
            this.secondaryInfo = this.secondaryInfo.substring(1).trim();
         }
      } else {
         this.secondaryInfo = unescapeXml(info);
      }

      if (this.secondaryInfo != null) {
         this.secondaryInfo = this.secondaryInfo.replace("N/A", "").replace("\\.", "");
      }

   }

   /**
    * Input is minutes, e.g. "90" gives 5400 seconds; null or non-numeric text keeps the previous
    * duration, and the end time is recomputed from it either way.
    */
   public final void setDuration(String minutes) {
      try {
         this.duration = Integer.parseInt(minutes) * 60;
      } catch (Exception e) {
      }

      this.updateEndTime();
   }

   /**
    * Derives the duration in seconds from the span only when a start is already set, so call
    * setStartTime first; a null end leaves duration unchanged and sets endMinutes to 0.
    */
   public final void setEndTime(Date endTime) {
      this.endTime = endTime;
      this.endMinutes = toMinutes(endTime);
      if (this.endTime != null && this.startTime != null) {
         this.duration = (int)((this.endTime.getTime() - this.startTime.getTime()) / 1000L);
      }
   }

   public final void setSummary(String summary) {
      this.summary = summary;
   }

   /**
    * Zero, negative or null input clears both progress and hasProgress.
    */
   public final void setProgress(Integer value) {
      if (value != null && value > 0) {
         this.progress = value;
         this.hasProgress = true;
      } else {
         this.progress = 0;
         this.hasProgress = false;
      }

   }

   /**
    * Keeps the float in progressFraction and its truncated integer in progress, e.g. 42.7 gives
    * 42. On null or non-positive input progress itself is left as it was; only the fraction is
    * zeroed and hasProgress cleared.
    */
   public final void setProgressFloat(Float value) {
      if (value != null && value > 0.0F) {
         this.progress = value.intValue();
         this.progressFraction = value;
         this.hasProgress = true;
      } else {
         this.progressFraction = 0.0F;
         this.hasProgress = false;
      }

   }

   public final void setNote(String note) {
      this.note = note;
   }

   public final void setParent(BaseService parent) {
      this.parent = parent;
   }

   public void setServiceName(String serviceName) {
      this.serviceName = unescapeXml(serviceName);
   }

   /**
    * The marker flag also depends on serviceName, so set the service name before the reference or
    * the name checks see a stale value.
    */
   public void setReference(String reference) {
      this.reference = reference;
      this.marker = isSpecialReference(reference, this.serviceName);
   }

   /**
    * End is start plus duration seconds, e.g. start 20:00 and duration 5400 gives 21:30. Nothing
    * changes without a start or with a negative duration.
    */
   public final void updateEndTime() {
      if (this.startTime != null && this.duration >= 0) {
         long start = this.startTime.getTime();
         long end = this.duration * 1000L + start;
         this.endMinutes = toMinutes(this.endTime = new Date(end));
      }

   }

   /**
    * Input is Unix seconds as text; null or unparsable input keeps the previous start. The end is
    * recomputed either way, so it moves with a new start and keeps the current duration.
    */
   public final void setStartSeconds(String seconds) {
      try {
         this.startMinutes = toMinutes(this.startTime = new Date(Long.parseLong(seconds) * 1000L));
      } catch (Exception e) {
      }

      this.updateEndTime();
   }

   /**
    * Names must be equal and non-null; an empty reference on the other entry matches any
    * reference, and a null start on it matches any start. Otherwise references must be equal and
    * starts identical to the millisecond.
    */
   public boolean matches(BaseService other) {
      if (other != null && other.getName() != null && other.getName().equals(this.getName()) && (other.getReference() == null || other.getReference().length() == 0 || other.getReference().equals(this.getReference()))) {
         Date otherStart = other.startTime;
         if (otherStart == null || this.startTime != null && otherStart.getTime() == this.startTime.getTime()) {
            return true;
         }
      }

      return false;
   }

   public final void setStartTime(Date startTime) {
      this.startTime = startTime;
      this.startMinutes = toMinutes(startTime);
   }

   /**
    * References must be equal; then two favorites with the same non-null tag match regardless of
    * time, and anything else needs identical non-null start times.
    */
   public final boolean isSameRecording(BaseService other) {
      if (other != null && other.getReference() != null && other.getReference().equals(this.getReference())) {
         if (other.favorite && this.favorite) {
            String otherTag = other.tag;
            if (otherTag != null && otherTag.equals(this.tag)) {
               return true;
            }
         }

         Date otherStart = other.startTime;
         return otherStart != null && this.startTime != null && otherStart.getTime() == this.startTime.getTime();
      }

      return false;
   }

   /**
    * Adds a trailing slash to non-empty folders, e.g. "Movies" becomes "Movies/"; "None" with or
    * without the slash becomes "", while null and "" are stored as they are.
    */
   public final void setFolder(String folder) {
      if (folder != null && !folder.endsWith("/") && folder.length() > 0) {
         folder = folder.concat("/");
      }

      this.folder = folder;
      if ("None/".equals(folder)) {
         this.folder = "";
      }
   }

   public final String getShortName() {
      return this.shortName;
   }

   public void setName(String name) {
      this.name = unescapeXml(name);
   }

   /**
    * Avoids repeated text: if one info contains the other only the containing one is returned,
    * otherwise both are joined by a newline or a space. E.g. primary "Drama" and secondary "Drama,
    * UK" give the secondary alone. When both are null or empty the result is "".
    */
   public final String getInfo(boolean multiline) {
      String result;
      if (this.primaryInfo != null && this.primaryInfo.length() != 0) {
         if (this.secondaryInfo != null && this.secondaryInfo.length() != 0) {
            if (this.secondaryInfo.equals(this.primaryInfo)) {
               return this.primaryInfo != null ? this.primaryInfo : "";
            }

            if (this.primaryInfo.contains(this.secondaryInfo)) {
               return this.primaryInfo;
            }

            if (this.secondaryInfo.contains(this.primaryInfo)) {
               return this.secondaryInfo;
            }

            result = this.primaryInfo + (multiline ? "\n" : " ") + this.secondaryInfo;
         } else {
            result = this.primaryInfo;
            if (this.primaryInfo == null) {
               result = "";
            }
         }
      } else {
         result = this.secondaryInfo;
         if (this.secondaryInfo == null) {
            result = "";
         }
      }

      return result;
   }

   /**
    * Builds a text block framed by dashed lines with tag, name, service, start and end; the dates
    * use EpgDatabase's shared date formatter and the duration is printed in raw seconds.
    */
   public final String buildDescription() {
      StringBuilder builder = new StringBuilder("\n------------------------------\n");
      if (this.tag != null) {
         builder.append("[").append(this.tag).append("]\n");
      }

      builder.append(this.name).append("\nService: ").append(this.serviceName).append("/").append(this.reference).append("\n");
      if (this.startTime != null) {
         builder.append("Start: ").append(EpgDatabase.getDateFormatter().format(this.startTime)).append("\n");
      }

      if (this.endTime != null) {
         builder.append("End: ").append(EpgDatabase.getDateFormatter().format(this.endTime)).append("\n");
      }

      return builder.append("Duration: " + this.duration + "\n").append("------------------------------\n").toString();
   }

   public final long getEndSeconds() {
      long seconds;
      if (this.endTime != null) {
         seconds = this.endTime.getTime() / 1000L;
      } else {
         seconds = 0L;
      }

      return seconds;
   }

   public final long getEndMillis() {
      long millis;
      if (this.endTime != null) {
         millis = this.endTime.getTime();
      } else {
         millis = 0L;
      }

      return millis;
   }

   /**
    * Moves the end earlier by endOffset minutes, e.g. end 21:00 with endOffset 5 gives 20:55;
    * endTime must be non-null whenever an offset is set.
    */
   public final Date getPaddedEnd() {
      Date end;
      if (this.endOffset != null) {
         end = new Date(this.endTime.getTime() - (long)(this.endOffset * 60 * 1000));
      } else {
         end = this.endTime;
      }

      return end;
   }

   public final String getSummaryText() {
      return this.summary;
   }

   /**
    * Sums the hash codes of start, end, name, reference and note, using 1 for each null, then
    * multiplies by 31; int overflow simply wraps, and equal keys do not prove equal events.
    */
   public final int computeKey() {
      int key = this.startTime != null ? this.startTime.hashCode() : 1;
      key += this.endTime != null ? this.endTime.hashCode() : 1;
      key += this.name != null ? this.name.hashCode() : 1;
      key += this.reference != null ? this.reference.hashCode() : 1;
      return (key + (this.note != null ? this.note.hashCode() : 1)) * 31;
   }

   public final String getTag() {
      return this.tag;
   }

   public final String getNote() {
      return this.note;
   }

   public final ServiceReference toServiceReference() {
      ServiceReference service = new ServiceReference();
      service.setServiceName(this.serviceName);
      service.setReference(this.reference);
      return service;
   }

   public String getServiceName() {
      return this.serviceName;
   }

   public String getReference() {
      // A missing reference reads as "", which matches treats as a wildcard on the other entry.
      return this.reference == null ? "" : this.reference;
   }

   public final Date getStartTime() {
      return this.startTime;
   }

   public final long getStartSeconds() {
      long seconds;
      if (this.startTime != null) {
         seconds = this.startTime.getTime() / 1000L;
      } else {
         seconds = 0L;
      }

      return seconds;
   }

   public final long getStartMillis() {
      long millis;
      if (this.startTime != null) {
         millis = this.startTime.getTime();
      } else {
         millis = 0L;
      }

      return millis;
   }

   /**
    * Moves the start later by startOffset minutes, e.g. 20:00 with startOffset 3 gives 20:03;
    * startTime must be non-null whenever an offset is set.
    */
   public final Date getPaddedStart() {
      Date start;
      if (this.startOffset != null) {
         start = new Date(this.startTime.getTime() + (long)(this.startOffset * 60 * 1000));
      } else {
         start = this.startTime;
      }

      return start;
   }

   public final String getExtraText() {
      return this.extraText == null ? "" : this.extraText;
   }

   public String getVideoType() {
      return this.videoType;
   }

   public String getFormat() {
      return this.format;
   }

   public String getName() {
      return this.name;
   }

   /**
    * A name of exactly five asterisks is shown as empty; any other value, null included, is
    * returned as is.
    */
   public final String getDisplayName() {
      String displayName;
      if ("*****".equals(this.name)) {
         displayName = "";
      } else {
         displayName = this.name;
      }

      return displayName;
   }

   public BaseService() {
   }

   /**
    * Copies a chosen subset of fields and rebuilds the minute fields from the copied dates;
    * favorite, images, progress, marker and timesComputed start at their defaults. Dates and
    * parent are shared, not cloned. Fields are read directly, so for a ServiceReference source the
    * base-class reference, serviceName and group are copied, not the subclass fields of the same
    * names.
    */
   public BaseService(BaseService other) {
      this.tag = other.tag;
      Date start = this.startTime = other.startTime;
      this.endTime = other.endTime;
      this.startMinutes = toMinutes(start);
      this.duration = other.duration;
      this.endMinutes = toMinutes(this.endTime);
      this.group = other.group;
      this.name = other.name;
      this.primaryInfo = other.primaryInfo;
      this.secondaryInfo = other.secondaryInfo;
      this.serviceName = other.serviceName;
      this.reference = other.reference;
      this.parent = other.parent;
      this.folder = other.folder;
      this.extraText = other.extraText;
      this.audioType = other.audioType;
      this.audioFormat = other.audioFormat;
      this.videoType = other.videoType;
      this.format = other.format;
      this.status = other.status;
      this.summary = other.summary;
      this.note = other.note;
      this.locked = other.isLocked();
      this.recorded = other.recorded;
      this.lastPlayed = other.lastPlayed;
      this.quality = other.quality;
      this.startOffset = other.startOffset;
      this.endOffset = other.endOffset;
   }
}
