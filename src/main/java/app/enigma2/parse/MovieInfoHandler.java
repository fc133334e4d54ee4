/*
 * Parses one Enigma2 movie element into a MovieRecord whose movieRef comes from the constructor.
 * endElement stores each child tag's text as it closes. It unescapes XML entities in the title,
 * the service name and both descriptions, and derives the directory from the file name.
 */
package app.enigma2.parse;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.MovieRecord;

import org.xml.sax.Attributes;

/**
 * SAX handler for parsing movie info from Enigma2.
 * Tags: "e2movie" (root), "e2title", "e2servicereference", "e2servicename",
 *   "e2description", "e2descriptionextended", "e2time", "e2length",
 *   "e2filename", "e2tags", "e2filesize"
 */
public final class MovieInfoHandler extends DefaultCodecSelector {

    public final String movieRef;

    public MovieInfoHandler(String movieRef) {
        super("e2movie");
        this.movieRef = movieRef;
    }

    @Override
    public final void createContent() {
        // movieRef is set before any tag is read, so it is present even if the document has no
        // movie fields.
        MovieRecord galleryImage = new MovieRecord();
        galleryImage.movieRef = movieRef;
        this.current = galleryImage;
    }

    @Override
    public final void endElement(String uri, String localName, String element) {
        try {
            MovieRecord movie = (MovieRecord) this.current;
            if (movie != null) {
                if ("e2title".equals(localName)) {
                    movie.title = BaseService.unescapeXml(this.readText());
                } else if ("e2servicereference".equals(localName)) {
                    movie.serviceReference = this.readText();
                } else if ("e2servicename".equals(localName)) {
                    movie.serviceName = BaseService.unescapeXml(this.readText());
                } else if ("e2description".equals(localName)) {
                    movie.description = BaseService.unescapeXml(this.readText());
                } else if ("e2descriptionextended".equals(localName)) {
                    movie.descriptionExtended = BaseService.unescapeXml(this.readText());
                } else if ("e2time".equals(localName)) {
                    movie.time = this.readText();
                } else if ("e2length".equals(localName)) {
                    movie.length = this.readText();
                } else if ("e2filename".equals(localName)) {
                    movie.fileName = this.readText();
                    // Keeps everything up to and including the last slash: "/media/hdd/movie/a.ts"
                    // gives "/media/hdd/movie/". A name without a slash gives an empty string.
                    movie.dirPath = movie.fileName.substring(0, movie.fileName.lastIndexOf('/') + 1);
                } else if ("e2tags".equals(localName)) {
                    movie.tags = this.readText();
                } else if ("e2filesize".equals(localName)) {
                    movie.fileSize = this.readText();
                }
            }
            // This call is inside the try, so an exception above skips the base call for that tag
            // as well.
            super.endElement(uri, localName, element);
        } catch (Exception e) {
            // Errors are logged and not rethrown.
            AppHelper.log(e.toString(), false, false, false);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
    }
}
