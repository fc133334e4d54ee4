package app.model2;

/**
 * One movie (e2movie) of the receiver's movie list. Time, length and file size are kept as the
 * receiver sends them. movieRef is the movie location the list was asked for, fileName the movie
 * file and dirPath its directory.
 */
public class MovieRecord {
    public String movieRef;
    public String title;
    public String serviceReference;
    public String serviceName;
    public String description;
    public String descriptionExtended;
    public String time;
    public String length;
    public String fileName;
    public String tags;
    public String fileSize;
    public String dirPath;
}
