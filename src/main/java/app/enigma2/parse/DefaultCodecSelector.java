package app.enigma2.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers for the receiver's XML answers. Each element named rootTag starts a new
 * object (createContent); its closing tag adds that object to items. text holds the character data
 * of the element being read.
 */
public abstract class DefaultCodecSelector extends DefaultHandler {
    public final String tagName;
    public final ArrayList items = new ArrayList();
    public Object current;
    public String text = "";

    public DefaultCodecSelector(String rootTag) {
        this.tagName = rootTag;
    }

    public abstract void createContent();

    /**
     * The items after parsing; handlers that post-process them override this.
     */
    public ArrayList resolveGenres() {
        return this.items;
    }

    public final String readText() {
        String value = this.text.trim();
        this.text = "";
        return value;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.text = "";
        if (this.tagName.equals(localName)) {
            this.createContent();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (this.tagName.equals(localName) && this.current != null) {
            this.items.add(this.current);
            this.current = null;
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        this.text = this.text + new String(ch, start, length);
    }
}
