package telritra.apkedittor.model;

/**
 * One row of a file or archive listing: display name, data text (size, "folder", "back"...),
 * path, and whether the row is a folder, the parent row or the way back. Lists sort folders
 * first, then by name ignoring case; callers put the back or parent row at the top after sorting.
 */
public class Option implements Comparable<Option> {
    private String name;
    private String data;
    private String path;
    private boolean folder;
    private boolean parent;
    private boolean back;

    public Option(String name, String data, String path, boolean folder, boolean parent) {
        this(name, data, path, folder, parent, false);
    }

    public Option(String name, String data, String path, boolean folder, boolean parent, boolean back) {
        this.name = name;
        this.data = data;
        this.path = path;
        this.folder = folder;
        this.parent = parent;
        this.back = back;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isParent() {
        return parent;
    }

    public boolean isBack() {
        return back;
    }

    @Override
    public int compareTo(Option o) {
        if (folder != o.isFolder()) {
            return folder ? -1 : 1;
        }
        return name.compareToIgnoreCase(o.getName());
    }
}
