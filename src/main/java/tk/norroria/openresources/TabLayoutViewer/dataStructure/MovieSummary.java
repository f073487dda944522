/*
 * Read-only summary of one film for a grid card: download count, identifier, age and title, all
 * kept as strings.
 */
package tk.norroria.openresources.TabLayoutViewer.dataStructure;

public class MovieSummary {
    private String downloads;
    private String identifier;
    private String age;
    private String title;

    /**
     * The argument order is downloads, identifier, age, title; because all four are String, a
     * caller that swaps two of them still compiles.
     */
    public MovieSummary(String downloads, String identifier, String age, String title) {
        this.downloads = downloads;
        this.identifier = identifier;
        this.age = age;
        this.title = title;
    }

    //getters only; all fields are set through the constructor
    public String getDownloads() {
        return downloads;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAge() {
        return age;
    }

    public String getTitle() {
        return title;
    }
}
