/*
 * Stand-in for the billers behind the payments switch (part of the app's server, see Backend):
 * telecom top-up, bill inquiry and bill payment (Zain, MTN, Sudani, Sudani ADSL), electricity
 * (prepaid meters), customs, E15, e-invoice and DAL e-invoice, higher-education fees, PayLater,
 * Petrola, Bashaer, Yalla Na6lob and Canar 3G/4G. The bills are held per reference in
 * backend-seed.json ("bills"); telecom bills are also made for any number of the operator. A
 * payment changes its bill. The PIN check, debit and record are Payments'. Paths billInquiry,
 * payment and mPayment are shared with other jobs: these answer their own service ids only.
 */
package stubs.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Bills {

    private static final String ZAIN = "000007001", MTN = "000007002", SUDANI = "000007003";
    private static final String ELECTRICITY = "000007004001";
    private static final String CUSTOMS_INQUIRY = "000008001002", CUSTOMS = "000008001001";
    private static final String E15_INQUIRY = "000008002002", E15 = "000008002001";
    private static final String EINVOICE = "000000070167", DAL = "000000070168";
    private static final String HE_SUDANESE = "001003000201", HE_ARAB = "001003000401";
    private static final String PAYLATER = "000010020113", PETROLA = "p3tr0l@186", BASHAER = "000010020130";
    private static final String YALLA = "000010020121", CANAR_3G = "000010020127", CANAR_4G = "000010020128";

    private static JSONObject bills;

    private Bills() {
    }

    static void install(Backend b) {
        share(b, "billInquiry", call -> inquiry(b, call), ZAIN + "003", MTN + "003", SUDANI + "003", CUSTOMS_INQUIRY,
                E15_INQUIRY, EINVOICE, DAL, PAYLATER, PETROLA, BASHAER, YALLA, CANAR_3G, CANAR_4G);
        share(b, "payment", call -> payment(b, call), ZAIN + "001", ZAIN + "002", MTN + "001", MTN + "002", SUDANI + "001",
                SUDANI + "002", ELECTRICITY, CUSTOMS, E15, EINVOICE, DAL, HE_SUDANESE, HE_ARAB, PAYLATER, PETROLA, BASHAER,
                YALLA, CANAR_3G, CANAR_4G);
        share(b, "mPayment", call -> payment(b, call), PAYLATER);
    }

    /** Routes POST path: these service ids to handler, the others to the handler routed there before. */
    public static void share(Backend b, String path, Backend.Handler handler, String... serviceIds) {
        Backend.Handler next = b.handler("POST", path);
        List<String> ids = Arrays.asList(serviceIds);
        b.route("POST", path, call -> {
            String serviceId = call.body.optString("serviceId");
            if (ids.contains(serviceId)) {
                return handler.handle(call);
            }
            if (next != null) {
                return next.handle(call);
            }
            throw new Backend.Fail(404, "404", "Unknown service: " + serviceId, "خدمة غير معروفة: " + serviceId);
        });
    }

    // ---------------------------------------------------------------- inquiries

    private static Object inquiry(Backend b, Backend.Call call) throws JSONException {
        String serviceId = call.need("serviceId");
        JSONObject info = info(call);
        switch (serviceId) {
            case ZAIN + "003":
            case MTN + "003":
            case SUDANI + "003": {
                JSONObject bill = telecom(b, serviceId, info.optString("MPHONE"));
                JSONObject data = new JSONObject().put("billAmount", money(bill.getDouble("billAmount")))
                        .put("contractNumber", bill.getString("contractNumber")).put("lastInvoiceDate", bill.getString("lastInvoiceDate"))
                        .put("SubscriberID", "0" + Backend.phoneKey(info.optString("MPHONE")));
                if (serviceId.startsWith(ZAIN)) {
                    data.put("totalAmount", data.getString("billAmount"));
                } else if (serviceId.startsWith(MTN)) {
                    data.put("BillAmount", data.getString("billAmount"));
                }
                return charged(b, call, data);
            }
            case CUSTOMS_INQUIRY: {
                JSONObject bill = bill(b, "customs", info.optString("bankCode") + "/" + info.optString("declarantCode"));
                JSONObject data = copy(bill).put("BankCode", info.getString("bankCode")).put("Declarant", info.getString("declarantCode"));
                return charged(b, call, data.put("Amount", money(bill.getDouble("Amount"))));
            }
            case E15_INQUIRY: {
                JSONObject bill = bill(b, "e15", info.optString("invoiceNumber"));
                return charged(b, call, copy(bill).put("DueAmount", money(bill.getDouble("DueAmount"))));
            }
            case EINVOICE:
            case DAL: {
                JSONObject bill = bill(b, serviceId.equals(DAL) ? "dal" : "einvoice", info.optString("customerBillerRef"));
                Payments.check(b, call);
                return answer(call, copy(bill).put("amount_due", money(bill.getDouble("amount_due"))));
            }
            case BASHAER: {
                JSONObject bill = bill(b, "bashaer", info.optString("entityType") + "/" + info.optString("identifier"));
                JSONObject result = charged(b, call, new JSONObject().put("CustomerName", bill.getString("CustomerName"))
                        .put("BashaerCardStatus", bill.getString("BashaerCardStatus")));
                // An inquiry answer has no amount (the result screen offers to pay only then).
                result = new JSONObject(result.toString());
                result.remove("amount");
                return result;
            }
            case PAYLATER: {
                JSONObject bill = bill(b, "paylater", info.optString("referenceNumber", call.body.optString("customerRef")));
                return answer(call, copy(bill).put("ReferenceNo", info.optString("referenceNumber", call.body.optString("customerRef")))
                        .put("billAmount", money(bill.getDouble("billAmount"))));
            }
            case PETROLA: {
                JSONObject card = bill(b, "petrola", call.need("customerRef"));
                return answer(call, new JSONObject().put("customerName", card.getString("customerName"))
                        .put("cardId", call.need("customerRef")).put("plateNo", card.getString("plateNo"))
                        .put("customerProduct", card.getString("customerProduct")).put("balance", money(card.getDouble("balance")))
                        .put("literNo", money(card.getDouble("balance") / card.getDouble("literPrice"))));
            }
            case YALLA: {
                JSONObject customer = bill(b, "yalla", Backend.phoneKey(call.need("customerRef")));
                return answer(call, copy(customer));
            }
            case CANAR_3G: {
                JSONObject bill = bill(b, "canar3g", call.need("customerRef"));
                // contractNo too: the result's Pay hands it on to the 3G payment's contrNo.
                return answer(call, copy(bill).put("unBilled", money(bill.getDouble("unBilled")))
                        .put("totalAmount", money(bill.getDouble("totalAmount"))).put("contractNo", bill.getString("contrno")));
            }
            default: {
                JSONObject bill = bill(b, "canar4g", call.need("customerRef"));
                return answer(call, copy(bill).put("amount", money(bill.getDouble("amount"))));
            }
        }
    }

    // ---------------------------------------------------------------- payments

    private static Object payment(Backend b, Backend.Call call) throws JSONException {
        String serviceId = call.need("serviceId");
        JSONObject info = info(call);
        double amount = amount(call);
        JSONObject data = new JSONObject();
        JSONObject bill = null;
        switch (serviceId) {
            case ZAIN + "001":
            case MTN + "001":
            case SUDANI + "001":
            case ZAIN + "002":
            case MTN + "002":
            case SUDANI + "002":
                bill = telecom(b, serviceId, info.optString("MPHONE"));
                data.put("SubscriberID", "0" + Backend.phoneKey(info.optString("MPHONE")));
                break;
            case ELECTRICITY:
                bill = bill(b, "meters", call.need("customerRef"));
                break;
            case CUSTOMS:
                bill = bill(b, "customs", info.optString("bankCode") + "/" + info.optString("declarantCode"));
                unpaid(!bill.getString("ProcStatus").equalsIgnoreCase("Paid"));
                exact(amount, bill.getDouble("Amount"));
                break;
            case E15:
                bill = bill(b, "e15", info.optString("invoiceNumber"));
                unpaid(bill.getInt("InvoiceStatus") == 1);
                exact(amount, bill.getDouble("DueAmount"));
                break;
            case EINVOICE:
            case DAL:
                bill = bill(b, serviceId.equals(DAL) ? "dal" : "einvoice", info.optString("customerBillerRef"));
                unpaid(bill.getInt("invoice_status") == 0);
                if (amount < bill.getDouble("minAmount") - 1e-9 || amount > bill.getDouble("amount_due") + 1e-9) {
                    throw new Backend.Fail(400, "312", "The amount must be between " + money(bill.getDouble("minAmount")) + " and "
                            + money(bill.getDouble("amount_due")), "المبلغ يجب أن يكون بين " + money(bill.getDouble("minAmount"))
                            + " و " + money(bill.getDouble("amount_due")));
                }
                break;
            case HE_SUDANESE:
            case HE_ARAB:
                data = student(b, call, serviceId.equals(HE_SUDANESE), amount);
                break;
            case PAYLATER:
                bill = bill(b, "paylater", info.optString("referenceNumber", info.optString("invoiceNumber", call.body.optString("customerRef"))));
                unpaid(bill.getString("PaymentStatus").equalsIgnoreCase("UNPAID"));
                exact(amount, bill.getDouble("billAmount"));
                if (!call.body.has("pan") && !call.body.has("mobileWalletNumber")) {
                    call.body.put("mobileWalletNumber", call.need("identifier"));
                }
                break;
            case PETROLA:
                bill = bill(b, "petrola", call.need("customerRef"));
                break;
            case BASHAER:
                bill = bill(b, "bashaer", info.optString("entityType") + "/" + info.optString("identifier"));
                break;
            case YALLA:
                bill = bill(b, "yalla", Backend.phoneKey(call.need("customerRef")));
                break;
            case CANAR_3G:
                bill = bill(b, "canar3g", call.need("customerRef"));
                if (!bill.getString("contrno").equals(info.optString("contrNo"))) {
                    throw new Backend.Fail(400, "314", "The contract number does not match this subscriber",
                            "رقم العقد لا يطابق هذا المشترك");
                }
                break;
            default:
                bill = bill(b, "canar4g", call.need("customerRef"));
                break;
        }

        JSONObject result = Payments.pay(b, call, serviceId, amount);
        JSONObject out = result.getJSONObject("responseData");
        String receipt = out.getString("receiptId");
        merge(out, data);
        switch (serviceId) {
            case ZAIN + "002":
            case MTN + "002":
            case SUDANI + "002":
                bill.put("billAmount", Math.max(0, bill.getDouble("billAmount") - amount));
                out.put("receiptNo", receipt).put("billAmount", money(bill.getDouble("billAmount")));
                break;
            case ZAIN + "001":
            case MTN + "001":
            case SUDANI + "001":
                bill.put("credit", bill.optDouble("credit", 0) + amount);
                out.put("receiptNo", receipt).put("subNewBalance", money(bill.getDouble("credit")));
                break;
            case ELECTRICITY: {
                double meterFees = Math.round(amount * 2) / 100.0;
                double waterFees = Math.min(10, amount / 10);
                double net = amount - meterFees - waterFees;
                out.put("token", token(call.need("customerRef"), receipt)).put("meterNumber", call.need("customerRef"))
                        .put("customerName", bill.getString("customerName")).put("meterFees", money(meterFees))
                        .put("waterFees", money(waterFees)).put("netAmount", money(net))
                        .put("unitsInKWh", money(net / 0.15));
                break;
            }
            case CUSTOMS:
                bill.put("ProcStatus", "Paid");
                out.put("ReceiptNumber", receipt).put("ReceiptSerial", "CS-" + receipt).put("ReceiptDate", today())
                        .put("BankCode", info.getString("bankCode")).put("DeclarantCode", info.getString("declarantCode"))
                        .put("DeclarantName", bill.getString("DeclarantNAME")).put("Amount", money(amount));
                break;
            case E15:
                bill.put("InvoiceStatus", 2);
                out.put("ReferenceId", bill.getString("ReferenceId")).put("PayerName", bill.getString("PayerName"))
                        .put("UnitName", bill.getString("UnitName")).put("amount", money(amount))
                        .put("ServiceName", bill.getString("ServiceName")).put("TotalAmount", money(bill.getDouble("TotalAmount")));
                break;
            case EINVOICE:
            case DAL:
                bill.put("amount_due", bill.getDouble("amount_due") - amount);
                bill.put("invoice_status", bill.getDouble("amount_due") < 0.005 ? 100 : 0);
                out.put("payer_name", bill.getString("payer_name")).put("PayerName", bill.getString("payer_name"))
                        .put("service_provider", bill.getString("service_provider")).put("invoice_status", bill.getInt("invoice_status"))
                        .put("amount_due", money(bill.getDouble("amount_due")));
                break;
            case HE_SUDANESE:
            case HE_ARAB:
                out.put("receiptNo", receipt);
                break;
            case PAYLATER:
                bill.put("PaymentStatus", "PAID");
                out.put("Massage", "Your booking is paid").put("SentToEmail", "Yes").put("billAmount", money(amount))
                        .put("ServiceType", bill.has("Hotel") ? "Hotel and flight" : "Flight").put("PaymentStatus", "PAID");
                break;
            case PETROLA:
                bill.put("balance", bill.getDouble("balance") + amount);
                break;
            case BASHAER:
                bill.put("balance", bill.getDouble("balance") + amount);
                out.put("CustomerName", bill.getString("CustomerName"));
                break;
            case CANAR_3G:
                bill.put("totalAmount", Math.max(0, bill.getDouble("totalAmount") - amount));
                out.put("receiptNo", receipt);
                break;
            case CANAR_4G:
                bill.put("amount", Math.max(0, bill.getDouble("amount") - amount));
                break;
            default:
                break;
        }
        return result;
    }

    /** Higher-education fees: the form's amount from the fee table (the app's own form lists). */
    private static JSONObject student(Backend b, Backend.Call call, boolean sudanese, double amount) throws JSONException {
        JSONObject info = info(call);
        String form = info.optString("formKind");
        double fee = -1;
        try {
            JSONObject forms = new JSONObject(new String(Files.readAllBytes(Paths.get(sudanese ? "src/main/assets/HigherEducationForm.json"
                    : "src/main/assets/HigherEducationFormArab.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < forms.getJSONArray("content").length(); i++) {
                JSONObject f = forms.getJSONArray("content").getJSONObject(i);
                if (!form.isEmpty() && f.getString("formCode").equals(form)) {
                    fee = Double.parseDouble(f.getString("amount"));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (fee < 0 || info.optString("studentCourseId").isEmpty()) {
            throw new Backend.Fail(404, "310", "Unknown form or course", "استمارة أو مساق غير معروف");
        }
        exact(amount, fee);
        JSONObject data = new JSONObject().put("formNo", form);
        if (sudanese) {
            JSONObject student = bill(b, "students", info.optString("studentSeatNo"));
            return data.put("studentNo", student.getString("studentNo")).put("studentSeatNo", info.getString("studentSeatNo"))
                    .put("arabicName", student.getString("arabicName")).put("englishName", student.getString("englishName"));
        }
        if (info.optString("studentName").trim().isEmpty()) {
            throw new Backend.Fail(400, "100", "Missing field: studentName", "حقل مفقود: studentName");
        }
        return data.put("studentNo", "HA-" + b.newId()).put("englishName", info.getString("studentName"));
    }

    // ---------------------------------------------------------------- bills

    /** The bill held for a reference, or the app's error for an unknown one. */
    private static synchronized JSONObject bill(Backend b, String kind, String reference) throws JSONException {
        JSONObject bill = held(b, kind).optJSONObject(reference.trim());
        if (bill == null) {
            throw new Backend.Fail(404, "310", "No bill was found for " + reference, "لا توجد فاتورة للرقم " + reference);
        }
        return bill;
    }

    /** The bills of a kind, by reference (a copy of the seed's, changed by payments). */
    private static synchronized JSONObject held(Backend b, String kind) throws JSONException {
        if (bills == null) {
            bills = new JSONObject(b.seed().getJSONObject("bills").toString());
        }
        return bills.getJSONObject(kind);
    }

    /** The operator's account of a phone: held in the seed or opened for any number of that operator. */
    private static synchronized JSONObject telecom(Backend b, String serviceId, String phone) throws JSONException {
        String key = Backend.phoneKey(phone);
        String[] operator = serviceId.startsWith(ZAIN) ? new String[]{"9[016]\\d{7}", "Zain", "زين"}
                : serviceId.startsWith(MTN) ? new String[]{"9[29]\\d{7}", "MTN", "إم تي إن"} : new String[]{"1\\d{8}", "Sudani", "سوداني"};
        if (!key.matches(operator[0])) {
            throw new Backend.Fail(400, "313", "This is not a " + operator[1] + " number: " + phone, "هذا ليس رقم " + operator[2] + ": " + phone);
        }
        JSONObject held = held(b, "telecom");
        if (!held.has(key)) {
            held.put(key, new JSONObject().put("billAmount", 100 + Integer.parseInt(key.substring(6)) % 400)
                    .put("contractNumber", operator[1].toUpperCase(Locale.US) + "-" + key).put("lastInvoiceDate", today()));
        }
        return held.getJSONObject(key);
    }

    private static void unpaid(boolean unpaid) {
        if (!unpaid) {
            throw new Backend.Fail(400, "311", "This bill is already paid or closed", "هذه الفاتورة مدفوعة أو مغلقة");
        }
    }

    private static void exact(double amount, double due) {
        if (Math.abs(amount - due) > 0.005) {
            throw new Backend.Fail(400, "312", "The amount must be " + money(due), "المبلغ يجب أن يكون " + money(due));
        }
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

    /** An inquiry that costs the service's fee (Pay shows it): PIN check, fee debit and record. */
    private static JSONObject charged(Backend b, Backend.Call call, JSONObject data) throws JSONException {
        JSONObject result = Payments.pay(b, call, call.need("serviceId"), 0);
        result.getJSONObject("responseData").remove("receiptId");
        result.getJSONObject("responseData").remove("balance");
        merge(result.getJSONObject("responseData"), data);
        return result;
    }

    /** A free inquiry's answer: the request (no PIN, lat, lng) with serviceId, tranTimestamp and responseData. */
    private static JSONObject answer(Backend.Call call, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject(call.body.toString());
        for (String field : new String[]{"iPIN", "secret", "lat", "lng"}) {
            result.remove(field);
        }
        if (!result.has("paymentInfo")) {
            result.put("paymentInfo", new JSONObject());
        }
        return result.put("tranTimestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .put("responseStatus", "SUCCESSFUL").put("responseCode", 0).put("responseMessage", "Approval")
                .put("responseData", data);
    }

    private static JSONObject info(Backend.Call call) {
        JSONObject info = call.body.optJSONObject("paymentInfo");
        return info == null ? new JSONObject() : info;
    }

    private static void merge(JSONObject into, JSONObject data) throws JSONException {
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, data.get(key));
        }
    }

    private static JSONObject copy(JSONObject bill) throws JSONException {
        return new JSONObject(bill.toString());
    }

    /** A 20-digit prepaid token made from the meter and the receipt. */
    private static String token(String meter, String receipt) {
        long high = (meter.hashCode() * 1_000_003L + receipt.hashCode()) * 7_919L;
        long low = (receipt.hashCode() * 2_654_435_761L + meter.hashCode()) * 31L;
        return String.format(Locale.US, "%010d%010d", Math.floorMod(high, 10_000_000_000L), Math.floorMod(low, 10_000_000_000L));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String money(double value) {
        return Payments.money(value);
    }
}
