/*
 * Extends the shared book fields with audio-book metadata and the item's list of AudioBookFile
 * entries. Every value is set once in the constructor and read back only through getters.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

import java.util.ArrayList;

public class AudioBook extends BookDetails {
    private String subjects;
    private String licenseUrl;
    private String publicDate;
    private String uploader;
    private String taper;
    private String source;
    private String curation;
    private String runtime;
    private ArrayList<AudioBookFile> files;

    /**
     * Parameter order differs from field order: files comes sixth, right after the five
     * BookDetails values, and subjects through runtime follow it. The list is stored by reference,
     * so later changes to it show through getFiles.
     */
    public AudioBook(String title, String creator, String description, String identifier, String downloads, ArrayList<AudioBookFile> files, String subjects, String licenseUrl, String publicDate, String uploader, String taper, String source, String curation, String runtime) {
        super(title, creator, description, identifier, downloads);
        this.subjects = subjects;
        this.licenseUrl = licenseUrl;
        this.publicDate = publicDate;
        this.uploader = uploader;
        this.taper = taper;
        this.source = source;
        this.curation = curation;
        this.runtime = runtime;
        this.files=files;
    }

    public String getSubjects() {
        return subjects;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public String getUploader() {
        return uploader;
    }

    public String getTaper() {
        return taper;
    }

    public String getSource() {
        return source;
    }

    public String getCuration() {
        return curation;
    }

    public String getRuntime() {
        return runtime;
    }

    public ArrayList<AudioBookFile> getFiles() {
        return files;
    }
}
