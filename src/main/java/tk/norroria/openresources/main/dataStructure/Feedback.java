package tk.norroria.openresources.main.dataStructure;

/**
 * What the user wrote in the feedback dialog: the chosen type, a title and a body. There are no
 * setters.
 */
public class Feedback {

    private String type;
    private String title;
    private String body;

    public Feedback(String type, String title, String body) {
        this.type = type;
        this.title = title;
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
