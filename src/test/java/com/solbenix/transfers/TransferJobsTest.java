/*
 * Drives transfers between cards, transfer requests, PSB transfer claims, vouchers, QR payments,
 * offers and the ATM map through the app's own screens, against one backend shared by the class.
 * Tests move between screens by tapping the home grid and list rows, type into views by id and pay
 * on the Pay screen with a PIN. They check each outcome twice: on screen, through text gathered
 * from the view tree, and in the backend, by reading card balances straight from Payments. Where a
 * listener or a map's markers can't be reached by a click, private fields are read through
 * reflection to call or inspect them. The payer balances asserted start from 10000, and each card
 * transfer, request payment or voucher costs the payer a fee of 2.
 */
package com.solbenix.transfers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbenix.AppDriver;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.createProfile.UpdateProAddCard;
import com.solbenix.activities.map.Locations;
import com.solbenix.activities.payResult.PayResultActivity;
import com.solbenix.activities.qclick.OfferMap;
import com.solbenix.activities.qclick.Offers;
import com.solbenix.activities.qclick.QClickReader;
import com.solbenix.activities.qclick.QclickSyberPay;
import com.solbenix.activities.qclick.Qr;
import com.solbenix.activities.qclick.SyberPayResponse;
import com.solbenix.activities.transfer.CardRequestFragments.InitiatedRequestFragment;
import com.solbenix.activities.transfer.CardRequestFragments.ReceivedRequestFragment;
import com.solbenix.activities.transfer.PSBTransferRequest;
import com.solbenix.syberapp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.Backend;
import stubs.backend.Payments;
import stubs.backend.Transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers, requests, PSB claims, vouchers, QR payments, offers and the ATM map, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    @BeforeClass
    public static void backend() {
        // Once before any test, so all tests here share one backend and its card balances.
        AppDriver.startBackend();
    }

    @Test
    public void cardToCardTransferShowsTheRecipientAndMovesBothBalances() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340201", "secret123", "Card Sender", "1234");
        transferMenu(d, 0);
        // The recipient's balance is read before the transfer, so the check below needs only the
        // change of 150, whatever the card held before.
        double to = balance("6391750100000001");
        d.type(R.id.txt_toPan, "6391750100000001");
        d.type(R.id.txt_cardTr_amount, "150");
        d.type(R.id.payment_method, "6391755500000201");
        d.type(R.id.edit_card_expDate, "11/29");
        d.click(R.id.continueTransfer_button);
        assertTrue(d.current instanceof Pay);
        // Pay already names the recipient card's holder before any PIN is entered.
        assertTrue(text(d), text(d).contains("Test Holder One"));
        payWith(d, "1234");
        assertTrue(text(d), d.current instanceof PayResultActivity && text(d).contains("Test Holder One"));
        // The sender pays 150 plus a fee of 2: 10000 − 150 − 2 = 9848.
        assertEquals(10000 - 150 - 2, balance("6391755500000201"), 0.001);
        assertEquals(to + 150, balance("6391750100000001"), 0.001);
    }

    @Test
    public void transferRequestsAreSentPagedCanceledPaidAndDeclined() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340212", "secret123", "Payer Bee", "1234");
        // Payer Bee is registered and logged out first, so the requests below go to a registered
        // user.
        logout(d);
        d.register("0912340211", "secret123", "Asker Aye", "1234");
        transferMenu(d, 1);
        d.type(R.id.payment_method, "6391755500000211");
        // Eleven requests to one phone, one more than the ten rows the sent list first shows,
        // which the paging checks rely on; only the 75 request has a note.
        for (String amount : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "30", "75"}) {
            d.type(R.id.txt_toPhone, "0912340212");
            d.type(R.id.txt_cardTr_amount, amount);
            d.type(R.id.txt_note, amount.equals("75") ? "lunch" : "");
            d.click(R.id.continueTransferRequest_button);
        }
        // Pager page 2 holds the requests this user sent.
        InitiatedRequestFragment sent = page(d, 2, InitiatedRequestFragment.class);
        assertEquals(10, sent.listView.getCount());
        // Jumping to row 9 and calling the scroll listener as if the bottom were reached loads the
        // next page, taking the count from 10 to 11.
        sent.listView.setSelection(9);
        d.idleFor(100);
        scrolled(sent.listView);
        d.settle();
        assertEquals(11, sent.listView.getCount());
        tap(d, sent.listView, 2);
        // Confirms cancelling row 2 in its popup; the list then shows 10 rows again, with row 2
        // marked Canceled By Initiator.
        sent.POPUP_WINDOW_SCORE.getContentView().findViewById(R.id.yes_request).performClick();
        d.settle();
        assertEquals(10, sent.listView.getCount());
        assertEquals("Canceled By Initiator", sent.statusesList.get(2));
        // A pull-to-refresh keeps 10 rows and must turn the refreshing indicator off when done.
        refresh(d, sent.mySwipeRefreshLayout);
        assertEquals(10, sent.listView.getCount());
        assertFalse(sent.mySwipeRefreshLayout.isRefreshing());

        logout(d);
        d.login("0912340212", "secret123", "1234");
        transferMenu(d, 1);
        // Pager page 1 holds the requests received; row 0 comes from Asker Aye.
        ReceivedRequestFragment received = page(d, 1, ReceivedRequestFragment.class);
        assertEquals("Asker Aye", received.userNamesList.get(0));
        tap(d, received.listView, 0);
        View popup = received.DIALOG_REQUEST.getContentView();
        ((TextView) popup.findViewById(R.id.payment_method)).setText("6391755500000212");
        ((TextView) popup.findViewById(R.id.edit_card_expDate)).setText("10/29");
        popup.findViewById(R.id.continue_request).performClick();
        d.settle();
        payWith(d, "1234");
        assertTrue(d.current instanceof PayResultActivity);
        // Row 0 is the request for 75: the asker's card rises to 10075 and the payer's falls by 75
        // plus the fee of 2.
        assertEquals(10075, balance("6391755500000211"), 0.001);
        assertEquals(10000 - 75 - 2, balance("6391755500000212"), 0.001);

        refresh(d, received.mySwipeRefreshLayout);
        // After a refresh the paid row reads Successful.
        assertEquals("Successful", received.statusesList.get(0));
        tap(d, received.listView, 1);
        // Declining row 1 takes two steps: cancel in the request popup, then yes in the delete
        // dialog.
        received.DIALOG_REQUEST.getContentView().findViewById(R.id.cancel_request).performClick();
        received.DIALOG_DELETE.getContentView().findViewById(R.id.yes_request).performClick();
        d.settle();
        assertEquals("Canceled By Recipient", received.statusesList.get(1));
        // Row 2 is the request the asker cancelled earlier, now seen from the recipient's side.
        assertEquals("Canceled By Initiator", received.statusesList.get(2));
    }

    @Test
    public void psbTransferIsClaimedListedAndCanceled() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340231", "secret123", "Psb User", "1234");
        d.launch(PSBTransferRequest.class);
        d.type(R.id.txt_cardTr_amount, "500");
        d.type(R.id.payment_method, "6391755500000231");
        // The reference number names the incoming PSB transfer being claimed.
        d.type(R.id.txt_reference_no, "880011223344");
        d.click(R.id.continueTransferRequest_button);
        // The received list is found on the current activity after continuing, and holds the one
        // claim, marked Valid.
        com.solbenix.activities.transfer.PSBRequestFragments.ReceivedRequestFragment list = last(d,
                com.solbenix.activities.transfer.PSBRequestFragments.ReceivedRequestFragment.class);
        assertEquals(1, list.listView.getCount());
        assertEquals("Valid", list.statuses[0]);
        tap(d, list.listView, 0);
        // Cancelling takes the same two confirmations as a card request and changes the status to
        // Canceled By Initiator.
        list.dialogRequest.getContentView().findViewById(R.id.cancel_request).performClick();
        list.dialogDelete.getContentView().findViewById(R.id.yes_request).performClick();
        d.settle();
        assertEquals("Canceled By Initiator", list.statuses[0]);
    }

    @Test
    public void voucherShowsItsCode() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340241", "secret123", "Voucher User", "1234");
        transferMenu(d, 2);
        d.type(R.id.txt_voucherNo, "0912340242");
        d.type(R.id.txt_voucher_amount, "200");
        d.type(R.id.payment_method, "6391755500000241");
        d.type(R.id.edit_card_expDate, "08/30");
        d.click(R.id.continueVoucher_button);
        payWith(d, "1234");
        // The voucher code is taken to be any standalone run of exactly eight digits on the result
        // screen.
        Matcher code = Pattern.compile("\\b\\d{8}\\b").matcher(text(d));
        assertTrue(text(d), d.current instanceof PayResultActivity && code.find());
        // 10000 − 200 − 2 = 9798.
        assertEquals(10000 - 200 - 2, balance("6391755500000241"), 0.001);
    }

    @Test
    public void qrCodesAreMadeAndScannedForTransfersMerchantsAndCampaigns() throws Exception {
        AppDriver d = new AppDriver();
        // Declares camera hardware and grants the camera permission before the QR screen opens.
        shadowOf(d.app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(d.app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
        d.register("0912340251", "secret123", "Qr User", "1234");
        // Grid item 6 opens Qr, whose fragments include the QClickReader used below.
        home(d, 6);
        Qr qr = (Qr) d.current;
        d.type(R.id.txt_amount, "40");
        d.type(R.id.payment_method, "6391755500000251");
        d.type(R.id.edit_card_expDate, "07/30");
        d.click(R.id.idBtnGenerateQR);
        // The generated code is read back from the ImageView's bitmap and decoded with ZXing, so
        // the payload scanned below is exactly what the screen drew.
        Bitmap image = ((BitmapDrawable) d.<ImageView>view(R.id.idIVQrcode).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();

        QClickReader reader = fragment(qr, QClickReader.class);
        // The second card pays the 40 encoded in the QR, which lands on the first card: 10000 + 40
        // = 10040.
        scan(d, reader, payload, "6391755500000252", "06/30");
        assertTrue(d.current instanceof PayResultActivity);
        assertEquals(10040, balance("6391755500000251"), 0.001);

        // Reading the same code again and pressing the negative button closes the card dialog
        // without paying.
        reader.onQRCodeRead(payload, new PointF[0]);
        d.idle();
        QClickReader.ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        d.idle();
        scan(d, reader, Transfers.merchantQr("T-1001", 120), "6391755500000252", "06/30");
        assertTrue(text(d), d.current instanceof PayResultActivity && text(d).contains("120.00"));
        // The second card paid 40 plus 2 for the QR transfer and 120 plus 1.2 for the merchant:
        // 10000 − 42 − 121.2 = 9836.8.
        assertEquals(10000 - 40 - 2 - 120 - 1.2, balance("6391755500000252"), 0.001);

        // Campaign codes are JSON: CMP-7 is thanked with its scan count, while CMP-1 gets the
        // not-running message.
        reader.onQRCodeRead("{\"campaignName\":\"Nile Festival\",\"campaignId\":\"CMP-7\",\"platform\":\"android\"}", new PointF[0]);
        d.settle();
        assertEquals("Thank you for joining the Nile Festival (scan 1)", d.dialogText());
        reader.onQRCodeRead("{\"campaignName\":\"Old\",\"campaignId\":\"CMP-1\",\"platform\":\"android\"}", new PointF[0]);
        d.settle();
        assertEquals("This campaign is not running", d.dialogText());
        // JSON with none of the campaign fields is rejected as a wrong QR.
        reader.onQRCodeRead("{\"menu\":\"coffee\"}", new PointF[0]);
        assertEquals(d.app.getString(R.string.QR_wrong_QR), d.dialogText());

        QclickSyberPay web = (QclickSyberPay) d.launch(new Intent(d.app, QclickSyberPay.class).putExtra("paymentUrl", Backend.url() + "QPayment_Page"));
        android.webkit.WebView view = web.findViewById(R.id.webview);
        // Reporting that the page finished on the redirect address is what moves the app on to
        // SyberPayResponse.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://app.test.vendor.example/QPayment_Redirect");
        assertTrue(d.settle() instanceof SyberPayResponse);
        // The response screen shows the status and the amount on two lines.
        assertEquals("SUCCESSFUL\n120.00", d.<TextView>view(R.id.syberPayResponseText).getText().toString());
    }

    @Test
    public void atmMapAndMerchantOffers() throws Exception {
        AppDriver d = new AppDriver();
        // Location permissions, an enabled GPS provider and a last known fix are in place before
        // the map opens.
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(15.6000);
        here.setLongitude(32.5330);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        d.register("0912340261", "secret123", "Map User", "1234");
        assertTrue(d.click(R.id.relative_map_image) instanceof Locations);
        List<Marker> markers = markers(d);
        // Five markers: the first's title is the bank name with its address on a second line, and
        // the fifth sits at latitude 15.6031.
        assertEquals(5, markers.size());
        assertEquals("Bank of Khartoum\nAirport Road", markers.get(0).getTitle());
        assertNotNull(markers.get(1).getIcon());
        assertEquals(15.6031, markers.get(4).getPosition().latitude, 1e-6);

        d.launch(Offers.class);
        d.settle();
        ListView offers = d.view(R.id.offerListView);
        assertEquals(3, offers.getCount());
        // Tapping the third of three offers opens OfferMap, whose first marker is at latitude
        // 15.63.
        tap(d, offers, 2);
        assertTrue(d.current instanceof OfferMap);
        assertEquals(15.63, markers(d).get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void refusedTransfers() throws Exception {
        AppDriver d = new AppDriver();
        d.register("0912340271", "secret123", "Refused User", "1234");
        transferMenu(d, 0);
        d.type(R.id.txt_toPan, "6391755500000271");
        d.type(R.id.txt_cardTr_amount, "10");
        d.type(R.id.payment_method, "6391755500000271");
        d.type(R.id.edit_card_expDate, "11/29");
        d.click(R.id.continueTransfer_button);
        // Sending from a card to the same card is refused with a validation message.
        assertEquals(d.app.getString(R.string.Card_To_From_Validation), d.dialogText());
        d.type(R.id.txt_toPan, "63917");
        d.click(R.id.continueTransfer_button);
        // A PAN that is too short, here 63917, is refused with a message starting with the
        // this_card text, two spaces and the number, and the screen stays on CardTransfer.
        assertTrue(d.dialogText(), d.dialogText().startsWith(d.app.getString(R.string.this_card) + "  63917\n"));
        assertTrue(d.current instanceof com.solbenix.activities.transfer.CardTransfer);

        transferMenu(d, 2);
        d.type(R.id.txt_voucherNo, "0912340272");
        d.type(R.id.txt_voucher_amount, "1500");
        d.type(R.id.payment_method, "6391755500000271");
        d.type(R.id.edit_card_expDate, "11/29");
        d.click(R.id.continueVoucher_button);
        // A voucher of 1500 is refused with the mtn_topup message.
        assertEquals(d.app.getString(R.string.mtn_topup), d.dialogText());

        transferMenu(d, 1);
        d.type(R.id.payment_method, "6391755500000271");
        d.type(R.id.txt_cardTr_amount, "5");
        d.type(R.id.txt_toPhone, "0912340271");
        d.click(R.id.continueTransferRequest_button);
        // A request to one's own phone is refused.
        assertEquals(d.app.getString(R.string.phone_transfer_request_To_From_Validation), d.dialogText());
        d.type(R.id.txt_toPhone, "0999999271");
        d.click(R.id.continueTransferRequest_button);
        // A request to an unregistered phone ends on a result screen with that error.
        assertTrue(text(d), d.current instanceof PayResultActivity && text(d).contains("0999999271 is not a registered user"));

        d.launch(PSBTransferRequest.class);
        d.type(R.id.txt_cardTr_amount, "500");
        d.type(R.id.payment_method, "6391755500000271");
        d.type(R.id.txt_reference_no, "123");
        d.click(R.id.continueTransferRequest_button);
        // An unknown PSB reference likewise ends on a result screen with its error.
        assertTrue(text(d), d.current instanceof PayResultActivity && text(d).contains("No PSB transfer has this reference"));
    }

    // ---------------------------------------------------------------- steps

    private static void home(AppDriver d, int item) {
        // The launch is skipped when Home is already showing.
        if (!(d.current instanceof HomeActivity)) {
            d.launch(HomeActivity.class);
        }
        // Launching Home may land on UpdateProAddCard; skipping it brings up the grid.
        if (d.current instanceof UpdateProAddCard) {
            d.click(R.id.skip);
        }
        GridView grid = d.view(R.id.grid);
        tap(d, grid, item);
    }

    /** Home → Transfers → the row (0 card transfer, 1 requests, 2 voucher). */
    private static void transferMenu(AppDriver d, int row) {
        home(d, 4);
        tap(d, d.view(R.id.groupList), row);
    }

    private static void tap(AppDriver d, AbsListView list, int position) {
        // The row view is built by the adapter for the tap, and the position is passed as both the
        // position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs what the click posted on the main looper before settle is called.
        d.idle();
        d.settle();
    }

    private static void payWith(AppDriver d, String pin) {
        d.type(R.id.txt_card_iPIN, pin);
        d.click(R.id.pay_button);
    }

    private static void logout(AppDriver d) {
        d.launch(HomeActivity.class);
        // Opens the navigation through the toolbar button, then picks the logout item by its text.
        d.clickNavigation(R.id.toolbar_notification);
        d.clickText(d.app.getString(R.string.nav_item_logout));
    }

    /** Hands the scanned text to the reader (the camera's part), pays with the card shown in its dialog. */
    private static void scan(AppDriver d, QClickReader reader, String text, String pan, String expDate) {
        reader.onQRCodeRead(text, new PointF[0]);
        d.idle();
        // The card fields belong to the dialog the read opened, so they are filled only after
        // idle.
        reader.txtCardNumber.setText(pan);
        reader.txtExpDate.setText(expDate);
        QClickReader.ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        d.idle();
        d.settle();
        // Each scan pays with PIN 1234.
        payWith(d, "1234");
    }

    private static <T extends Fragment> T page(AppDriver d, int index, Class<T> type) {
        // Switches the pager tab, then looks up the fragment of the wanted type on the current
        // activity.
        d.<ViewPager>view(R.id.pager).setCurrentItem(index);
        d.idle();
        d.settle();
        return fragment((FragmentActivity) d.current, type);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The last fragment of the type in the manager's list wins; null comes back when none is
        // attached.
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private static <T extends Fragment> T last(AppDriver d, Class<T> type) {
        return fragment((FragmentActivity) d.current, type);
    }

    /** The list's own scroll listener, as a scroll to the bottom calls it. */
    private static void scrolled(AbsListView list) throws Exception {
        // The private field mOnScrollListener is read so the listener can be called directly.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        // totalItemCount is given as the last visible position + 1, so the listener sees the final
        // row as on screen.
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getLastVisiblePosition() + 1);
    }

    /** A pull-to-refresh gesture: the layout's listener, as the gesture calls it. */
    private static void refresh(AppDriver d, SwipeRefreshLayout layout) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // Refreshing is turned on first, as the gesture would do, so finding it off later shows
        // the handler cleared it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        d.settle();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(AppDriver d) throws Exception {
        // Markers are read through the private field map of the fragment and then the private
        // field markers of that map.
        SupportMapFragment fragment = fragment((FragmentActivity) d.current, SupportMapFragment.class);
        Field map = SupportMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map.get(fragment));
    }

    private static double balance(String pan) throws Exception {
        // Reads the card straight from the backend's store, not through the app.
        return Payments.card(Backend.get(), pan, null).getDouble("balance");
    }

    private static String text(AppDriver d) {
        // Starts from the decor view of the current window.
        return text(d.current.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        // Only shown TextViews add their text, each followed by " | ", in depth-first order.
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        // Recurses into every child of a ViewGroup, so a view that is both a TextView and a
        // ViewGroup adds its own text and its children's.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
