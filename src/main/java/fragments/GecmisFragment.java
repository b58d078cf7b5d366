package fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.welrolin.HistoryFragment;
import com.welrolin.R;

import org.greenrobot.eventbus.EventBus;

import adapters.GecmisAdapter;
import events.ListStateEvent;

import java.util.Collections;

/**
 * The history page as MainActivity hosts it: a tapped word is looked up on the dictionary page, a
 * deletion refreshes the list, and the list's scroll state is kept between visits.
 */
public class GecmisFragment extends HistoryFragment {

    @Override
    public void onResume() {
        super.onResume();
        Parcelable state = getArguments() == null ? null : getArguments().getParcelable("list_state");
        if (state != null && listViewHistory != null)
            listViewHistory.onRestoreInstanceState(state);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEdit) {
            super.onItemClick(parent, view, position, id);
            ((GecmisAdapter.OnListChangedListener) getActivity()).refreshGecmis();
        } else {
            Bundle word = new Bundle();
            word.putString("word", data.get(position));
            SozlukFragment page = new SozlukFragment();
            page.setArguments(word);
            ((GecmisAdapter.OnWordSelectedListener) getActivity()).onPageRequested(R.id.llLeftMenuSozluk, page, "index");
        }
    }

    public void reloadList() {
        getHistoryOnDB();
    }

    /** "az": alphabetical; anything else: the list stays as loaded, newest first. */
    public void sortList(String order) {
        if (order.equals("az")) {
            Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
            listViewHistory.invalidateViews();
        }
    }

    public void saveListState() {
        EventBus.getDefault().post(new ListStateEvent("history_list_state", listViewHistory.onSaveInstanceState()));
    }
}
