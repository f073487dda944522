/*
 * Holds one file of an item as four strings (name, source, format, size), set by the constructor
 * and read back through getters.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

public class File {
    /**
     * Gson writes these field names into the JSON that FragmentMedia saves, so renaming a field
     * stops earlier saved lists from reading back into it.
     */
    private String name, source, format, size;

    public File(String name, String source, String format, String size) {
        this.name = name;
        this.source = source;
        this.format = format;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getFormat() {
        return format;
    }

    public String getSize() {
        return size;
    }
}
