/*
 * Stand-in for the account side of the app's server (part of the backend stand-in, see Backend.java):
 * the signed-in user's own record. Endpoints: update_profile/{id} (PUT), change_password/{id},
 * update_email/{id} (PUT) and comment/{id}. The {id} must be the signed-in user's. Every answer is
 * an empty 200 or an error in the app's form; the account (Backend.Account) keeps the new values, so
 * the next login answers them. Comments are kept per user (comments()).
 */
package stubs.backend;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Profile {

    /** Comments by user id: {message, category}. */
    private static final Map<Integer, List<JSONObject>> comments = new HashMap<>();

    private Profile() {
    }

    /** The comments this account sent (about us), oldest first. */
    public static synchronized List<JSONObject> comments(Backend.Account account) {
        return new ArrayList<>(comments.getOrDefault(account.id, new ArrayList<>()));
    }

    static void install(Backend b) {
        b.route("PUT", "update_profile/{id}", call -> {
            Backend.Account user = own(call);
            String fullName = call.need("fullName");
            String birthDate = call.need("birthDate");
            try {
                if (LocalDate.parse(birthDate).isAfter(LocalDate.now())) {
                    throw new DateTimeParseException("future", birthDate, 0);
                }
            } catch (DateTimeParseException e) {
                throw new Backend.Fail(400, "123", "Invalid birth date: " + birthDate, "تاريخ ميلاد غير صحيح: " + birthDate);
            }
            String gender = call.body.optString("gender", "");
            if (!gender.matches("|MALE|FEMALE")) {
                throw new Backend.Fail(400, "124", "Invalid gender: " + gender, "الجنس غير صحيح: " + gender);
            }
            user.fullName = fullName;
            user.birthDate = birthDate;
            user.gender = gender;
            user.address = call.body.optString("address", "");
            return "";
        });
        b.route("POST", "change_password/{id}", call -> {
            Backend.Account user = own(call);
            checkPassword(user, call.need("oldPassword"));
            String password = call.need("password");
            if (!password.equals(call.body.optString("confirmedPassword"))) {
                throw new Backend.Fail(400, "102", "Passwords do not match", "كلمتا المرور غير متطابقتين");
            }
            if (password.length() < 6) {
                throw new Backend.Fail(400, "102", "The password must have at least 6 characters", "يجب أن تتكون كلمة المرور من 6 أحرف على الأقل");
            }
            user.password = password;
            return "";
        });
        b.route("PUT", "update_email/{id}", call -> {
            Backend.Account user = own(call);
            checkPassword(user, call.need("password"));
            String email = call.need("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Backend.Fail(400, "122", "Invalid e-mail address: " + email, "بريد إلكتروني غير صحيح: " + email);
            }
            user.email = email;
            System.out.println("[backend] mail to " + email + ": please confirm your e-mail address");
            return "";
        });
        b.route("POST", "comment/{id}", call -> {
            Backend.Account user = own(call);
            JSONObject comment = new JSONObject().put("message", call.need("message")).put("category", call.need("category"));
            synchronized (Profile.class) {
                comments.computeIfAbsent(user.id, k -> new ArrayList<>()).add(comment);
            }
            return "";
        });
    }

    /** The signed-in account, when the path's {id} is its id. */
    private static Backend.Account own(Backend.Call call) {
        if (!String.valueOf(call.user.id).equals(call.id)) {
            throw new Backend.Fail(403, "120", "This is not your account", "هذا ليس حسابك");
        }
        return call.user;
    }

    private static void checkPassword(Backend.Account user, String password) {
        if (!user.password.equals(password)) {
            throw new Backend.Fail(400, "121", "The current password is not correct", "كلمة المرور الحالية غير صحيحة");
        }
    }
}
