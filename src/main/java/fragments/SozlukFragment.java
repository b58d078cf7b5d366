package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrolin.DictionaryFragment;
import com.welrolin.R;

/**
 * The dictionary page as MainActivity hosts it: it looks up text shared to the app, keeps the last
 * word looked up, and tells its host after each look-up.
 */
public class SozlukFragment extends DictionaryFragment {

    public interface OnSearchListener {
        void onSearched();
    }

    public EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        searchInput = searchEditText;
        if (getArguments() != null && getArguments().getString("sharedTextToTranslate") != null)
            searchWord(getArguments().getString("sharedTextToTranslate"), null);
        return page;
    }

    /** Looks up word, or lastWord when word is empty. */
    public void searchWord(String word, String lastWord) {
        String search = word.length() > 0 ? word : lastWord;
        searchInput.setText(search);
        searchEditText.dismissDropDown();
        getDictionary(search);
    }

    @Override
    protected void getDictionary(String word) {
        super.getDictionary(word);
        getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("lastSearchedWord", word).commit();
        ((OnSearchListener) getActivity()).onSearched();
    }

    /** Whether the search bar is shown. */
    public boolean isExpanded() {
        return getView().findViewById(R.id.dictionaryHeader).getVisibility() == View.VISIBLE;
    }

    public void toggleExpand() {
        getView().findViewById(R.id.dictionaryHeader).setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
    }
}
