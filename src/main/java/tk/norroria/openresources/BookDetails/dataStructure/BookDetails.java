/*
 * Base class holding the five fields shared by AudioBook, CMBook and EBook. They are fixed at
 * construction and have getters only; downloads is kept as a String, not a number.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

public class BookDetails {
    private String title;
    private String creator;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDownloads() {
        return downloads;
    }

    private String identifier;
    private String downloads;

    //Constructor with 5 super class attr.
    public BookDetails(String title, String creator, String description, String identifier, String downloads) {
        this.title = title;
        this.creator = creator;
        this.description = description;
        this.identifier = identifier;
        this.downloads = downloads;
    }
}
