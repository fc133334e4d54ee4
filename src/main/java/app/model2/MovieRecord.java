package app.model2;

/**
 * One movie (e2movie) of the receiver's movie list. Time, length and file size are kept as the
 * receiver sends them. path is the movie file, dirPath its directory and basePath the movie
 * location it was listed under.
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
    public String path;
    public String dirPath;
    public String basePath;
}
