/*
 * Read-only record for one radio item: the constructor stores six strings and each getter returns
 * one of them unchanged, with no setters, parsing or checks. Downloads and the public date stay as
 * text, so any numeric or date handling belongs to the caller.
 */
package tk.norroria.openresources.helper.radioUtility.dataStructure;

public class RadioFile {
    private String identifier,creator,description,downloads,publicDate,title;

    public RadioFile(String identifier, String creator, String description,
                     String downloads, String publicDate, String title) {
        this.identifier = identifier;
        this.creator = creator;
        this.description = description;
        this.downloads = downloads;
        this.publicDate = publicDate;
        this.title = title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public String getTitle() {
        return title;
    }
}
