package app.model2;

import java.util.ArrayList;

/**
 * One directory of the movie folder tree. id is the position of the location in the sorted list
 * (0 is the main movie directory, -1 a placeholder parent that is no location of its own).
 */
public class FolderNode {
    public String path;
    public int id;
    public boolean selected;
    public boolean placeholder;
    public ArrayList<FolderNode> children = new ArrayList<>();

    public FolderNode(String path, int id, boolean selected) {
        this.path = path;
        this.id = id;
        this.selected = selected;
    }

    /**
     * The last directory name of the path, "/media/hdd/movie/" gives "movie".
     */
    public final String getPath() {
        String name = LocationList.normalize(this.path, false);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
