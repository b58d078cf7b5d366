/*
 * Inflates the menu, wires each item to onClick and marks the item whose tag was saved under
 * lastSelectedLeftMenuItem. onClick maps the tapped item's tag to a new page fragment and passes
 * it to switchFragment. switchFragment marks the item, saves the tag and asks MainActivity to show
 * the page; the host may also call it, selectItemByTag or setSelectedItem directly. The login
 * item's text follows SESSION_PREFS through updateMemberItem and resetMemberItem.
 */
package leftmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolin.R;
import com.welrolin.SettingsFragment;
import com.welrolin.activities.MainActivity;

import fragments.FavorilerFragment;
import fragments.GecmisFragment;
import fragments.IletisimFragment;
import fragments.SozlukFragment;
import fragments.UyeGirisiFragment;

/**
 * MainActivity's left menu: one item per page, tagged with the page key. A tap shows that page and
 * marks the item; the login item shows the member's name while one is logged in.
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * highlightItem walks exactly these ids, so only these items are marked and unmarked.
     */
    private static final int[] ITEMS = { R.id.llLeftMenuSozluk, R.id.llLeftMenuGecmis, R.id.llLeftMenuFavoriler,
            R.id.llLeftMenuUyeGirisi, R.id.llLeftMenuAyarlar, R.id.llLeftMenuIletisim };

    private View menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menu = inflater.inflate(R.layout.fragment_left_menu, container, false);
        for (int id : ITEMS)
            menu.findViewById(id).setOnClickListener(this);
        // When nothing has been saved, the item tagged index, the dictionary page, is marked.
        selectItemByTag(getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getString("lastSelectedLeftMenuItem", "index"));
        updateMemberItem();
        return menu;
    }

    @Override
    public void onClick(View item) {
        String which = (String) item.getTag();
        Fragment page;
        // Each tap builds a fresh fragment; any tag not matched here opens the contact page.
        if (which.equals("index"))
            page = new SozlukFragment();
        else if (which.equals("gecmis"))
            page = new GecmisFragment();
        else if (which.equals("favoriler"))
            page = new FavorilerFragment();
        else if (which.equals("uye_girisi"))
            page = new UyeGirisiFragment();
        else if (which.equals("ayarlar"))
            page = new SettingsFragment();
        else
            page = new IletisimFragment();
        switchFragment(page, which);
    }

    /** Shows the page and marks its item. */
    public void switchFragment(Fragment fragment, String which) {
        // The tag is saved so that the next onCreateView marks the same item.
        selectItemByTag(which);
        getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("lastSelectedLeftMenuItem", which).commit();
        ((MainActivity) getActivity()).showFragment(fragment, which);
    }

    public void selectItemByTag(String tag) {
        // menu is null until onCreateView has run, so calls made before then do nothing.
        if (menu != null)
            highlightItem((LinearLayout) menu.findViewWithTag(tag));
    }

    public void setSelectedItem(int id) {
        if (menu != null)
            highlightItem((LinearLayout) menu.findViewById(id));
    }

    public void highlightItem(LinearLayout item) {
        // An item not in ITEMS, or a null item when no view carries the tag, leaves every item
        // unmarked with a transparent background.
        for (int id : ITEMS) {
            View each = menu.findViewById(id);
            each.setSelected(each == item);
            each.setBackgroundResource(each == item ? R.color.welrolin_blue : R.color.transparent);
        }
    }

    /** The login item shows the logged-in member's name, or the e-mail when the name is unknown. */
    public void updateMemberItem() {
        SharedPreferences session = getActivity().getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);
        if (session.getString("memberId", "").length() == 0) {
            resetMemberItem();
            return;
        }
        // The names are joined and then trimmed, so an empty first or last name leaves no stray
        // space; when both are empty the result is empty and the e-mail is shown instead.
        String name = (session.getString("firstname", "") + " " + session.getString("lastname", "")).trim();
        ((TextView) menu.findViewById(R.id.tvLeftMenuUyeGirisi))
                .setText(name.length() > 0 ? name : session.getString("email", ""));
    }

    /**
     * Restores the login item's default label from its string resource.
     */
    public void resetMemberItem() {
        ((TextView) menu.findViewById(R.id.tvLeftMenuUyeGirisi)).setText(R.string.tv_left_menu_uye_girisi);
    }
}
