package fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.welrolin.FavoritesFragment;
import com.welrolin.R;

import org.greenrobot.eventbus.EventBus;

import adapters.FavorilerAdapter;
import events.ListStateEvent;

import java.util.Collections;

/**
 * The favorites page as MainActivity hosts it: a tapped word is looked up on the dictionary page, a
 * deletion refreshes the list, and the list's scroll state is kept between visits.
 */
public class FavorilerFragment extends FavoritesFragment {

    @Override
    public void onResume() {
        super.onResume();
        Parcelable state = getArguments() == null ? null : getArguments().getParcelable("list_state");
        if (state != null && listViewFavorite != null)
            listViewFavorite.onRestoreInstanceState(state);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEdit) {
            super.onItemClick(parent, view, position, id);
            ((FavorilerAdapter.OnListChangedListener) getActivity()).refreshFavoriler();
        } else {
            Bundle word = new Bundle();
            word.putString("word", data.get(position));
            SozlukFragment page = new SozlukFragment();
            page.setArguments(word);
            ((FavorilerAdapter.OnWordSelectedListener) getActivity()).navigateToPage(R.id.llLeftMenuSozluk, page, "index");
        }
    }

    public void reloadList() {
        getFavoritesOnDB();
    }

    /** "az": alphabetical; anything else: the list stays as loaded. */
    public void sortList(String order) {
        if (order.equals("az")) {
            Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
            listViewFavorite.invalidateViews();
        }
    }

    public void saveListState() {
        EventBus.getDefault().post(new ListStateEvent("favorites_list_state", listViewFavorite.onSaveInstanceState()));
    }
}
