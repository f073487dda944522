/*
 * Immutable pair of a credited name and its license text, as shown by the license list.
 */
package tk.norroria.openresources.Settings.dataStructure;

public class Credits {
    private String name;
    private String licenseString;

    public Credits(String name, String licenseString) {
        this.name = name;
        this.licenseString = licenseString;
    }

    public String getName() {
        return name;
    }

    public String getLicenseString() {
        return licenseString;
    }
}
