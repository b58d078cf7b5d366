/*
 * Builds the page in code: one padded TextView with the app name, a second string resource and the
 * service's base address, each on its own line.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolin.R;
import com.welrolin.service.APIAddress;

/** The contact page: who makes the app and where to reach them. */
public class IletisimFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView contact = new TextView(getActivity());
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 pixels, and at 1.5 it is 24,
        // with the cast dropping any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contact.setPadding(padding, padding, padding, padding);
        contact.setText(getString(R.string.app_name) + "\n" + getString(R.string.welrolin_inc) + "\n"
                + APIAddress.BaseURL);
        return contact;
    }
}
