/*
 * Holds one downloadable entry as four strings: name, URL, media type and size. The constructor
 * sets them once, the getters only read them back, and the size stays as text.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

public class DownloadFile {
    private String name, url, mediaType, size;

    public DownloadFile(String name, String url, String mediaType, String size) {
        this.name = name;
        this.url = url;
        this.mediaType = mediaType;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getSize() {
        return size;
    }
}
