package adapters;

import android.support.v4.app.Fragment;

/** What the history list asks of its host; its rows are LazyAdapter's. */
public final class GecmisAdapter {

    private GecmisAdapter() {
    }

    public interface OnWordSelectedListener {
        /** Shows the page which (with its menu item id); the fragment's arguments carry the "word". */
        void onPageRequested(int id, Fragment fragment, String which);
    }

    public interface OnListChangedListener {
        void refreshGecmis();
    }
}
