/*
 * Stand-in for the payments switch's transfer side (part of the app's server, see Backend):
 * card-to-card transfers, transfer requests between users, PSB (mBOK) transfer
 * claims, cardless-withdrawal vouchers, QClick merchant payments and campaigns, merchant offers
 * and the ATM list. Debits, PINs, history and notifications go through Payments. What a real
 * switch already holds (ATMs, merchants with their offers, transfers
 * received from PSB, campaigns) is the SEED below; card holder info is Cards'. Endpoints: cardTransfer,
 * multiTransferRequest, transferRequest/received, transferRequest/initiated, transferRequest/{id},
 * transferCompletion(/{id}), psbTransferRequest(/{id}), generateVoucher, QPayment, campaignQRScan,
 * QOffers, getATMLocations, getLastUserQClickSyberpayTrans.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Transfers {

    public static final String CARD_TRANSFER = "000009001003";
    public static final String VOUCHER = "000009001004";
    public static final String QCLICK = "001001000039";

    static final JSONObject SEED = json("""
            {
             "atms": [
              {"lat": "15.6031", "long": "32.5321", "siteName": "Airport Road", "Name": "Bank of Khartoum", "type": "ATM", "typeAr": "صراف آلي"},
              {"lat": "15.5890", "long": "32.5610", "siteName": "Arkaweet", "Name": "Al Salam Bank", "type": "ATM", "typeAr": "صراف آلي"},
              {"lat": "15.6445", "long": "32.4772", "siteName": "Omdurman Souq", "Name": "Bank of Khartoum", "type": "Branch", "typeAr": "فرع"},
              {"lat": "19.6158", "long": "37.2164", "siteName": "Port Sudan Main Branch", "Name": "Al Salam Bank", "type": "Branch", "typeAr": "فرع"}
             ],
             "merchants": [
              {"terminal": "T-1001", "merchantName": "Al Waha Supermarket", "merchantNameAr": "سوبرماركت الواحة",
               "merchantCardNumber": "6392560100009001", "location": {"latitude": "15.5920", "longitude": "32.5380"},
               "offers": [{"description": "10% off fresh fruit", "from": "2020-01-01", "to": "2099-12-31"},
                          {"description": "Free delivery above 500 SDG", "from": "2020-06-01", "to": "2099-06-30"}]},
              {"terminal": "T-2002", "merchantName": "Nile Pharmacy", "merchantNameAr": "صيدلية النيل",
               "merchantCardNumber": "6393300100009002", "location": {"latitude": "15.6300", "longitude": "32.4900"},
               "offers": [{"description": "5% off vitamins", "from": "2020-03-01", "to": "2099-12-31"},
                          {"description": "Old winter offer", "from": "2019-01-01", "to": "2019-02-28"}]}
             ],
             "psbTransfers": [
              {"psbTransferId": "880011223344", "amount": 500, "psbName": "Bank of Khartoum"},
              {"psbTransferId": "880011223355", "amount": 1250.5, "psbName": "Bank of Khartoum"}
             ],
             "campaigns": [
              {"campaignId": "CMP-7", "campaignName": "Nile Festival", "platform": "android",
               "messageEn": "Thank you for joining the Nile Festival", "messageAr": "شكرا لمشاركتك في مهرجان النيل"}
             ]
            }""");

    /** Transfer requests by transferRequestId, in creation order. */
    private static final Map<String, JSONObject> requests = new LinkedHashMap<>();
    /** PSB claims by transferRequestId, in creation order. */
    private static final Map<String, JSONObject> psbClaims = new LinkedHashMap<>();
    /** Merchant orders (QR payments waiting to be paid) by uuid. */
    private static final Map<String, JSONObject> orders = new HashMap<>();
    /** Vouchers by code: {voucherCode, voucherNumber, amount}. */
    private static final Map<String, JSONObject> vouchers = new HashMap<>();
    /** Each user's last QClick payment answer, by user id. */
    private static final Map<Integer, JSONObject> lastQClick = new HashMap<>();
    /** Campaign scans per user and campaign. */
    private static final Map<String, Integer> scans = new HashMap<>();

    private Transfers() {
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void install(Backend b) {
        b.route("POST", "cardTransfer", call -> {
            String toPan = card(call, "toPan");
            double amount = amount(call);
            if (toPan.equals(call.body.optString("pan"))) {
                throw new Backend.Fail(400, "417", "The two cards are the same", "البطاقتان متطابقتان");
            }
            JSONObject result = Payments.pay(b, call, CARD_TRANSFER, amount);
            Payments.credit(b, toPan, amount);
            return result;
        });

        // ---- transfer requests: the initiator asks phones (payers) to pay into the initiator's card
        b.route("POST", "multiTransferRequest", call -> {
            String toPan = card(call, "toPan");
            double amount = amount(call);
            JSONArray phones = call.body.optJSONArray("fromPhones");
            JSONArray ids = call.body.optJSONArray("transferRequestIds");
            if (phones == null || phones.length() == 0 || ids == null || ids.length() != phones.length()) {
                throw new Backend.Fail(400, "100", "Missing field: fromPhones", "حقل مفقود: fromPhones");
            }
            List<Backend.Account> payers = new ArrayList<>();
            for (int i = 0; i < phones.length(); i++) {
                Backend.Account payer = b.account(phones.getString(i));
                if (Backend.phoneKey(phones.getString(i)).equals(call.user.phone)) {
                    throw new Backend.Fail(400, "403", "You cannot send a request to your own phone", "لا يمكنك إرسال طلب إلى رقمك");
                }
                if (payer == null) {
                    throw new Backend.Fail(404, "402", phones.getString(i) + " is not a registered user", phones.getString(i) + " ليس مستخدما مسجلا");
                }
                if (requests.containsKey(ids.getString(i))) {
                    throw new Backend.Fail(409, "408", "This request was already sent", "تم إرسال هذا الطلب مسبقا");
                }
                payers.add(payer);
            }
            for (int i = 0; i < payers.size(); i++) {
                Backend.Account payer = payers.get(i);
                JSONObject request = new JSONObject().put("transferRequestId", ids.getString(i)).put("initiatorId", call.user.id)
                        .put("initiatorName", call.user.fullName).put("initiatorPhone", "0" + call.user.phone)
                        .put("payerPhone", "0" + payer.phone).put("toPan", toPan).put("amount", Payments.money(amount))
                        .put("note", call.body.optString("note", "")).put("status", "New").put("creationTime", now());
                requests.put(ids.getString(i), request);
                Payments.notify(b, payer, "transferRequestInitiated", "Transfer request",
                        call.user.fullName + " (0" + call.user.phone + ") asks you for " + Payments.money(amount) + " SDG");
            }
            return "";
        });
        b.route("POST", "transferRequest/received", call -> page(call, mine(call, "payerPhone"), true));
        b.route("POST", "transferRequest/initiated", call -> page(call, mine(call, "initiatorPhone"), false));
        b.route("DELETE", "transferRequest/{id}", call -> {
            request(call, "initiatorPhone").put("status", "Canceled By Initiator");
            return "";
        });
        b.route("DELETE", "transferCompletion/{id}", call -> {
            JSONObject request = request(call, "payerPhone").put("status", "Canceled By Recipient");
            Backend.Account initiator = b.account(request.getString("initiatorPhone"));
            Payments.notify(b, initiator, "transferRequestCanceled", "Transfer request",
                    "0" + call.user.phone + " declined your request for " + request.getString("amount") + " SDG");
            return "";
        });
        b.route("POST", "transferCompletion", call -> {
            JSONObject request = request(call, "payerPhone");
            double amount = amount(call);
            if (!request.getString("toPan").equals(call.need("toPan")) || Math.abs(amount - request.getDouble("amount")) > 0.001) {
                throw new Backend.Fail(400, "407", "The card or amount differs from the request", "البطاقة أو المبلغ لا يطابق الطلب");
            }
            if (request.getString("toPan").equals(call.body.optString("pan"))) {
                throw new Backend.Fail(400, "417", "The two cards are the same", "البطاقتان متطابقتان");
            }
            JSONObject result = Payments.pay(b, call, CARD_TRANSFER, amount);
            Payments.credit(b, request.getString("toPan"), amount);
            request.put("status", "Successful");
            Payments.notify(b, b.account(request.getString("initiatorPhone")), "transferRequestPaid", "Transfer request",
                    "0" + call.user.phone + " paid your request of " + request.getString("amount") + " SDG");
            return result;
        });

        // ---- PSB: the user claims a transfer made from mBOK to the switch's account, into a card
        b.route("POST", "psbTransferRequest", call -> {
            String toPan = card(call, "toPan");
            double amount = amount(call);
            String reference = call.need("psbTransferId");
            JSONObject received = find(SEED.getJSONArray("psbTransfers"), "psbTransferId", reference);
            if (received == null) {
                throw new Backend.Fail(404, "409", "No PSB transfer has this reference", "لا يوجد تحويل بهذا الرقم المرجعي");
            }
            if (Math.abs(received.getDouble("amount") - amount) > 0.001) {
                throw new Backend.Fail(400, "411", "The amount differs from the PSB transfer", "المبلغ لا يطابق التحويل");
            }
            for (JSONObject claim : psbClaims.values()) {
                if (claim.getString("psbTransferId").equals(reference) && !claim.getString("status").startsWith("Canceled")) {
                    throw new Backend.Fail(409, "410", "This PSB transfer was already claimed", "تمت المطالبة بهذا التحويل مسبقا");
                }
            }
            String id = call.body.optString("transferRequestId", UUID.randomUUID().toString());
            psbClaims.put(id, new JSONObject().put("transferRequestId", id).put("userId", call.user.id)
                    .put("transferRequestInitiatorName", call.user.fullName).put("psbName", received.getString("psbName"))
                    .put("toPan", toPan).put("amount", Payments.money(amount)).put("psbTransferId", reference)
                    .put("status", "Valid").put("creationTime", now()));
            return "";
        });
        b.route("GET", "psbTransferRequest", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject claim : psbClaims.values()) {
                if (claim.getInt("userId") == call.user.id) {
                    out.put(claim);
                }
            }
            return out;
        });
        b.route("DELETE", "psbTransferRequest/{id}", call -> {
            JSONObject claim = psbClaims.get(call.id);
            if (claim == null || claim.getInt("userId") != call.user.id) {
                throw new Backend.Fail(404, "405", "Request not found", "الطلب غير موجود");
            }
            if (!claim.getString("status").equals("Valid")) {
                throw new Backend.Fail(409, "406", "This request can no longer be canceled", "لا يمكن إلغاء هذا الطلب");
            }
            claim.put("status", "Canceled By Initiator");
            return "";
        });

        // ---- cardless withdrawal voucher
        b.route("POST", "generateVoucher", call -> {
            String phone = Backend.phoneKey(call.need("voucherNumber"));
            if (!phone.matches("[19]\\d{8}")) {
                throw new Backend.Fail(400, "101", "Invalid phone number: " + call.need("voucherNumber"), "رقم هاتف غير صحيح");
            }
            JSONObject result = Payments.pay(b, call, VOUCHER, amount(call));
            String code;
            do {
                code = String.format("%08d", (long) (Math.random() * 100_000_000L));
            } while (vouchers.containsKey(code));
            result.put("voucherCode", code);
            result.getJSONObject("responseData").put("voucherCode", code);
            vouchers.put(code, new JSONObject().put("voucherCode", code).put("voucherNumber", "0" + phone).put("amount", result.get("amount")));
            return result;
        });

        // ---- QClick: merchant orders, campaigns, offers, last web payment
        b.route("POST", "QPayment", call -> {
            JSONObject order = orders.get(call.need("customerRef"));
            if (order == null) {
                throw new Backend.Fail(404, "412", "This QR payment is unknown", "عملية الدفع هذه غير معروفة");
            }
            if (order.getBoolean("paid")) {
                throw new Backend.Fail(409, "413", "This QR payment was already paid", "تم دفع هذه العملية مسبقا");
            }
            double amount = amount(call);
            if (Math.abs(amount - order.getDouble("transactionAmount")) > 0.001) {
                throw new Backend.Fail(400, "414", "The amount differs from the merchant's", "المبلغ لا يطابق مبلغ التاجر");
            }
            JSONObject result = Payments.pay(b, call, QCLICK, amount);
            Payments.credit(b, order.getString("merchantCardNumber"), amount);
            order.put("paid", true);
            result.put("terminal", order.getString("terminal"));
            lastQClick.put(call.user.id, result);
            return result;
        });
        b.route("POST", "campaignQRScan", call -> {
            JSONObject campaign = find(SEED.getJSONArray("campaigns"), "campaignId", call.need("campaignId"));
            if (campaign == null || !campaign.getString("platform").equalsIgnoreCase(call.need("platform"))) {
                throw new Backend.Fail(404, "415", "This campaign is not running", "هذه الحملة غير متاحة");
            }
            String key = call.user.id + "/" + campaign.getString("campaignId");
            int count = scans.merge(key, 1, Integer::sum);
            return new JSONObject().put("campaignId", campaign.getString("campaignId"))
                    .put("responseMessageEn", campaign.getString("messageEn") + " (scan " + count + ")")
                    .put("responseMessageAr", campaign.getString("messageAr") + " (" + count + ")");
        });
        b.route("GET", "QOffers", call -> {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            JSONArray out = new JSONArray();
            JSONArray merchants = SEED.getJSONArray("merchants");
            for (int i = 0; i < merchants.length(); i++) {
                JSONObject m = merchants.getJSONObject(i);
                JSONArray offers = new JSONArray();
                for (int j = 0; j < m.getJSONArray("offers").length(); j++) {
                    JSONObject offer = m.getJSONArray("offers").getJSONObject(j);
                    if (offer.getString("from").compareTo(today) <= 0 && offer.getString("to").compareTo(today) >= 0) {
                        offers.put(offer);
                    }
                }
                if (offers.length() > 0) {
                    out.put(new JSONObject().put("merchantName", m.getString("merchantName")).put("location", m.getJSONObject("location"))
                            .put("offers", offers));
                }
            }
            return out;
        });
        b.route("GET", "getLastUserQClickSyberpayTrans", call -> {
            JSONObject last = lastQClick.get(call.user.id);
            if (last == null) {
                throw new Backend.Fail(404, "416", "You have no QClick payment yet", "لا توجد لديك عمليات دفع QClick");
            }
            return last;
        });

        // ---- ATMs and branches
        b.route("GET", "getATMLocations", call -> new JSONObject().put("content", SEED.getJSONArray("atms")));
    }

    /**
     * A merchant's point of sale asks the switch for a QR payment of the amount; returns the QR's
     * text as the merchant shows it ({uuid, transactionAmount, transactionFees, terminal,
     * service_name_en, service_name_ar}). The order waits until a user pays it through QPayment.
     */
    public static synchronized String merchantQr(String terminal, double amount) throws JSONException {
        JSONObject merchant = find(SEED.getJSONArray("merchants"), "terminal", terminal);
        String uuid = UUID.randomUUID().toString();
        orders.put(uuid, new JSONObject().put("uuid", uuid).put("terminal", terminal).put("transactionAmount", amount)
                .put("merchantCardNumber", merchant.getString("merchantCardNumber")).put("paid", false));
        return new JSONObject().put("uuid", uuid).put("transactionAmount", Payments.money(amount))
                .put("transactionFees", Payments.money(Payments.fees(Backend.get(), QCLICK, amount))).put("terminal", terminal)
                .put("service_name_en", merchant.getString("merchantName")).put("service_name_ar", merchant.getString("merchantNameAr"))
                .toString();
    }

    private static JSONObject find(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(field).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static String card(Backend.Call call, String field) {
        String pan = call.need(field);
        if (!pan.matches("\\d{16,19}")) {
            throw new Backend.Fail(400, "201", "Invalid card number: " + pan, "رقم بطاقة غير صحيح: " + pan);
        }
        return pan;
    }

    private static double amount(Backend.Call call) {
        double amount;
        try {
            amount = Double.parseDouble(call.need("amount"));
        } catch (NumberFormatException e) {
            amount = Double.NaN;
        }
        if (!(amount > 0)) {
            throw new Backend.Fail(400, "304", "Invalid amount", "المبلغ غير صحيح");
        }
        return amount;
    }

    /** The user's requests on one side (payerPhone: received, initiatorPhone: initiated), newest first. */
    private static List<JSONObject> mine(Backend.Call call, String side) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject request : requests.values()) {
            if (Backend.phoneKey(request.getString(side)).equals(call.user.phone)) {
                out.add(0, request);
            }
        }
        return out;
    }

    /** The request of the path's id where the user is on that side, still "New". */
    private static JSONObject request(Backend.Call call, String side) throws JSONException {
        String id = call.id != null ? call.id : call.need("transferRequestId");
        JSONObject request = requests.get(id);
        if (request == null || !Backend.phoneKey(request.getString(side)).equals(call.user.phone)) {
            throw new Backend.Fail(404, "405", "Transfer request not found", "طلب التحويل غير موجود");
        }
        if (!request.getString("status").equals("New")) {
            throw new Backend.Fail(409, "406", "This request is no longer pending", "هذا الطلب لم يعد معلقا");
        }
        return request;
    }

    /** One page (pageIndex from 1, pageSize) of requests as the received or initiated list shows them. */
    private static JSONObject page(Backend.Call call, List<JSONObject> all, boolean received) throws JSONException {
        int size = Math.max(1, call.body.optInt("pageSize", 10));
        int index = Math.max(1, call.body.optInt("pageIndex", 1));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JSONArray content = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            JSONObject r = all.get(i);
            JSONObject item = new JSONObject().put("transferRequestId", r.getString("transferRequestId")).put("toPan", r.getString("toPan"))
                    .put("amount", r.getString("amount")).put("status", r.getString("status")).put("creationTime", r.getString("creationTime"));
            if (received) {
                item.put("toUserName", r.getString("initiatorName")).put("toPhone", r.getString("initiatorPhone"));
            } else {
                item.put("fromPhone", r.getString("payerPhone"));
            }
            if (!r.getString("note").isEmpty()) {
                item.put("note", r.getString("note"));
            }
            content.put(item);
        }
        return new JSONObject().put("content", content).put("totalPages", pages).put("totalElements", all.size()).put("last", index >= pages);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
