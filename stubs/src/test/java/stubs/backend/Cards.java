/*
 * Stand-in for the card side of the app's server (the payments switch and the banks' card holder
 * records behind it), which can't be had here. Part of the backend stand-in (Backend.java): card
 * holder info, issuing a virtual card after a one-time code, iPIN generation (request, code, new
 * iPIN under the "EBS IPIN Generation" key) and iPIN change. The cards, their iPINs and balances are
 * the switch's card records kept by Payments (Payments.card); the holders it already knows, with
 * name, bank and phone, come from backend-seed.json "cardHolders"; a card a user saved among their
 * own cards is that user's. Payments check the iPIN kept here.
 */
package stubs.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class Cards {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Codes sent for a virtual card, by the request's transactionId: {phone, token} (used in handlers only). */
    private static final Map<String, JSONObject> issueRequests = new HashMap<>();
    /** Codes sent for an iPIN, by PAN. */
    private static final Map<String, String> ipinTokens = new HashMap<>();
    /** The last code sent to a phone (Backend.phoneKey). */
    private static final Map<String, String> lastTokens = new HashMap<>();

    private Cards() {
    }

    /** The last one-time code "sent by SMS" to this phone for a virtual card or an iPIN, or null. */
    public static synchronized String lastToken(String phone) {
        return lastTokens.get(Backend.phoneKey(phone));
    }

    static void install(Backend b) {
        b.route("POST", "customerInfo", call -> {
            JSONObject card = Payments.card(b, call.need("pan"), null);
            String name = card.optString("name").isEmpty() ? b.cardOwner(card.getString("pan")) : card.getString("name");
            if (name == null) {
                throw new Backend.Fail(404, "111", "No card holder is known for this card", "لا يوجد حامل معروف لهذه البطاقة");
            }
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("pan", card.getString("pan"))
                    .put("customerName", name).put("bankName", card.optString("bankName"))
                    .put("cardType", card.optString("cardType", "Standard"));
        });
        b.route("POST", "registrationRequest", call -> {
            String phone = Backend.phoneKey(call.need("phoneNo"));
            if (!phone.matches("[19]\\d{8}")) {
                throw new Backend.Fail(400, "101", "Invalid phone number: " + call.need("phoneNo"), "رقم هاتف غير صحيح: " + call.need("phoneNo"));
            }
            issueRequests.put(call.need("transactionId"), new JSONObject().put("phone", phone).put("token", sendToken(phone)));
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("transactionId", call.need("transactionId"));
        });
        b.route("POST", "registrationCompletion", call -> {
            JSONObject request = issueRequests.get(call.need("originalTransactionId"));
            if (request == null || !request.getString("token").equals(call.need("otp"))) {
                throw new Backend.Fail(400, "104", "The verification code is not correct", "رمز التحقق غير صحيح");
            }
            String pin = newPin(b.pin(call, "iPIN", Backend.CONSUMER_GATEWAY));
            issueRequests.remove(call.need("originalTransactionId"));
            LocalDate expiry = LocalDate.now().plusYears(3);
            String expDate = String.format("%02d/%02d", expiry.getMonthValue(), expiry.getYear() % 100);
            String pan = String.format("6392569%09d", RANDOM.nextInt(1_000_000_000));
            String alias = call.need("cardAliasName");
            Payments.card(b, pan, expDate).put("pin", pin).put("balance", 0).put("name", alias.replace('_', ' '))
                    .put("bankName", "Bank of Khartoum").put("cardType", "Virtual").put("phone", "0" + request.getString("phone"));
            // The issued card joins the user's saved cards; the first one becomes the default.
            Map<Integer, JSONObject> saved = call.user.lists.get("cards");
            JSONObject card = new JSONObject().put("id", b.newId()).put("pan", pan).put("aliasName", alias)
                    .put("expDate", expDate).put("defaultCard", saved.isEmpty());
            saved.put(card.getInt("id"), card);
            // The expiry goes back as YY/MM, the switch's order (the app turns it into MM/YY).
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("pan", pan).put("cardId", card.getInt("id"))
                    .put("expDate", expDate.substring(3) + "/" + expDate.substring(0, 2)).put("cardAliasName", alias);
        });
        b.route("POST", "generateIPINRequest", call -> {
            JSONObject card = card(b, call);
            if (!Backend.phoneKey(card.optString("phone")).equals(Backend.phoneKey(call.need("phoneNumber")))) {
                throw new Backend.Fail(400, "114", "This phone number is not registered for this card",
                        "رقم الهاتف هذا غير مسجل لهذه البطاقة");
            }
            ipinTokens.put(card.getString("pan"), sendToken(Backend.phoneKey(card.getString("phone"))));
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("pan", card.getString("pan"));
        });
        b.route("POST", "generateIPINCompletion", call -> {
            JSONObject card = card(b, call);
            String token = ipinTokens.get(card.getString("pan"));
            if (token == null || !token.equals(b.pin(call, "generateIPinToken", Backend.IPIN_GATEWAY))) {
                throw new Backend.Fail(400, "104", "The verification code is not correct", "رمز التحقق غير صحيح");
            }
            String pin = newPin(b.pin(call, "iPIN", Backend.IPIN_GATEWAY));
            if (!pin.equals(b.pin(call, "confirmedIPIN", Backend.IPIN_GATEWAY))) {
                throw new Backend.Fail(400, "116", "The iPIN and its confirmation differ", "الرقم السري وتأكيده غير متطابقين");
            }
            ipinTokens.remove(card.getString("pan"));
            card.put("pin", pin);
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("pan", card.getString("pan"));
        });
        b.route("POST", "changeIPIN", call -> {
            JSONObject card = Payments.check(b, call);
            card.put("pin", newPin(b.pin(call, "newIPIN", Backend.CONSUMER_GATEWAY)));
            return new JSONObject().put("responseStatus", "SUCCESSFUL").put("pan", card.getString("pan"));
        });
    }

    /** The switch's card of the body's "pan", when the body's "expDate" matches it. */
    private static JSONObject card(Backend b, Backend.Call call) throws JSONException {
        JSONObject card = Payments.card(b, call.need("pan"), call.need("expDate"));
        if (!card.getString("expDate").equals(call.need("expDate"))) {
            throw new Backend.Fail(400, "302", "Wrong card expiry date", "تاريخ انتهاء البطاقة غير صحيح");
        }
        return card;
    }

    private static String newPin(String pin) {
        if (!pin.matches("\\d{4}")) {
            throw new Backend.Fail(400, "116", "The iPIN must have 4 digits", "يجب أن يتكون الرقم السري من 4 أرقام");
        }
        return pin;
    }

    /**
     * The code is only printed to standard output and kept for lastToken, so no SMS leaves this
     * stub, while the card side it imitates sends each one-time code to the holder's phone by SMS.
     */
    private static synchronized String sendToken(String phoneKey) {
        String token = String.format("%06d", RANDOM.nextInt(1_000_000));
        lastTokens.put(phoneKey, token);
        System.out.println("[backend] SMS to 0" + phoneKey + ": your code is " + token);
        return token;
    }
}
