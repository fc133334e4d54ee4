package app.task;

import app.model2.ProgramData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app maker's own servers, which are not reachable here: the licence server
 * (LicenseTask), the version server (VersionTask) and the HbbTV portal list (HbbtvUpdateTask).
 * The licence server always refuses; the version server gives no answer, as an unreachable server
 * would. The HbbTV portal list is read from a data file (system property hbbtv.portals, by default
 * stubs/receiver/hbbtv-portals.xml).
 */
public final class VendorServer {
    public static final String NOT_AVAILABLE = "Server not available";
    public static final String HBBTV_PORTALS = "stubs/receiver/hbbtv-portals.xml";

    /** The licence check: always refused, so no licence is ever granted. */
    public static boolean validateLicense(final LicenseTask task) {
        task.message = NOT_AVAILABLE;
        return false;
    }

    /** The version check: no answer, so the task reports failure and shows nothing. */
    public static boolean checkVersion(final VersionTask task) {
        task.message = NOT_AVAILABLE;
        return false;
    }

    /**
     * The HbbTV portal list: one ProgramData per portal element of the data file (id, title, page
     * URL as description, logo URL as channelName, html and exp flags) with the names of its channel
     * elements as categories. A page URL without a scheme names a file beside the data file. No
     * answer (null) when the file can't be read.
     */
    public static List getHbbtvPortals(final HbbtvUpdateTask task) {
        File file = new File(System.getProperty("hbbtv.portals", HBBTV_PORTALS)).getAbsoluteFile();
        try {
            NodeList portals = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("portal");
            ArrayList<ProgramData> list = new ArrayList<ProgramData>();
            for (int i = 0; i < portals.getLength(); i++) {
                Element portal = (Element) portals.item(i);
                NodeList channels = portal.getElementsByTagName("channel");
                String[] names = new String[channels.getLength()];
                for (int j = 0; j < names.length; j++) {
                    names[j] = ((Element) channels.item(j)).getAttribute("name");
                }
                String url = portal.getAttribute("url");
                if (!url.contains(":")) {
                    url = new File(file.getParentFile(), url).toURI().toString();
                }
                Integer id = Integer.valueOf(portal.getAttribute("id"));
                list.add(new ProgramData(id, portal.getAttribute("title"), url, id, portal.getAttribute("picon"), names, true,
                        "1".equals(portal.getAttribute("html")), "1".equals(portal.getAttribute("exp"))));
            }
            return list;
        } catch (Exception e) {
            task.message = NOT_AVAILABLE + ": " + e.getMessage();
            return null;
        }
    }
}
