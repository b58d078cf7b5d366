package events;

import android.os.Parcelable;

/**
 * Posted on EventBus when the history or favorites list is left: the list's name
 * ("history_list_state", "favorites_list_state") and its saved scroll state.
 */
public class ListStateEvent {

    private final String listName;
    private final Parcelable state;

    public ListStateEvent(String listName, Parcelable state) {
        this.listName = listName;
        this.state = state;
    }

    public String getListName() {
        return listName;
    }

    public Parcelable getState() {
        return state;
    }
}
