// Stand-in for the member sign-in service (sign-in services are not rebuilt; see README): it accepts
// any non-empty e-mail and password and answers with the member, whose id follows from the e-mail;
// what a real service would know beyond that stays empty.
package services;

public class MemberService {

    public static class Member {
        public String id, email, firstname = "", lastname = "", age = "", gender = "";
    }

    /** The member, or null when the e-mail or the password is empty. */
    public Member login(String email, String password) {
        if (email.trim().length() == 0 || password.length() == 0)
            return null;
        Member member = new Member();
        member.email = email.trim();
        member.id = Integer.toHexString(member.email.toLowerCase().hashCode());
        return member;
    }
}
