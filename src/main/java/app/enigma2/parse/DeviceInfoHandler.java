/*
 * Parses an Enigma2 device-info document into one NetworkConfig. When a frontends, network or hdds
 * container opens, startElement sets a flag. For each frontend, interface or hdd child,
 * startElement also creates a fresh object, attaches it to the matching list on current and keeps
 * it in a field. endElement then routes each closing tag's text by the active flag, so one tag
 * name can land in different objects, and clears the flag when its container closes. Tags outside
 * any container fill top-level fields of current.
 */
package app.enigma2.parse;

import app.model2.AddressEntry;
import app.model2.DiskEntry;
import app.model2.NetworkConfig;
import app.tasks.JsResultCallback;

import org.xml.sax.Attributes;

/**
 * SAX handler for parsing Enigma2 device information.
 * Tags: "e2deviceinfo" (root), "e2frontend", "e2interface", "e2hdd", etc.
 */
public final class DeviceInfoHandler extends DefaultCodecSelector {

    /**
     * Container flags. endElement tests them in the order frontends, network, hdds, so at most one
     * branch handles any closing tag.
     */
    public boolean inFrontends = false, inHdds = false, inNetwork = false;
    /**
     * Latest child objects, replaced at each child's start tag. Later text always goes into
     * whichever was created last.
     */
    public JsResultCallback frontend;
    public DiskEntry hdd;
    public AddressEntry networkInterface;

    public DeviceInfoHandler() {
        super("e2deviceinfo");
    }

    @Override
    public final void createContent() {
        this.current = new NetworkConfig();
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        NetworkConfig device = (NetworkConfig) this.current;
        if (device != null) {
            // Example: e2model inside e2frontends becomes frontend.model, while inside e2hdds it
            // becomes hdd.path. The flag alone decides which.
            if (inFrontends) {
                if ("e2name".equals(localName)) {
                    frontend.name = readText();
                } else if ("e2model".equals(localName)) {
                    frontend.model = readText();
                }
            } else if (inNetwork) {
                // Name, DHCP, gateway and netmask are read but not kept
                if ("e2name".equals(localName) && this.networkInterface != null) {
                    this.readText();
                } else if ("e2mac".equals(localName) && this.networkInterface != null) {
                    networkInterface.label = readText();
                } else if ("e2ip".equals(localName) && this.networkInterface != null) {
                    networkInterface.address = readText();
                } else if ("e2dhcp".equals(localName) && this.networkInterface != null) {
                    this.readText();
                } else if ("e2gateway".equals(localName) && this.networkInterface != null) {
                    this.readText();
                } else if ("e2netmask".equals(localName) && this.networkInterface != null) {
                    this.readText();
                }
            } else if (inHdds) {
                if ("e2capacity".equals(localName) && this.hdd != null) {
                    hdd.label = readText();
                } else if ("e2model".equals(localName) && this.hdd != null) {
                    hdd.path = readText();
                } else if ("e2free".equals(localName) && this.hdd != null) {
                    hdd.size = readText();
                }
            } else if ("e2enigmaversion".equals(localName)) {
                this.readText();
            } else if ("e2imageversion".equals(localName)) {
                device.name = this.readText();
            } else if ("e2webifversion".equals(localName)) {
                device.gateway = this.readText();
            } else if ("e2fpversion".equals(localName)) {
                this.readText();
            } else if ("e2devicename".equals(localName)) {
                device.mask = this.readText();
            }

            // Flags are cleared after the field dispatch. The container's own closing tag matches
            // no field, so it just ends its section.
            if (localName.equals("e2frontends")) {
                inFrontends = false;
            } else if (localName.equals("e2hdds")) {
                inHdds = false;
            } else if (localName.equals("e2network")) {
                inNetwork = false;
            }
        }
        // Runs for every closing tag, even when current is null.
        super.endElement(uri, localName, qName);
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The base class handles the tag before current is read below.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("e2frontend")) {
            frontend = new JsResultCallback();
            // Each child is added to its list as soon as it opens, so its fields are filled in
            // place. If current is null, the object is still made and kept in its field but
            // attached to no list.
            if (current != null) ((NetworkConfig) current).servers.add(frontend);
        } else if (localName.equals("e2frontends")) {
            inFrontends = true;
        } else if (localName.equals("e2interface")) {
            networkInterface = new AddressEntry();
            if (current != null) ((NetworkConfig) current).addresses.add(networkInterface);
        } else if (localName.equals("e2network")) {
            inNetwork = true;
        } else if (localName.equals("e2hdd")) {
            hdd = new DiskEntry();
            if (current != null) ((NetworkConfig) current).routes.add(hdd);
        } else if (localName.equals("e2hdds")) {
            inHdds = true;
        }
    }
}
