/*
 * Adds comic item metadata, item size and count, and a list of File entries from the
 * InternetArchiveDetailed data structures to the shared book fields. Values are set once in the
 * constructor; only getters follow.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

import java.util.ArrayList;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;

public class CMBook extends BookDetails {
    private String language;
    private String licenseUrl;
    private String subject;
    private String publicDate;
    private String uploader;
    private String curation;
    private ArrayList<File> files;
    private String itemSize;
    private String itemCount;
    /**
     * After the five BookDetails values come language through curation, then files, itemSize and
     * itemCount. The list is stored by reference, and item size and count stay Strings.
     */
    public CMBook(String title, String creator, String description, String identifier, String downloads, String language, String licenseUrl, String subject, String publicDate, String uploader, String curation, ArrayList<File> files,String itemSize, String itemCount) {
        super(title, creator, description, identifier, downloads);
        this.language = language;
        this.licenseUrl = licenseUrl;
        this.subject = subject;
        this.publicDate = publicDate;
        this.uploader = uploader;
        this.curation = curation;
        this.files = files;
        this.itemSize=itemSize;
        this.itemCount=itemCount;
    }

    public String getLanguage() {
        return language;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public String getUploader() {
        return uploader;
    }

    public String getCuration() {
        return curation;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public String getItemSize() {
        return itemSize;
    }

    public String getItemCount() {
        return itemCount;
    }
}
