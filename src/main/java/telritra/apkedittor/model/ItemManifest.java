/*
 * Holds one manifest item as a plain bean: its text content, the list of its attributes and a
 * checkGone flag, with getters, setters and a full constructor.
 */
package telritra.apkedittor.model;

import java.util.ArrayList;

public class ItemManifest {
    private ArrayList<AttrManifest> attrManifests;
    private String content;
    private boolean checkGone;

    /**
     * Leaves the list and content null and the flag false until they are set.
     */
    public ItemManifest() {
    }

    public ArrayList<AttrManifest> getAttrManifests() {
        return attrManifests;
    }

    public void setAttrManifests(ArrayList<AttrManifest> attrManifests) {
        this.attrManifests = attrManifests;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCheckGone() {
        return checkGone;
    }

    public void setCheckGone(boolean checkGone) {
        this.checkGone = checkGone;
    }

    public ItemManifest(ArrayList<AttrManifest> attrManifests, String content, boolean checkGone) {
        this.attrManifests = attrManifests;
        this.content = content;
        this.checkGone= checkGone;
    }
}
