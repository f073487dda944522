/*
 * Holds the detail fields of one news item as strings set at construction. Only the video URL,
 * duration and upload time can be replaced afterwards; every other field keeps its constructed
 * value.
 */
package tk.norroria.openresources.News.dataStructure;

public class NewsDetailed {
    private String videoUrl;
    private String cc;
    private String description;
    private String source;
    private String program;
    private String times;
    private String duration;
    private String contributor;
    private String uploaded_time;
    private String public_date;
    private String language;

    /**
     * All eleven parameters are Strings taken by position, so swapped arguments still compile;
     * check calls against the parameter names.
     */
    public NewsDetailed(String videoUrl, String cc, String description, String source, String program, String times,
                        String duration, String contributor, String uploaded_time, String public_date, String language) {
        this.videoUrl = videoUrl;
        this.cc = cc;
        this.description = description;
        this.source = source;
        this.program = program;
        this.times = times;
        this.duration = duration;
        this.contributor = contributor;
        this.uploaded_time = uploaded_time;
        this.public_date = public_date;
        this.language = language;
    }

    /**
     * These setters let a caller fill in values known only after construction; nothing checks for
     * null.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUploaded_time(String uploaded_time) {
        this.uploaded_time = uploaded_time;
    }

    //Getter
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCc() {
        return cc;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getProgram() {
        return program;
    }

    public String getTimes() {
        return times;
    }

    public String getDuration() {
        return duration;
    }

    public String getContributor() {
        return contributor;
    }

    public String getUploaded_time() {
        return uploaded_time;
    }

    public String getPublic_date() {
        return public_date;
    }

    public String getLanguage() {
        return language;
    }

}
