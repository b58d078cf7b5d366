/*
 * Inflates a layout that holds both a login form and a member label, and shows one of them
 * according to the session preferences. A tap on the login button sends the typed e-mail and
 * password to MemberService. On success the member's fields are stored, the host's left menu is
 * refreshed and the page is shown again through the host. logout clears the stored session. The
 * host activity must implement both listener interfaces, because the click casts it to each.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolin.R;

import services.MemberService;

/**
 * The member page: an e-mail and password form that logs in through the member service, or the
 * logged-in member. The session is kept in the "SESSION_PREFS" preferences.
 */
public class UyeGirisiFragment extends Fragment implements View.OnClickListener {

    public interface OnNavigateListener {
        void navigateToPage(int id, Fragment fragment, String which);
    }

    public interface OnLoginListener {
        void refreshLeftMenu();
    }

    private View form;
    private TextView member;
    private EditText email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_uye_girisi, container, false);
        form = page.findViewById(R.id.llLoginForm);
        member = (TextView) page.findViewById(R.id.tvMember);
        email = (EditText) page.findViewById(R.id.etEmail);
        password = (EditText) page.findViewById(R.id.etPassword);
        page.findViewById(R.id.btnLogin).setOnClickListener(this);
        // Called before the page is returned, so a session kept from an earlier run shows the
        // member at once.
        showSession();
        return page;
    }

    private SharedPreferences session() {
        return getActivity().getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // The login call runs on this thread and its result is used right away; a null result
        // means the login failed.
        MemberService.Member found = new MemberService().login(email.getText().toString(), password.getText().toString());
        if (found == null) {
            Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes the session before the menu and the page read it further down.
        session().edit().putString("memberId", found.id).putString("email", found.email)
                .putString("firstname", found.firstname).putString("lastname", found.lastname)
                .putString("age", found.age).putString("gender", found.gender).commit();
        // Only the password is cleared; the e-mail stays in its field.
        password.setText("");
        showSession();
        ((OnLoginListener) getActivity()).refreshLeftMenu();
        // shows this page again, so that the action bar reads the member's header
        ((OnNavigateListener) getActivity()).navigateToPage(R.id.llLeftMenuUyeGirisi, this, "uye_girisi");
    }

    public void logout() {
        // Removes every key in SESSION_PREFS, not only memberId.
        session().edit().clear().commit();
        showSession();
    }

    /** The form while nobody is logged in, else the member. */
    private void showSession() {
        // The session counts as open only when memberId is non-empty; a missing key reads as
        // empty.
        boolean loggedIn = session().getString("memberId", "").length() > 0;
        form.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        member.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        member.setText(session().getString("email", ""));
    }
}
