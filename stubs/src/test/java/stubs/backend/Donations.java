/*
 * Stand-in for the donation, taxi, gift-card and fund-raising partners behind the payments switch
 * (part of the app's server, see Backend): Khartoum International Channel subscriptions, Dukani
 * orders, Subscription, Sadagaat, the generic charity donation, Stand for Sudan (with its campaign
 * statistics), Salanco, the taxi companies' drivers and passengers (Mishwar, Lemon, Ebo, Fcar,
 * MPlus, Saas), internet gift cards and fund-raising cases. Their data is SEED below; a payment
 * changes it. The PIN check, debit and record are Payments'. Paths billInquiry and payment are
 * shared with other jobs: these answer their own service ids only.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class Donations {

    static final String KIC = "000004000115", SUBSCRIPTION = "000010020129", SADAGAAT = "000003001001";
    static final String DOKANI = "000000070171", GENERIC = "000010020141", STAND_FOR_SUDAN = "000010020153";
    static final String SALANCO = "000007070178", GIFT_CARDS = "000010020140", FUND_RAISING = "000010020143";
    static final String MISHWAR = "000005013001", LEMON_DRIVER = "010210020101", LEMON_PASSENGER = "000010020126";
    static final String EBO = "3B0402", FCAR = "000010020157", MPLUS = "000000100164", SAAS = "000007070179";

    /** What the partners hold: taxi members by "serviceId/type" and phone (licence for Mishwar). */
    private static final String SEED = """
            {
             "kicPackages": {"01": 45, "03": 90, "04": 150},
             "kicSubscribers": {
              "KIC-100200": {"customerName": "Ibrahim Salih", "decoder": "DEC-771200", "subscriberBalance": 0,
                             "subscriptionEndDate": "2026-11-30", "subscriptionStatus": 1},
              "KIC-100300": {"customerName": "Nour Hamid", "decoder": "DEC-771300", "subscriberBalance": 0,
                             "subscriptionEndDate": "2025-02-28", "subscriptionStatus": 2}
             },
             "dokaniOrders": {
              "DK-5001": {"orderTotal": 640, "customerName": "Samia Adil", "paid": false},
              "DK-5002": {"orderTotal": 95.5, "customerName": "Tarig Osman", "paid": false}
             },
             "standForSudan": {"totalAmount": 1250, "numberOfTransaction": 37},
             "taxi": {
              "000005013001/": {"DL-40021": {"name": "Khalid Musa", "phone": "0912555001", "plateNo": "KH 2-3344",
                                             "vechile": "Toyota Corolla", "email": "khalid@mishwar.example", "balance": 120}},
              "010210020101/": {"912555002": {"userName": "Adam Yahia", "balance": 80}},
              "000010020126/": {"912555003": {"fullName": "Rania Faisal", "mobileNumber": "0912555003", "balance": 40}},
              "3B0402/driver": {"912555004": {"customerName": "Mazin Ali", "phoneNumber": "0912555004", "id": "EBO-D-14", "balance": 60}},
              "3B0402/passenger": {"912555005": {"customerName": "Huda Saeed", "phoneNumber": "0912555005", "id": "EBO-P-31", "balance": 15}},
              "000010020157/driver": {"912555006": {"driverName": "Omer Hassan", "driverEmail": "omer@fcar.example",
                                                    "driverPhone": "0912555006", "balance": 200}},
              "000010020157/customer": {"912555007": {"customerName": "Lina Kamal", "customerEmail": "lina@fcar.example",
                                                      "customerPhone": "0912555007", "balance": 25}},
              "000000100164/": {"912555008": {"name": "Yasir Idris", "phone": "0912555008", "balance": 30}},
              "000007070179/": {"912555009": {"customerName": "Amir Nasr", "customerType": "Driver", "walletNo": "0912555009", "balance": 70}}
             },
             "giftCards": [
              {"typeName": "iTunes", "typeId": "1", "cardAmountsSDG": [6000, 12000], "cardAmountsUSD": [10, 20], "iconUrl": []},
              {"typeName": "Google Play", "typeId": "2", "cardAmountsSDG": [3000, 6000, 15000], "cardAmountsUSD": [5, 10, 25], "iconUrl": []},
              {"typeName": "PlayStation Network", "typeId": "3", "cardAmountsSDG": [12000], "cardAmountsUSD": [20], "iconUrl": []}
             ],
             "fundRaisingCases": [
              {"caseNo": 7001, "caseTitle": "Kidney surgery for Amna", "caseDescription": "Amna, 9, needs a kidney transplant at Ibn Sina hospital.",
               "image": "https://offers.example/cases/7001.png", "bannerImage": "https://offers.example/cases/7001-banner.png",
               "numberOfDonations": 12, "targetAmount": 250000, "currentAmount": 48000, "expirationDate": "2027-06-30 23:59:59",
               "donationOrganization": {"name": "Sudan Care", "description": "Medical aid for children.", "contactNumber": "0155001122",
                                        "email": "info@sudancare.example", "location": "Khartoum 2", "logoPath": "orgs/sudancare.png"}},
              {"caseNo": 7002, "caseTitle": "School roof in Kassala", "caseDescription": "Rebuilding the roof of Kassala primary school no. 4.",
               "image": "https://offers.example/cases/7002.png", "bannerImage": "https://offers.example/cases/7002-banner.png",
               "numberOfDonations": 3, "targetAmount": 90000, "currentAmount": 7500, "expirationDate": "2027-03-15 12:00:00",
               "donationOrganization": {"name": "Nafeer", "description": "Volunteers rebuilding schools.", "contactNumber": "0155003344",
                                        "email": "team@nafeer.example", "location": "Kassala", "logoPath": "orgs/nafeer.png"}}
             ]
            }
            """;

    private static JSONObject data;

    private Donations() {
    }

    static void install(Backend b) {
        Bills.share(b, "billInquiry", call -> inquiry(b, call), KIC, DOKANI, MISHWAR, LEMON_DRIVER, LEMON_PASSENGER, EBO, FCAR,
                MPLUS, SAAS);
        Bills.share(b, "payment", call -> payment(b, call), KIC, SUBSCRIPTION, SADAGAAT, DOKANI, GENERIC, STAND_FOR_SUDAN,
                SALANCO, GIFT_CARDS, FUND_RAISING, MISHWAR, LEMON_DRIVER, LEMON_PASSENGER, EBO, FCAR, MPLUS, SAAS);
        // The campaign's own host (setting syberapp.campaign_url) answers without a session.
        b.open("GET", "StandForSudan/getStandForSudanStatstics", call -> new JSONObject(data().getJSONObject("standForSudan").toString()));
        b.route("GET", "syberCards/getSummary", call -> new JSONArray(data().getJSONArray("giftCards").toString()));
        b.route("GET", "cases/getCasesList", call -> new JSONObject().put("content", new JSONArray(data().getJSONArray("fundRaisingCases").toString())));
    }

    // ---------------------------------------------------------------- inquiries (free, no PIN)

    private static Object inquiry(Backend b, Backend.Call call) throws JSONException {
        String serviceId = call.need("serviceId");
        JSONObject info = info(call);
        if (serviceId.equals(KIC)) {
            JSONObject subscriber = find("kicSubscribers", info.optString("registrationNo"), "Subscriber");
            double due = kicDue(info);
            JSONObject answer = copy(subscriber).put("subscriptionAmount", money(due)).put("installments", info.optString("noOfMonths"))
                    .put("subscriberBalance", money(subscriber.getDouble("subscriberBalance")));
            return answer(call, answer);
        }
        if (serviceId.equals(DOKANI)) {
            JSONObject order = unpaidOrder(info.optString("orderNumber"));
            return answer(call, new JSONObject().put("orderNumber", info.getString("orderNumber"))
                    .put("orderTotal", money(order.getDouble("orderTotal"))).put("customerName", order.getString("customerName")));
        }
        JSONObject member = member(call);
        JSONObject answer = answer(call, copy(member).put("balance", money(member.getDouble("balance"))));
        // Mishwar's inquiry reply also carries a zero errorCode and an empty errorDescription.
        return serviceId.equals(MISHWAR) ? answer.put("errorCode", 0).put("errorDescription", "") : answer;
    }

    // ---------------------------------------------------------------- payments

    private static Object payment(Backend b, Backend.Call call) throws JSONException {
        String serviceId = call.need("serviceId");
        JSONObject info = info(call);
        double amount = amount(call);
        switch (serviceId) {
            case KIC: {
                JSONObject subscriber = find("kicSubscribers", info.optString("registrationNo"), "Subscriber");
                if (subscriber.getInt("subscriptionStatus") > 1) {
                    throw new Backend.Fail(400, "324", "This subscription cannot be renewed", "لا يمكن تجديد هذا الاشتراك");
                }
                exact(amount, kicDue(info));
                JSONObject result = Payments.pay(b, call, serviceId, amount);
                LocalDate end = LocalDate.parse(subscriber.getString("subscriptionEndDate"));
                end = end.isBefore(LocalDate.now()) ? LocalDate.now() : end;
                subscriber.put("subscriptionEndDate", end.plusMonths(info.getInt("noOfMonths")).toString()).put("subscriptionStatus", 0);
                receipt(result).put("subscriptionAmount", money(amount)).put("subscriptionEndDate", subscriber.getString("subscriptionEndDate"));
                return result;
            }
            case DOKANI: {
                JSONObject order = unpaidOrder(info.optString("orderNumber"));
                exact(amount, order.getDouble("orderTotal"));
                JSONObject result = Payments.pay(b, call, serviceId, amount);
                order.put("paid", true);
                receipt(result);
                return result;
            }
            case SUBSCRIPTION:
                if (info.optString("name").trim().isEmpty()) {
                    throw new Backend.Fail(400, "100", "Missing field: name", "حقل مفقود: name");
                }
                break;
            case SADAGAAT:
                sadagaatProject(info.optString("CId"), info.optString("PId"));
                break;
            case SALANCO:
                call.need("customerRef");
                break;
            case GIFT_CARDS: {
                JSONObject type = giftCard(info.optString("typeId"));
                JSONArray sdg = type.getJSONArray("cardAmountsSDG"), usd = type.getJSONArray("cardAmountsUSD");
                for (int i = 0; i < sdg.length(); i++) {
                    if (Math.abs(sdg.getDouble(i) - amount) < 0.005 && Math.abs(usd.getDouble(i) - info.optDouble("cardAmountUSD", -1)) < 0.005) {
                        JSONObject result = Payments.pay(b, call, serviceId, amount);
                        String receiptId = result.getJSONObject("responseData").getString("receiptId");
                        receipt(result).put("token", code(type.getString("typeId") + "/" + receiptId)).put("cardType", type.getString("typeName"));
                        return result;
                    }
                }
                throw new Backend.Fail(400, "323", "No such card amount: " + money(amount), "قيمة البطاقة غير متوفرة: " + money(amount));
            }
            case FUND_RAISING: {
                JSONObject fundCase = fundCase(info.optString("caseId"));
                JSONObject result = Payments.pay(b, call, serviceId, amount);
                fundCase.put("currentAmount", fundCase.getInt("currentAmount") + (int) Math.round(amount))
                        .put("numberOfDonations", fundCase.getInt("numberOfDonations") + 1);
                receipt(result);
                return result;
            }
            default:
                if (!serviceId.equals(GENERIC) && !serviceId.equals(STAND_FOR_SUDAN)) {
                    return taxiPayment(b, call, amount);
                }
        }
        // A donation without a reference of its own is the customer's: the switch answers with the user's phone.
        if (call.body.optString("customerRef").isEmpty()) {
            call.body.put("customerRef", "0" + Backend.phoneKey(call.user.phone));
        }
        JSONObject result = Payments.pay(b, call, serviceId, amount);
        if (serviceId.equals(STAND_FOR_SUDAN)) {
            JSONObject totals = data().getJSONObject("standForSudan");
            totals.put("totalAmount", totals.getLong("totalAmount") + Math.round(amount))
                    .put("numberOfTransaction", totals.getInt("numberOfTransaction") + 1);
        }
        receipt(result);
        return result;
    }

    /** A top-up of a taxi member's account (driver or passenger), answered with its new balance. */
    private static JSONObject taxiPayment(Backend b, Backend.Call call, double amount) throws JSONException {
        JSONObject member = member(call);
        JSONObject result = Payments.pay(b, call, call.need("serviceId"), amount);
        member.put("balance", member.getDouble("balance") + amount);
        receipt(result).put("newBalance", money(member.getDouble("balance")));
        return result;
    }

    // ---------------------------------------------------------------- partners' records

    private static synchronized JSONObject data() throws JSONException {
        if (data == null) {
            data = new JSONObject(SEED);
        }
        return data;
    }

    private static JSONObject find(String list, String key, String what) throws JSONException {
        JSONObject found = data().getJSONObject(list).optJSONObject(key.trim());
        if (found == null) {
            throw new Backend.Fail(404, "321", what + " not found: " + key, "غير موجود: " + key);
        }
        return found;
    }

    private static double kicDue(JSONObject info) throws JSONException {
        double price = data().getJSONObject("kicPackages").optDouble(info.optString("packageNo"), -1);
        int months = info.optInt("noOfMonths", 0);
        if (price < 0 || months < 1 || months > 12) {
            throw new Backend.Fail(400, "325", "Unknown package or number of months", "الباقة أو عدد الشهور غير صحيح");
        }
        return price * months;
    }

    private static JSONObject unpaidOrder(String orderNumber) throws JSONException {
        JSONObject order = find("dokaniOrders", orderNumber, "Order");
        if (order.getBoolean("paid")) {
            throw new Backend.Fail(400, "322", "This order is already paid", "هذا الطلب مدفوع مسبقا");
        }
        return order;
    }

    /** The taxi member that the request's customerRef (and paymentInfo type) names. */
    private static JSONObject member(Backend.Call call) throws JSONException {
        String serviceId = call.need("serviceId");
        String ref = call.need("customerRef");
        JSONObject members = data().getJSONObject("taxi").optJSONObject(serviceId + "/" + info(call).optString("type").toLowerCase(Locale.ROOT));
        JSONObject member = members == null ? null : members.optJSONObject(serviceId.equals(MISHWAR) ? ref : Backend.phoneKey(ref));
        if (member == null) {
            throw new Backend.Fail(404, "321", "Account not found: " + ref, "الحساب غير موجود: " + ref);
        }
        return member;
    }

    /** Checks the category and project against the switch's copy of the Sadagaat project list. */
    private static void sadagaatProject(String categoryId, String projectId) {
        try {
            JSONArray sectors = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/Sadagaat.json")),
                    StandardCharsets.UTF_8)).getJSONArray("content");
            for (int i = 0; i < sectors.length(); i++) {
                JSONObject sector = sectors.getJSONObject(i);
                JSONArray projects = sector.getJSONArray("projectslist");
                for (int j = 0; j < projects.length() && sector.getString("sectorId").equals(categoryId); j++) {
                    if (projects.getJSONObject(j).getString("projectId").equals(projectId)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[backend] no Sadagaat projects: " + e);
        }
        throw new Backend.Fail(404, "321", "Project not found: " + categoryId + "/" + projectId, "المشروع غير موجود");
    }

    private static JSONObject giftCard(String typeId) throws JSONException {
        JSONArray types = data().getJSONArray("giftCards");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("typeId").equals(typeId)) {
                return types.getJSONObject(i);
            }
        }
        throw new Backend.Fail(404, "321", "Card type not found: " + typeId, "نوع البطاقة غير موجود: " + typeId);
    }

    private static JSONObject fundCase(String caseNo) throws JSONException {
        JSONArray cases = data().getJSONArray("fundRaisingCases");
        for (int i = 0; i < cases.length(); i++) {
            JSONObject c = cases.getJSONObject(i);
            if (String.valueOf(c.getInt("caseNo")).equals(caseNo)) {
                LocalDateTime end = LocalDateTime.parse(c.getString("expirationDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                if (end.isBefore(LocalDateTime.now())) {
                    throw new Backend.Fail(400, "324", "This case is closed", "هذه الحالة مغلقة");
                }
                return c;
            }
        }
        throw new Backend.Fail(404, "321", "Case not found: " + caseNo, "الحالة غير موجودة: " + caseNo);
    }

    // ---------------------------------------------------------------- answers

    /** Adds ReceiptNo (the receipt id under the name several screens read) to the answer's responseData. */
    private static JSONObject receipt(JSONObject result) throws JSONException {
        JSONObject data = result.getJSONObject("responseData");
        return data.put("ReceiptNo", data.getString("receiptId"));
    }

    private static JSONObject answer(Backend.Call call, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject(call.body.toString());
        for (String field : new String[]{"iPIN", "secret", "lat", "lng"}) {
            result.remove(field);
        }
        return result.put("tranTimestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
                .put("responseStatus", "SUCCESSFUL").put("responseCode", 0).put("responseMessage", "Approval")
                .put("responseData", data);
    }

    private static JSONObject info(Backend.Call call) {
        JSONObject info = call.body.optJSONObject("paymentInfo");
        return info == null ? new JSONObject() : info;
    }

    private static double amount(Backend.Call call) {
        try {
            double amount = Double.parseDouble(call.need("amount"));
            if (amount > 0) {
                return amount;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Backend.Fail(400, "304", "Invalid amount", "المبلغ غير صحيح");
    }

    private static void exact(double amount, double due) {
        if (Math.abs(amount - due) > 0.005) {
            throw new Backend.Fail(400, "323", "The amount must be " + money(due), "المبلغ يجب أن يكون " + money(due));
        }
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** A 16-digit gift card code made from the card type and the receipt. */
    private static String code(String seed) {
        long value = Math.floorMod(seed.hashCode() * 6_364_136_223_846_793_005L + 1_442_695_040_888_963_407L, 10_000_000_000_000_000L);
        return String.format(Locale.US, "%016d", value);
    }

    private static String money(double value) {
        return Payments.money(value);
    }
}
