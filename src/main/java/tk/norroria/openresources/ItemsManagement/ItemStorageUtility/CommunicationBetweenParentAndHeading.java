package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import java.util.HashMap;

//this class allows communication between the parent class and child class
public class CommunicationBetweenParentAndHeading{
    //holds one instance per key
    private static HashMap<String,CommunicationBetweenParentAndHeading> instanceArray=new HashMap<>();
    private CommunicationBetweenParentAndHeading(){}
    /**
     * Returns the one instance held for this token, creating it on first use. Entries are never
     * removed, so each instance lives as long as the class.
     */
    public static CommunicationBetweenParentAndHeading getInstance(String token) {
        if (instanceArray.containsKey(token)) {
            return instanceArray.get(token);
        }
        instanceArray.put(token,new CommunicationBetweenParentAndHeading());
        return instanceArray.get(token);
    }
    // Interface definition for a callback to be invoked
    public interface OnCustomItemCountChangeListener {
        public void ItemCountChanged(int count);
    }

    //listener object
    private OnCustomItemCountChangeListener mListener;

    //set the listener object
    public void setListener(OnCustomItemCountChangeListener _mListener) {
        mListener = _mListener;
    }
    //changes the state of the item count
    public void changeItemCountState(int count) {
        // The count is stored and delivered only while a listener is set. Calls made before
        // setListener are dropped, not replayed later.
        if (mListener != null) {
            mCount=count;
            notifyStateChange();
        }
    }
    private int mCount;
    //notify listeners
    private void notifyStateChange() {
        mListener.ItemCountChanged(mCount);
    }
}
