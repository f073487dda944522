/*
 * Adds e-book metadata and a list of EBookLink entries to the shared book fields. All values are
 * set once in the constructor and exposed only through getters.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

import java.util.ArrayList;

public class EBook extends BookDetails {
    private String contributor;
    private String langauge;
    private String publicdate;
    private String rights;
    private String publisher;
    private String sourceUrl;
    private ArrayList<EBookLink> files;
    /**
     * Unlike the other subclasses, creator comes first and title eleventh. super receives them
     * reordered into the title-first BookDetails order, so a caller that passes title first would
     * silently swap the two.
     */
    public EBook(String creator, String contributor, String description, String identifier, String downloads, String langauge,  String publicdate, String rights, String publisher, String sourceUrl, String title, ArrayList<EBookLink> files) {
        super(title, creator, description, identifier, downloads);
        this.contributor = contributor;
        this.langauge = langauge;
        this.publicdate = publicdate;
        this.rights = rights;
        this.publisher = publisher;
        this.sourceUrl = sourceUrl;
        this.files = files;
    }

    public String getContributor() {
        return contributor;
    }

    public String getLangauge() {
        return langauge;
    }

    public String getPublicdate() {
        return publicdate;
    }

    public String getRights() {
        return rights;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public ArrayList<EBookLink> getFiles() {
        return files;
    }
}
