/*
 * Parses Enigma2 EPG event lists into BaseService objects, one per record element named by
 * tagName. endElement copies each child tag's text into the current event. When the record closes,
 * it either hands the event to the base class or, with skipDuplicates on, links it to the
 * previously kept event if both share a service reference. resolveGenres works over items, filling
 * missing genre codes from words of each event's description.
 */
package app.enigma2.parse;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.ui.ProfilePreferences;

import java.util.ArrayList;

/**
 * SAX handler for parsing EPG event data from Enigma2.
 * Tags: "e2eventid", "e2eventstart", "e2eventduration", "e2eventcurrenttime",
 *   "e2eventtitle", "e2eventdescription", "e2eventdescriptionextended",
 *   "e2eventservicereference", "e2eventservicename", "e2eventgenre"
 */
public final class EpgEventHandler extends DefaultCodecSelector {

    /**
     * Last service reference read. It persists across records, so an event without its own
     * reference is compared using the previous one's value.
     */
    public String serviceReference = "";
    /**
     * Last event passed to the base class; linked duplicates never replace it.
     */
    public BaseService previousEvent = null;
    public final boolean skipDuplicates;

    public EpgEventHandler(String rootTag, boolean skipDuplicates) {
        super(rootTag);
        this.skipDuplicates = skipDuplicates;
    }

    @Override
    public final void createContent() {
        this.current = new BaseService();
    }

    @Override
    public final ArrayList resolveGenres() {
        // Defaults to true; when off, items is returned untouched.
        boolean showGenre = ProfilePreferences.getInstance().getBoolean2("check_show_genre", true);
        // The same list object as items is updated in place and returned.
        ArrayList result = items;
        if (showGenre) {
            for (BaseService event : (ArrayList<BaseService>) result) {
                // Splits on commas and spaces, e.g. "Drama, Crime Series" gives [Drama, Crime,
                // Series].
                String[] parts = event.primaryInfo.replace(", ", "#").replace(",", "#").replace(" ", "#").split("#");
                if (parts != null && parts.length > 0) {
                    // Words of the description tried as genre names, in this order
                    String first;
                    String second;
                    String third;
                    // Order example: three words [Drama, Crime, Series] try Crime, then Drama,
                    // then Series. Four or more words try the third, second, then first word. Two
                    // words try the first, then the second.
                    if (parts.length > 3) {
                        first = parts[2].trim();
                        second = parts[1].trim();
                        third = parts[0].trim();
                    } else if (parts.length > 2) {
                        first = parts[1].trim();
                        second = parts[0].trim();
                        third = parts[2].trim();
                    } else {
                        first = parts[0].trim();
                        if (parts.length > 1) {
                            second = parts[1].trim();
                            third = "";
                        } else {
                            third = "";
                            second = "";
                        }
                    }

                    // An event that already has a non-zero genre, for example from e2eventgenre,
                    // keeps it and is skipped.
                    Integer genre = event.episodeNumber;
                    if (genre != null && genre.intValue() != 0) {
                        continue;
                    }
                    // The first candidate is looked up even when empty, later ones only when
                    // non-empty. The first non-null code wins.
                    Integer genreCode = AppHelper.getInstance().getGenreCode(first);
                    if (genreCode == null && second.length() > 0) {
                        genreCode = AppHelper.getInstance().getGenreCode(second);
                    }
                    if (genreCode == null && third.length() > 0) {
                        genreCode = AppHelper.getInstance().getGenreCode(third);
                    }
                    if (genreCode != null) {
                        event.episodeNumber = genreCode;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final void endElement(String uri, String localName, String element) {
        try {
            BaseService event = (BaseService) this.current;
            if (event != null) {
                if ("e2eventid".equals(localName)) {
                    event.tag = this.readText();
                } else if ("e2eventstart".equals(localName)) {
                    event.setStartSeconds(this.readText());
                } else if ("e2eventduration".equals(localName)) {
                    String duration = this.readText();

                    // A non-numeric duration leaves event.duration as it was, and updateEndTime
                    // still runs with that old value.
                    try {
                        event.duration = Integer.parseInt(duration);
                    } catch (Exception e) {
                    }

                    event.updateEndTime();
                } else if ("e2eventcurrenttime".equals(localName)) {
                    event.group = this.readText();
                } else if ("e2eventtitle".equals(localName)) {
                    event.setName(this.readText());
                } else if ("e2eventdescription".equals(localName)) {
                    event.setPrimaryInfo(this.readText());
                } else if ("e2eventdescriptionextended".equals(localName)) {
                    event.setSecondaryInfo(this.readText());
                } else if ("e2eventservicereference".equals(localName)) {
                    serviceReference = this.readText();
                    event.setReference(serviceReference);
                } else if ("e2eventservicename".equals(localName)) {
                    event.setServiceName(this.readText());
                } else if ("e2eventgenre".equals(localName) &&
                        this.text != null && this.text.trim().length() > 0) {
                    // Reads text directly rather than through readText. A value that is not a
                    // plain integer throws, the outer catch logs it, and episodeNumber stays
                    // unchanged.
                    event.episodeNumber = Integer.valueOf(this.text);
                }

                if (tagName.equals(localName)) {
                    // Example with skipDuplicates: records A, B, C with references X, X, Y keep A
                    // and C, and B becomes A.parent. A further X record would overwrite A.parent,
                    // since previousEvent stays A.
                    if (skipDuplicates && serviceReference != null &&
                            previousEvent != null &&
                            serviceReference.equals(previousEvent.getReference())) {
                        previousEvent.parent = event;
                    } else {
                        // Only the record's closing tag reaches super.endElement here; child
                        // closing tags do not.
                        super.endElement(uri, localName, element);
                        previousEvent = event;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of current, is logged and swallowed, so the
            // SAX parse goes on.
            AppHelper.log(e.toString(), false, false, false);
        }
    }
}
