/*
 * Standalone record of title, creator, downloads, lang, age, identifier and description; it does
 * not extend BookDetails. Every value is a String set once and readable only through getters.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

public class BookSummary {
    private String title;
    private String creator;
    private String downloads;
    private String lang;
    private String age;
    private String identifier;
    private String description;

    /**
     * Since all seven arguments are Strings, swapping two of them still compiles, so callers must
     * keep this exact order.
     */
    public BookSummary(String title, String creator, String downloads, String lang, String age, String identifier, String description) {
        this.title = title;
        this.creator = creator;
        this.downloads = downloads;
        this.lang = lang;
        this.age = age;
        this.identifier = identifier;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getLang() {
        return lang;
    }

    public String getAge() {
        return age;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }
}
