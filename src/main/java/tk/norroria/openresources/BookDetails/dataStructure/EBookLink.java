package tk.norroria.openresources.BookDetails.dataStructure;

/**
 * One download link of an e-book with the text shown for it (a file name or a format). There are
 * no setters.
 */
public class EBookLink {
    private String link;
    private String text;

    public EBookLink(String link, String text) {
        this.link = link;
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }
}
