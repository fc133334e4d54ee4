/*
 * Parses small Enigma2 documents that hold a single object, choosing the object's class and the
 * tags it reads by the type number given at construction. createContent builds the object for that
 * type. endElement switches on the same number to copy matching tags' text into that object, and
 * every case ends by calling the base class. startElement passes every tag to the base class
 * unchanged. Types 2 and 7 share ResultState, types 3 and 4 share ServiceReference, and any number
 * outside 0 to 8 parses a Timer2.
 */
package app.enigma2.parse;

import app.model2.BaseService;
import app.model2.LabelHolder;
import app.model2.LocationList;
import app.model2.NameHolder;
import app.model2.ServiceReference;
import app.model2.SignalInfo;

import java.util.Date;

import org.xml.sax.Attributes;

import app.model2.Timer2;

/**
 * Generic SAX handler for parsing simple single-object documents,
 * the kind of object being chosen by the type number.
 */
public final class TypedElementHandler extends DefaultCodecSelector {
    /**
     * Fixed per instance. createContent and endElement must agree on it, because endElement casts
     * current to the class createContent chose.
     */
    public final int type;

    public TypedElementHandler(String rootTag, int type) {
        super(rootTag);
        this.type = type;
    }

    @Override
    public final void createContent() {
        // Example: type 9 or -1 falls to default and creates a Timer2, which endElement's default
        // branch then fills.
        switch (this.type) {
            case 0:
                this.current = new LocationList();
                return;
            case 1:
                this.current = new NameHolder();
                return;
            case 2:
                this.current = new ResultState();
                return;
            case 3:
                this.current = new ServiceReference();
                return;
            // Same class as type 3, but endElement reads only the reference for type 4.
            case 4:
                this.current = new ServiceReference();
                return;
            case 5:
                this.current = new SessionInfo();
                return;
            case 6:
                this.current = new SignalInfo();
                return;
            case 7:
                this.current = new ResultState();
                return;
            case 8:
                this.current = new LabelHolder();
                return;
            default:
                this.current = new Timer2();
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Each case casts current to its type's class, fills fields only for the tags it knows,
        // and then calls the base endElement even for tags it ignores.
        switch (this.type) {
            case 0:
                LocationList locationList = (LocationList) this.current;
                if (locationList != null && "e2location".equals(localName)) {
                    // Each e2location is appended in document order; duplicates are kept.
                    locationList.locations.add(this.readText());
                }
                super.endElement(uri, localName, qName);
                return;
            case 1:
                NameHolder nameHolder = (NameHolder) this.current;
                if (nameHolder != null && "e2instandby".equals(localName)) {
                    nameHolder.name = this.readText();
                }
                super.endElement(uri, localName, qName);
                return;
            case 2:
                ResultState result = (ResultState) this.current;
                if (result != null) {
                    if ("e2result".equals(localName)) {
                        // Only the text true, in any letter case, counts as success; "1" or "yes"
                        // give false.
                        result.ok = "true".equalsIgnoreCase(this.readText());
                    } else if ("e2resulttext".equals(localName)) {
                        result.text = this.readText();
                    }
                }
                super.endElement(uri, localName, qName);
                return;
            case 3:
                ServiceReference serviceInfo = (ServiceReference) this.current;
                if (serviceInfo != null) {
                    if ("e2servicename".equals(localName)) {
                        // Type 3 reads both name and reference; type 4 below reads only the
                        // reference.
                        serviceInfo.setServiceName(this.readText());
                    } else if ("e2servicereference".equals(localName)) {
                        serviceInfo.setReference(this.readText());
                    }
                }
                super.endElement(uri, localName, qName);
                return;
            case 4:
                ServiceReference serviceRef = (ServiceReference) this.current;
                if (serviceRef != null && "e2servicereference".equals(localName)) {
                    serviceRef.setReference(this.readText());
                }
                super.endElement(uri, localName, qName);
                return;
            case 5:
                SessionInfo session = (SessionInfo) this.current;
                if (session != null && "e2sessionid".equals(localName)) {
                    session.sessionId = this.readText();
                }
                super.endElement(uri, localName, qName);
                return;
            case 6:
                SignalInfo signalInfo = (SignalInfo) this.current;
                if (signalInfo != null) {
                    // Values are only checked for being numbers, not kept
                    String value;
                    if ("e2snr".equals(localName)) {
                        value = this.readText();

                        try {
                            // Percent signs are stripped before parsing, so "75 %" parses. A value
                            // that fails is skipped without error.
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    } else if ("e2ber".equals(localName)) {
                        value = this.readText();

                        try {
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    } else if ("e2acg".equals(localName)) {
                        value = this.readText();

                        try {
                            Integer.parseInt(value.replace("%", "").trim());
                        } catch (Exception e) {
                        }
                    }
                }
                super.endElement(uri, localName, qName);
                return;
            case 7:
                ResultState state = (ResultState) this.current;
                if (state != null) {
                    if ("e2state".equals(localName)) {
                        // Same rule as type 2, read from e2state and e2statetext instead.
                        state.ok = "true".equalsIgnoreCase(this.readText());
                    } else if ("e2statetext".equals(localName)) {
                        state.text = this.readText();
                    }
                }
                super.endElement(uri, localName, qName);
                return;
            case 8:
                LabelHolder labelHolder = (LabelHolder) this.current;
                if (labelHolder != null && "e2tag".equals(localName)) {
                    // With several e2tag elements, the last one read wins.
                    labelHolder.label = this.readText();
                }
                super.endElement(uri, localName, qName);
                return;
            default:
                Timer2 timer = (Timer2) this.current;
                if (timer != null) {
                    // e2eit is stored as raw text; every other timer tag goes through the chain
                    // below.
                    if ("e2eit".equals(localName)) {
                        timer.eit = this.readText();
                    } else {
                        String value;
                        if ("e2disabled".equals(localName)) {
                            value = this.readText();
                            try {
                                // Numeric fields use Integer.parseInt, and on failure most of them
                                // keep their previous value.
                                timer.disabled = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2timebegin".equals(localName)) {
                            value = this.readText();
                            try {
                                // Times are Unix seconds scaled to milliseconds, e.g. "60" becomes
                                // a Date of 60000 ms. A non-number skips both the time and its
                                // text, since they share one try.
                                timer.setStartTime(new Date(Long.parseLong(value) * 1000L));
                                // Formats timer.startTime as it stands after setStartTime.
                                timer.beginText = Timer2.formatDate(timer.startTime);
                            } catch (Exception e) {
                            }
                        } else if ("e2timeend".equals(localName)) {
                            value = this.readText();
                            try {
                                // The end time follows the same seconds-to-Date rule, and endText
                                // formats timer.endTime.
                                timer.setEndTime(new Date(Long.parseLong(value) * 1000L));
                                timer.endText = Timer2.formatDate(timer.endTime);
                            } catch (Exception e) {
                            }
                        } else if ("e2startprepare".equals(localName)) {
                            value = this.readText();
                            try {
                                // startPrepare gets only the Date, with no formatted text.
                                timer.startPrepare = new Date(Long.parseLong(value) * 1000L);
                            } catch (Exception e) {
                            }
                        } else if ("e2justplay".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.justPlay = Integer.parseInt(value);
                            } catch (Exception e) {
                                // Unlike the other numeric fields, justPlay and alwaysZap fall
                                // back to 0 on bad input.
                                timer.justPlay = 0;
                            }
                        } else if ("e2alwayszap".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.alwaysZap = Integer.parseInt(value);
                            } catch (Exception e) {
                                timer.alwaysZap = 0;
                            }
                        } else if ("e2afterevent".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.afterEvent = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2duration".equals(localName)) {
                            value = this.readText();
                            try {
                                // Seconds become whole minutes by integer division: "5400" gives
                                // 90, "90" gives 1, "59" gives 0.
                                timer.duration = Integer.parseInt(value) / 60;
                            } catch (Exception e) {
                            }
                        } else if ("e2name".equals(localName)) {
                            // Name and service name are XML-unescaped, while the descriptions are
                            // passed to their setters as read.
                            timer.name = BaseService.unescapeXml(this.readText());
                        } else if ("e2description".equals(localName)) {
                            timer.setPrimaryInfo(this.readText());
                        } else if ("e2descriptionextended".equals(localName)) {
                            timer.setSecondaryInfo(this.readText());
                        } else if ("e2servicename".equals(localName)) {
                            timer.serviceName = BaseService.unescapeXml(this.readText());
                        } else if ("e2servicereference".equals(localName)) {
                            // The reference is stored raw, unlike the unescaped service name.
                            timer.reference = this.readText();
                        } else if ("e2location".equals(localName)) {
                            String loc = this.readText();
                            // "None", in any letter case, means no location and is stored as an
                            // empty string.
                            if ("None".equalsIgnoreCase(loc)) {
                                timer.location = "";
                            } else {
                                timer.location = loc;
                            }
                        } else if ("e2tags".equals(localName)) {
                            timer.tags = this.readText();
                        } else if ("e2logentries".equals(localName)) {
                            // The whole log text is handed to addLogEntries as one string.
                            timer.addLogEntries(this.readText());
                        } else if ("e2filename".equals(localName)) {
                            timer.fileName = this.readText();
                        } else if ("e2nextactivation".equals(localName)) {
                            timer.nextActivation = this.readText();
                        } else if ("e2firsttryprepare".equals(localName)) {
                            timer.firstTryPrepare = this.readText();
                        } else if ("e2state".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.state = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2repeated".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.repeated = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2dontsave".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.dontSave = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2cancled".equals(localName)) {
                            // Stored as text, not parsed.
                            timer.canceled = this.readText();
                        } else if ("e2toggledisabled".equals(localName)) {
                            value = this.readText();
                            try {
                                timer.toggleDisabled = Integer.parseInt(value);
                            } catch (Exception e) {
                            }
                        } else if ("e2toggledisabledimg".equals(localName)) {
                            timer.toggleDisabledImg = this.readText();
                        } else if ("e2vpsplugin_enabled".equals(localName)) {
                            // The VPS enabled and overwrite values are passed as raw text to their
                            // setters.
                            timer.setVpsEnabled(this.readText());
                        } else if ("e2vpsplugin_overwrite".equals(localName)) {
                            timer.setVpsOverwrite(this.readText());
                        } else if ("e2vpsplugin_time".equals(localName)) {
                            value = this.readText();
                            try {
                                // Only a positive value sets vpsTime. Zero or a negative number
                                // leaves it as it was, and non-numbers are ignored.
                                if (Long.parseLong(value) > 0L) {
                                    timer.vpsTime = new Date(Long.parseLong(value) * 1000L);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Reached for timers whether or not current is null.
                super.endElement(uri, localName, qName);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Every branch, listed or not, makes the same base call, so the type has no effect on
        // start tags.
        switch (this.type) {
            case 2:
                super.startElement(uri, localName, qName, attributes);
                return;
            case 3:
                super.startElement(uri, localName, qName, attributes);
                return;
            case 5:
                super.startElement(uri, localName, qName, attributes);
                return;
            case 6:
                super.startElement(uri, localName, qName, attributes);
                return;
            case 7:
                super.startElement(uri, localName, qName, attributes);
                return;
            case 9:
                super.startElement(uri, localName, qName, attributes);
                return;
            default:
                super.startElement(uri, localName, qName, attributes);
        }
    }
}
