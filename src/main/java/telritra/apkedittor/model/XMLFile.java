package telritra.apkedittor.model;

/**
 * One string entry of a strings.xml file: its name attribute and its text.
 */
public class XMLFile {
    private String name;
    private String content;

    public XMLFile(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
