/*
 * Holds the details of one video item: text metadata plus lists of reviews and files, set once
 * through the constructor and read through getters. The two lists are stored and returned as the
 * same objects the caller passed in, so any change a caller makes to them later shows through
 * here.
 */
package tk.norroria.openresources.TabLayoutViewer.dataStructure;

import java.util.ArrayList;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;

public class VideoData {

    private  String runtime;
    private String title;
    private String creator;
    private String publication_year;
    private String description;
    private String age;
    private String subject;
    private String licence;
    private ArrayList<Review> reviews;
    private String sponsor;
    private  ArrayList<File> files;
    private String identifier;


    /**
     * Twelve arguments, ten of them String, in the order runtime, title, creator,
     * publication_year, description, age, subject, licence, reviews, sponsor, files, identifier.
     * Swapping two String arguments compiles without error and silently moves values between
     * fields.
     */
    public VideoData(String runtime, String title, String creator, String publication_year, String description, String age, String subject, String licence, ArrayList<Review> reviews, String sponsor, ArrayList<File> files, String identifier) {
        this.runtime = runtime;
        this.title = title;
        this.creator = creator;
        this.publication_year = publication_year;
        this.description = description;
        this.age = age;
        this.subject = subject;
        this.licence = licence;
        this.reviews = reviews;
        this.sponsor = sponsor;
        this.files = files;
        this.identifier = identifier;
    }

    //getters
    public String getRuntime() {
        return runtime;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getPublication_year() {
        return publication_year;
    }

    public String getDescription() {
        return description;
    }

    public String getAge() {
        return age;
    }

    public String getSubject() {
        return subject;
    }

    public String getLicence() {
        return licence;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public String getSponsor() {
        return sponsor;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public String getIdentifier() {
        return identifier;
    }
}
