package telritra.apkedittor.model;

import java.util.ArrayList;

/**
 * One manifest attribute: its name as title and its value as content. The manifest screen also
 * hands over the list of tag lines read so far.
 */
public class AttrManifest {
    private String title;
    private String content;
    private ArrayList<String> listXml;

    public AttrManifest(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public AttrManifest(String title, String content, ArrayList<String> listXml) {
        this.title = title;
        this.content = content;
        this.listXml = listXml;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
