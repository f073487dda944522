/*
 * Holds the descriptive strings for one audio file, all kept as text, including size, bitrate and
 * length, so any numeric use needs parsing.
 */
package tk.norroria.openresources.BookDetails.dataStructure;

public class AudioBookFile {
    private String size;
    private String title;
    private String album;
    private String bitrate;
    private String length;
    private String format;
    private String name;
    private String source;

    public AudioBookFile(String size, String title, String album, String bitrate, String length, String format, String name, String source) {
        this.size = size;
        this.title = title;
        this.album = album;
        this.bitrate = bitrate;
        this.length = length;
        this.format = format;
        this.name = name;
        this.source = source;
    }

    public String getSize() {
        return size;
    }

    /**
     * Title is the only field with a setter, so it can be replaced after construction while every
     * other field keeps its constructor value.
     */
    public void setTitle(String title) {
        this.title=title;
    }
    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getLength() {
        return length;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
