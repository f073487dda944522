/*
 * Shared static constants: two numeric radio type codes and one type string for concerts.
 */
package tk.norroria.openresources.helper.radioUtility;

public class radioUtility {
    public static final int RADIO_TYPE_CONCERT = 771;
    public static int RADIO_TYPE_FILE = 661;
    public static final String TYPE_CONCERT = "etree";
}
