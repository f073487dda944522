/*
 * Carries one setting pair from SettingsFragment to its host: a JobInfo network type and an update
 * interval in milliseconds.
 */
package tk.norroria.openresources.News.dataStructure;

public class SettingsPacket {
    private int selectedNetworkType;
    private long updateInterval;

    public SettingsPacket(int selectedNetworkType, long updateInterval) {
        this.selectedNetworkType = selectedNetworkType;
        this.updateInterval = updateInterval;
    }

    public int getSelectedNetworkType() {
        return selectedNetworkType;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

}
