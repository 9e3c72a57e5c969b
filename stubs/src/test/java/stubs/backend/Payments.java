/*
 * Stand-in for the payments switch's shared machinery (part of the app's server, see Backend): the
 * cards and wallets it holds with their PINs and balances, the check of an encrypted PIN, the debit
 * of a payment with its service fees, the record of each transaction (transaction history, mini
 * statement, check transaction) and the user's notifications. Job files call pay()/check()/notify()
 * (each described below). Endpoints: balanceInquiry, transactions, mini_transactions, notifications,
 * notification/update, notification/count, notification/all.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Payments {

    public static final String BALANCE_INQUIRY = "000009001002";

    /** Cards by PAN and wallets by phone key: {pan|mobileWalletNumber, expDate, pin, balance, name}. */
    private static final Map<String, JSONObject> payers = new HashMap<>();
    /** Transactions by user id, oldest first. */
    private static final Map<Integer, List<JSONObject>> transactions = new HashMap<>();
    /** Notifications by user id, oldest first. */
    private static final Map<Integer, List<JSONObject>> notifications = new HashMap<>();
    private static Map<String, String[]> serviceNames;

    private Payments() {
    }

    static void install(Backend b) {
        b.route("POST", "balanceInquiry", call -> {
            JSONObject result = pay(b, call, BALANCE_INQUIRY, 0);
            JSONObject card = payer(b, call);
            result.put("availableBalance", money(card.getDouble("balance")));
            result.put("ledgerBalance", money(card.getDouble("balance")));
            return result;
        });
        b.route("POST", "transactions", call -> new JSONObject().put("content", page(call, filter(call))));
        b.route("POST", "mini_transactions", call -> page(call, filter(call)));
        b.route("POST", "notifications", call -> {
            List<JSONObject> all = new ArrayList<>(list(notifications, call.user));
            java.util.Collections.reverse(all);
            JSONArray content = page(call, all);
            int size = Math.max(1, call.body.optJSONObject("paginationRequest") == null ? 10
                    : call.body.getJSONObject("paginationRequest").optInt("pageSize", 10));
            int pages = Math.max(1, (all.size() + size - 1) / size);
            int index = call.body.optJSONObject("paginationRequest") == null ? 1
                    : call.body.getJSONObject("paginationRequest").optInt("pageIndex", 1);
            return new JSONObject().put("content", content).put("totalPages", pages).put("totalElements", all.size())
                    .put("last", index >= pages);
        });
        b.route("GET", "notification/all", call -> {
            List<JSONObject> all = new ArrayList<>(list(notifications, call.user));
            java.util.Collections.reverse(all);
            return new JSONObject().put("notifications", new JSONArray(all));
        });
        b.route("POST", "notification/update", call -> {
            JSONArray ids = call.body.optJSONArray("ids");
            if (ids == null || ids.length() == 0) {
                throw new Backend.Fail(400, "100", "Missing field: ids", "حقل مفقود: ids");
            }
            for (int i = 0; i < ids.length(); i++) {
                for (JSONObject n : list(notifications, call.user)) {
                    if (n.getInt("id") == ids.optInt(i, -1)) {
                        n.put("notificationStatus", "Read");
                    }
                }
            }
            return "";
        });
        b.route("GET", "notification/count", call -> {
            int count = 0;
            for (JSONObject n : list(notifications, call.user)) {
                count += "New".equals(n.getString("notificationStatus")) ? 1 : 0;
            }
            return new JSONObject().put("count", String.valueOf(count));
        });
    }

    /**
     * A payment of amount (plus the service's fees, card payments only) by the request's card (pan,
     * expDate) or wallet (mobileWalletNumber): checks the encrypted PIN ("iPIN" or "secret"), debits,
     * records the transaction and raises a notification. Returns the answer: the request's fields
     * (no PIN, lat, lng) plus serviceId, transactionId, tranTimestamp, amount, fees, responseStatus,
     * responseCode, responseMessage, balance and responseData {receiptId, balance}. The record shares
     * this object, so fields a job adds to it afterwards appear in the history too.
     */
    public static JSONObject pay(Backend b, Backend.Call call, String serviceId, double amount) throws JSONException {
        if (amount < 0 || Double.isNaN(amount)) {
            throw new Backend.Fail(400, "304", "Invalid amount", "المبلغ غير صحيح");
        }
        JSONObject payer = check(b, call);
        boolean card = payer.has("pan");
        double fees = card ? fees(b, serviceId, amount) : 0;
        JSONObject result = answer(call, serviceId, amount, fees);
        if (amount + fees > payer.getDouble("balance") + 1e-9) {
            result.put("responseStatus", "FAILED").put("responseCode", 51).put("responseMessage", "Insufficient funds");
            record(call.user, result);
            throw new Backend.Fail(400, "303", "Insufficient balance", "الرصيد غير كاف");
        }
        payer.put("balance", payer.getDouble("balance") - amount - fees);
        result.put("balance", money(payer.getDouble("balance")));
        result.getJSONObject("responseData").put("receiptId", String.valueOf(100000 + b.newId()))
                .put("balance", money(payer.getDouble("balance")));
        record(call.user, result);
        String[] name = serviceName(serviceId);
        String number = card ? "card ending " + last4(payer.getString("pan")) : "wallet " + payer.getString("mobileWalletNumber");
        notify(b, call.user, "payment", name[0], String.format(Locale.US, "%s SDG paid with %s, fees %s SDG. Reference %s.",
                money(amount), number, money(fees), result.getJSONObject("responseData").getString("receiptId")));
        return result;
    }

    /**
     * The request's card or wallet after checking its PIN (and a card's expiry date), without a
     * debit or record: for inquiries that are free. Errors: 400 "100" missing pan/PIN, "110" PIN
     * unreadable, "301" wrong PIN, "302" wrong expiry date.
     */
    public static JSONObject check(Backend b, Backend.Call call) throws JSONException {
        JSONObject payer = payer(b, call);
        String field = call.body.has("iPIN") ? "iPIN" : "secret";
        if (!call.body.has(field)) {
            throw new Backend.Fail(400, "100", "Missing field: iPIN", "حقل مفقود: iPIN");
        }
        String pin = b.pin(call, field, Backend.CONSUMER_GATEWAY);
        if (payer.has("pan") && !payer.getString("expDate").equals(call.need("expDate"))) {
            throw new Backend.Fail(400, "302", "Wrong card expiry date", "تاريخ انتهاء البطاقة غير صحيح");
        }
        if (!payer.getString("pin").equals(pin)) {
            throw new Backend.Fail(400, "301", "Wrong PIN", "الرقم السري غير صحيح");
        }
        return payer;
    }

    /** Credits a card (toPan of a transfer) held by the switch; unknown cards are opened first. */
    public static void credit(Backend b, String pan, double amount) throws JSONException {
        JSONObject card = card(b, pan, null);
        card.put("balance", card.getDouble("balance") + amount);
    }

    /** The card of a PAN (pan, expDate, pin, balance, name), opened with the seed's defaults if new. */
    public static synchronized JSONObject card(Backend b, String pan, String expDate) throws JSONException {
        JSONObject card = payers.get(pan);
        if (card == null) {
            card = holder(b, "cardHolders", "pan", pan);
            if (card == null) {
                JSONObject defaults = b.seed().getJSONObject("cardDefaults");
                card = new JSONObject().put("pan", pan).put("expDate", expDate == null ? "" : expDate)
                        .put("pin", defaults.getString("pin")).put("balance", defaults.getDouble("balance")).put("name", "");
            }
            payers.put(pan, card);
        }
        if (card.getString("expDate").isEmpty() && expDate != null) {
            card.put("expDate", expDate);
        }
        return card;
    }

    /** The wallet of a phone (any form), opened with the seed's defaults if new. */
    public static synchronized JSONObject wallet(Backend b, String phone) throws JSONException {
        String key = Backend.phoneKey(phone);
        JSONObject wallet = payers.get("w" + key);
        if (wallet == null) {
            wallet = holder(b, "walletHolders", "mobileWalletNumber", key);
            if (wallet == null) {
                JSONObject defaults = b.seed().getJSONObject("walletDefaults");
                wallet = new JSONObject().put("mobileWalletNumber", "0" + key).put("pin", defaults.getString("pin"))
                        .put("balance", defaults.getDouble("balance")).put("name", "");
            }
            payers.put("w" + key, wallet);
        }
        return wallet;
    }

    /** Adds a notification {id, type, title, description, creationTime, notificationStatus "New"} for the user. */
    public static synchronized JSONObject notify(Backend b, Backend.Account user, String type, String title, String description)
            throws JSONException {
        JSONObject n = new JSONObject().put("id", b.newId()).put("type", type).put("title", title).put("description", description)
                .put("creationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                .put("notificationStatus", "New");
        list(notifications, user).add(n);
        return n;
    }

    /** The service's fees for an amount, from the seed's serviceInfo (fixed + percentage, or its fee steps). */
    public static double fees(Backend b, String serviceId, double amount) throws JSONException {
        JSONArray info = b.seed().getJSONArray("serviceInfo");
        for (int i = 0; i < info.length(); i++) {
            JSONObject s = info.getJSONObject(i);
            if (s.getString("serviceId").equals(serviceId)) {
                JSONArray steps = s.optJSONArray("feesProfile");
                for (int j = 0; steps != null && j < steps.length(); j++) {
                    JSONObject step = steps.getJSONObject(j);
                    if (amount >= step.getDouble("lowerStep") && amount <= step.getDouble("upperStep")) {
                        return step.getDouble("fixedFees");
                    }
                }
                return s.getDouble("fixedFee") + amount * s.getDouble("percentageFee") / 100;
            }
        }
        return 0;
    }

    private static synchronized JSONObject payer(Backend b, Backend.Call call) throws JSONException {
        if (call.body.has("pan")) {
            String pan = call.need("pan");
            if (!pan.matches("\\d{16,19}")) {
                throw new Backend.Fail(400, "201", "Invalid card number: " + pan, "رقم بطاقة غير صحيح: " + pan);
            }
            return card(b, pan, call.need("expDate"));
        }
        if (call.body.has("mobileWalletNumber")) {
            return wallet(b, call.need("mobileWalletNumber"));
        }
        throw new Backend.Fail(400, "100", "Missing field: pan", "حقل مفقود: pan");
    }

    private static JSONObject holder(Backend b, String list, String field, String number) throws JSONException {
        JSONArray holders = b.seed().optJSONArray(list);
        for (int i = 0; holders != null && i < holders.length(); i++) {
            JSONObject h = holders.getJSONObject(i);
            String own = h.getString(field);
            if (field.equals("pan") ? own.equals(number) : Backend.phoneKey(own).equals(number)) {
                return new JSONObject(h.toString());
            }
        }
        return null;
    }

    private static JSONObject answer(Backend.Call call, String serviceId, double amount, double fees) throws JSONException {
        JSONObject result = new JSONObject(call.body.toString());
        result.remove("iPIN");
        result.remove("secret");
        result.remove("lat");
        result.remove("lng");
        String[] name = serviceName(serviceId);
        result.put("serviceId", serviceId).put("serviceName", name[0]).put("serviceNameAR", name[1])
                .put("tranTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("amount", money(amount)).put("fees", money(fees))
                .put("responseStatus", "SUCCESSFUL").put("responseCode", 0).put("responseMessage", "Approval");
        if (!result.has("responseData")) {
            result.put("responseData", new JSONObject());
        }
        if (!result.has("paymentInfo")) {
            result.put("paymentInfo", new JSONObject());
        }
        return result;
    }

    private static synchronized void record(Backend.Account user, JSONObject result) {
        list(transactions, user).add(result);
    }

    /** The user's transactions, newest first, matching the request's transactionsFilter. */
    private static List<JSONObject> filter(Backend.Call call) throws JSONException {
        JSONObject f = call.body.optJSONObject("transactionsFilter");
        f = f == null ? new JSONObject() : f;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list(transactions, call.user)) {
            String day = t.getString("tranTimestamp").substring(0, 10);
            String payer = t.has("pan") ? t.getString("pan") : Backend.phoneKey(t.optString("mobileWalletNumber"));
            String pan = f.optString("pan", "");
            if ((f.optString("status", "").isEmpty() || f.getString("status").equalsIgnoreCase(t.getString("responseStatus")))
                    && (f.optString("serviceId", "").isEmpty() || f.getString("serviceId").equals(t.getString("serviceId")))
                    && (pan.isEmpty() || pan.equals(payer) || Backend.phoneKey(pan).equals(payer))
                    && (f.optString("fromDate", "").isEmpty() || day.compareTo(isoDay(f.getString("fromDate"))) >= 0)
                    && (f.optString("toDate", "").isEmpty() || day.compareTo(isoDay(f.getString("toDate"))) <= 0)) {
                out.add(0, t);
            }
        }
        return out;
    }

    /** A date the app sends (yyyy-MM-dd, dd/MM/yyyy or dd-MM-yyyy) as yyyy-MM-dd. */
    private static String isoDay(String date) {
        String[] p = date.trim().split("[-/]");
        if (p.length == 3 && p[2].length() == 4) {
            return String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        }
        if (p.length == 3) {
            return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
        }
        throw new Backend.Fail(400, "305", "Invalid date: " + date, "تاريخ غير صحيح: " + date);
    }

    /** One page (paginationRequest pageIndex from 1, pageSize) of the items. */
    private static JSONArray page(Backend.Call call, List<JSONObject> items) {
        JSONObject p = call.body.optJSONObject("paginationRequest");
        int size = Math.max(1, p == null ? 10 : p.optInt("pageSize", 10));
        int index = Math.max(1, p == null ? 1 : p.optInt("pageIndex", 1));
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) {
            out.put(items.get(i));
        }
        return out;
    }

    private static synchronized List<JSONObject> list(Map<Integer, List<JSONObject>> map, Backend.Account user) {
        return map.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    /** English and Arabic names of a service, from the app's service list (assets/HelpMessages.json). */
    private static synchronized String[] serviceName(String serviceId) {
        if (serviceNames == null) {
            serviceNames = new HashMap<>();
            try {
                JSONArray content = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/HelpMessages.json")),
                        StandardCharsets.UTF_8)).getJSONArray("content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject s = content.getJSONObject(i);
                    serviceNames.put(s.getString("serviceId"), new String[]{s.getString("serviceNameEn"), s.getString("serviceNameAr")});
                }
            } catch (Exception e) {
                System.out.println("[backend] no service names: " + e);
            }
        }
        String[] name = serviceNames.get(serviceId);
        return name != null ? name : new String[]{serviceId, serviceId};
    }

    private static String last4(String pan) {
        return pan.substring(pan.length() - 4);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
