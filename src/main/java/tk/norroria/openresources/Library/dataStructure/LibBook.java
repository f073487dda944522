/*
 * Holds one library listing entry as eight strings, set once in the constructor and only read back
 * through getters, with no setters. Every value stays raw text, so ratings, downloads and age are
 * not parsed here; LibraryAdapter parses and formats them when it displays them.
 */
package tk.norroria.openresources.Library.dataStructure;

public class LibBook
{
    private String identifier;
    private String title;
    private String creator;
    private String description;
    private String ratings;
    private String downloads;
    private String language;
    private String age;


    /**
     * No argument is checked, so nulls are stored and later returned by the getters unchanged.
     */
    public LibBook(String identifier, String title, String creator, String description, String ratings, String downloads, String language, String age)
    {
        this.identifier = identifier;
        this.title = title;
        this.creator=creator;
        this.description = description;
        this.ratings = ratings;
        this.downloads=downloads;
        this.language=language;
        this.age=age;
    }


    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getRatings() {
        return ratings;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getLanguage() {
        return language;
    }

    public String getAge() {
        return age;
    }
}
