/*
 * Holds one card's label, set once by the constructor and read through getLabel.
 */
package tk.norroria.openresources.main.dataStructure;

public class UiCardItem {

    private String label;

    public UiCardItem(String s) {
        label = s;
    }

    public String getLabel() {
        return label;
    }

}
