/*
 * Shows the last saved payment result and offers follow-up actions on it. onCreateView rebuilds an
 * Intent from JSON and text files in the app's files directory, then loadViewsFromBundle turns its
 * vip1, vip2, standrad, outer and error entries into rows in the result layouts. While doing so it
 * builds shareText and remembers token and card values. The buttons act on that shared state:
 * share captures the window or sends shareText, copy puts the tokens on the clipboard, and save
 * and reminder open other screens. The pay button re-opens the class named in the saved result
 * with values taken from the saved JSON response. Check transaction sends a history request
 * through the JSONExchange service, and onReceiveBroadcast reprocesses the reply by reflection
 * before opening PayResultActivity.
 */
package com.solbenix.activities.payResult;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.solbenix.activities.entities.AddCard;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.reminders.AddReminderActivity;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.BeneficiaryCard;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.SessionManager;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the buttons wired in initializeViews and as the LocalMessenger
 * listener that receives the check-transaction reply; its state lives in public fields filled
 * during onCreateView.
 */
public class ResultFragment extends Fragment implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {


    //region Fields
    public static final String RETURN_INTENT = "com.solbenix.app.broadcast.check.transaction";

    /**
     * Names of files read from the app's internal files directory. loadIntentFromFile parses the
     * vip1, vip2, standard, common, outer and error files as JSON objects and reads the json,
     * request, class-name and method-name files as plain text.
     */
    public final String vip1Filename = "vip1Results.txt";
    public final String vip2Filename = "vip2Results.txt";
    public final String standardFilename = "standardResults.txt";
    public final String commonFilename = "commonResults.txt";
    public final String outerFilename = "outerResults.txt";
    public final String errorFilename = "errorResults.txt";
    public final String generalFilename = "generalResults.txt";
    public final String jsonFilename = "jsonResults.txt";
    public final String jsonFilenameRequest = "jsonRequest.txt";
    public final String classNameFile = "className.txt";
    public final String methodNamefile = "methodName.txt";
    public TextView titleView;
    /**
     * Extra token values picked up by addVIP1Element from rows titled EXTRA TOKEN 1 and EXTRA
     * TOKEN 2; copyToken appends each one that is not null after the main token.
     */
    public String copyTokenTxt1, copyTokenTxt2;
    public ViewPager viewPager;

    /**
     * Intent rebuilt from the saved files in onCreateView; showInquiryButton and the pay button
     * read its common bundle, class_name and org_json_response from it.
     */
    public Intent intent;
    public Button pay_button;
    public Button checkTransaction;
    /**
     * Set only when loadViewsFromBundle accepts the data, which is also when the reminder button
     * is shown, so the reminder click can read its JsonRequest string.
     */
    public Bundle requestFromResultBundle;
    public FloatingActionButton savePan;

    public LinearLayout ReminderBtnLayout;

    public LinearLayout vips1Layout;
    public LinearLayout vips2Layout;
    public LinearLayout standardLayout;
    /**
     * Assigned the same layout object as standardLayout in initializeViews, so outer rows and
     * standard rows share one container.
     */
    public LinearLayout outerLayout;
    public LinearLayout errorLayout;
    public LinearLayout fabBtnLayout;
    public TabLayout tabs;


    public FragmentActivity myContext;
    public String originalError;
    public FloatingActionButton share, fabReminder;
    public ImageView paymentStatus;
    public ImageView copy;
    public ImageView copy1;
    public ImageView copy2;
    public String copyTokenTxt;

    /**
     * Filled in onCreateView from the saved request and the saved class and method names;
     * callService sends them to JSONExchange, and onReceiveBroadcast uses className and methodName
     * to reprocess the reply.
     */
    public String serviceId;
    public String className;
    public String methodName;
    /**
     * Holds the most recent vip1 value that is 16 to 19 characters long, whether or not it is
     * already saved; the save button passes it to AddCard.
     */
    public String toPan;
    /**
     * Text used when sharing falls back to plain text; rebuilt from scratch on each
     * loadViewsFromBundle call as rows are added.
     */
    public String shareText;
    public String intentData;
    //endregion

    public ResultFragment() {
    }

    //region Helper Functions

    private void loadViewsFromBundle(Bundle bun) {

        // Reset first so text from an earlier load is not shared again; each add method below
        // appends to it.
        shareText = "";

        // Clears the result containers; outerLayout is the same object as standardLayout, so outer
        // rows are cleared here as well.
        vips1Layout.removeAllViewsInLayout();
        vips2Layout.removeAllViewsInLayout();
        standardLayout.removeAllViewsInLayout();
        errorLayout.removeAllViewsInLayout();
        // A null bundle leaves the layouts empty and shareText blank without showing the
        // no-results message.
        if (bun == null) {
            return;
        }
        Timber.d("Showing Results: %s", HelperFunctions.bundleToString(bun));
        // Data that fails the check shows a single no-results line in the vip1 area and returns
        // before the reminder button is shown or any field is remembered.
        if (!hasValidBundleData(bun)) {
            Timber.d("No Last Results!!!!");
            TextView noData = new TextView(getContext());
            applyVIP1Formatting(noData);
            // Converts 15 dp to pixels for the added line spacing; at a display density of 2.0
            // this gives 30 pixels.
            float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getResources().getDisplayMetrics());
            noData.setLineSpacing(pixel, 1f);
            noData.setText(getString(R.string.no_last_results));
            vips1Layout.addView(noData);
            return;
        }

        // Kept only for valid data so the reminder click, made available on the next line, has a
        // bundle to read from.
        requestFromResultBundle = bun;
        fabReminder.show();
        loadTitleView(requestFromResultBundle);
        // Top-level keys other than the five cases, such as common, class_name or the flattened
        // error fields, pass through the switch without effect; common is read by loadTitleView
        // instead.
        for (String key : bun.keySet()) {
            Timber.d("Loading view from key: %s", key);
            switch (key) {
                case "vip1":
                    // The unmasked value is checked as a card number before addVIP1Element masks
                    // it for display.
                    for (String in : bun.getBundle(key).keySet()) {
                        checkPanIfExist(bun.getBundle(key).getString(in));
                        addVIP1Element(in, bun.getBundle(key).getString(in), 0);
                    }
                    break;
                case "vip2":
                    for (String in : bun.getBundle(key).keySet()) {
                        addVIP2Element(in, bun.getBundle(key).getString(in), 0);
                    }
                    break;
                // The key is spelled standrad to match the extra written by loadIntentFromFile and
                // the check in hasValidBundleData.
                case "standrad":
                    for (String in : bun.getBundle(key).keySet()) {
                        addStandardElement(in, bun.getBundle(key).getString(in), 0);
                    }
                    break;
                case "outer":
                    // Inserting at index i puts the outer rows at the top of the shared standard
                    // layout, in the order they are read, ahead of any standard rows already
                    // added.
                    int i = 0;
                    for (String in : bun.getBundle(key).keySet()) {
                        TextView singleElement = new TextView(getContext());
                        createSingleResultsView(singleElement, in, bun.getBundle(key).getString(in));
                        applyStandardFormatting(singleElement);
                        // A plain TextView with standard formatting is used here instead of the
                        // inflated key, dots and value row.
                        outerLayout.addView(singleElement, i);
                        i++;
                    }
                    break;
                case "error":
                    String errorMessage;
                    // Language 0 uses error_message_en and every other value uses
                    // error_message_ar; both are top-level keys because loadIntentFromFile
                    // flattens the error bundle into the extras.
                    if (SuperApplication.get().getLanguage() == 0) {
                        errorMessage = bun.getString("error_message_en");
                    } else
                        errorMessage = bun.getString("error_message_ar");
                    // Code 993 (no clear answer) also offers to check the transaction; a missing
                    // error_code throws NullPointerException here.
                    if (bun.getString("error_code").equals("993")) {
                        // This branch also reveals the check transaction button, whose click leads
                        // to callService.
                        checkTransaction.setVisibility(View.VISIBLE);
                        // Assigns rather than appends, so rows added to shareText before this key
                        // are dropped from the shared text; a message Timeout with code 993 gives
                        // Timeout (993).
                        shareText = errorMessage.concat(" (".concat(bun.getString("error_code")).concat(")"));

                        TextView txtErrorMessage = new TextView(getContext());
                        txtErrorMessage.setText(errorMessage);
                        errorLayout.addView(txtErrorMessage);
                        TextView txtErrorCode = new TextView(getContext());
                        txtErrorCode.setText(
                                getString(R.string.common_error_code)
                                        .concat(" : ")
                                        .concat(bun.getString("error_code")));
                        errorLayout.addView(txtErrorCode);
                        applyErrorFormatting(txtErrorMessage, txtErrorCode);
                        paymentStatus.setImageResource(R.drawable.umer_faild);
                        // continue moves on to the next key just as break would, because the
                        // switch is the last statement in the loop.
                        continue;
                    } else {
                        // Same replacement of shareText as the 993 branch; the two branches differ
                        // only in showing the check transaction button.
                        shareText = errorMessage.concat(" (".concat(bun.getString("error_code")).concat(")"));

                        TextView txtErrorMessage = new TextView(getContext());
                        txtErrorMessage.setText(errorMessage);
                        errorLayout.addView(txtErrorMessage);
                        TextView txtErrorCode = new TextView(getContext());
                        txtErrorCode.setText(
                                getString(R.string.common_error_code)
                                        .concat(" : ")
                                        .concat(bun.getString("error_code")));
                        errorLayout.addView(txtErrorCode);
                        applyErrorFormatting(txtErrorMessage, txtErrorCode);
                        paymentStatus.setImageResource(R.drawable.umer_faild);
                        continue;
                    }
            }
        }
        // Reads the field intent rather than bun, so the decision rests on the saved common bundle
        // and the original response; a true result wires the pay button and shows it.
        if (showInquiryButton(intent)) {
            pay_button.setOnClickListener(this);
            pay_button.setVisibility(View.VISIBLE);
        }

    }


    /**
     * @param bundle Bundle
     * @return Check if a bundle is valid or not.
     */
    private boolean hasValidBundleData(Bundle bundle) {
        // Needs all four of vip1, vip2, common and standrad present and non-empty, or an error
        // entry whose text is true; values come from files as strings, so a JSON true arrives as
        // "true".
        try {
            if (bundle.containsKey("vip1")
                    && !bundle.getBundle("vip1").isEmpty()
                    && bundle.containsKey("vip2")
                    && !bundle.getBundle("vip2").isEmpty()
                    && bundle.containsKey("common")
                    && !bundle.getBundle("common").isEmpty()
                    && bundle.containsKey("standrad")
                    && !bundle.getBundle("standrad").isEmpty()) {
                //All Levels passed so it is valid.
                return true;
            } else if (bundle.containsKey("error")
                    && String.valueOf(bundle.get("error")).equals("true")) {
                //an error result is also shown.
                return true;
            }
            return false;

        } catch (NullPointerException npe) {
            // A key holding something other than a Bundle makes getBundle return null, and the
            // resulting NullPointerException is reported here as invalid data.
            Timber.e(npe, npe.getMessage());
            return false;
        }
    }

    /**
     * Used for outer rows; each becomes one TextView reading title : value, with 10-pixel top and
     * bottom margins, and the same line goes into shareText.
     */
    private void createSingleResultsView(TextView tv, String title, String value) {
        tv.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 0.2f;
        layoutParams.setMargins(0, 10, 0, 10);
        tv.setLayoutParams(layoutParams);
        tv.setText(title.concat(" : ").concat(value));
        shareText += title + " : " + value + "\n";
    }

    private void addStandardElement(String title, String value, int margin) {
        View element = getLayoutInflater().inflate(R.layout.view_results_element, null);
        // Card-number titles are compared against the localized strings, so the title must match
        // the current language's text exactly to be masked with maskPan.
        if (title.equals(getResources().getString(R.string.cardNumber))
                || title.equals(getResources().getString(R.string.Pay_ToPan))
                || title.equals(getResources().getString(R.string.Pay_FromPan))
                || title.equals(getResources().getString(R.string.Pan))) {
            value = HelperFunctions.maskPan(value);
        }
        SessionManager sessionManager = new SessionManager(getContext());

        // The displayed fee includes the fixed fee from SessionManager; a value of 5 with a fixed
        // fee of 1.5 shows 6.5, and a non-numeric value throws NumberFormatException from
        // Float.valueOf.
        if (title.equals(getString(R.string.Pay_serviceFees))) {
            float fixedFees = sessionManager.getFixedFee();
            float finalValue = Float.valueOf(value) + fixedFees;
            value = String.valueOf(finalValue);
        }

        // The inflated row supplies three TextViews (key, dots and value), and all three get the
        // same formatting.
        TextView resultTitle = (TextView) element.findViewById(R.id.key);
        TextView resultValue = (TextView) element.findViewById(R.id.value);
        TextView dots = (TextView) element.findViewById(R.id.dots);

        resultTitle.setText(title);
        resultTitle.setAllCaps(true);
        resultValue.setText(value);
        applyStandardFormatting(resultTitle);
        applyStandardFormatting(dots);
        applyStandardFormatting(resultValue);

        // The row is shown and shared with the masked and fee-adjusted value, not the raw one.
        standardLayout.addView(element);
        shareText += title + " : " + value + "\n";
    }

    /**
     * Shows each vip1 entry as two separate TextViews, the title aligned to the start and the
     * value to the end, and records token values for copyToken.
     */
    private void addVIP1Element(String title, String value, int margin) {
        // Wallet numbers go through maskNumber and card numbers through maskPan, so shareText also
        // carries the masked forms.
        if (title.equals(getResources().getString(R.string.walletNumber))) {
            value = HelperFunctions.maskNumber(value);
        }
        if (title.equals(getResources().getString(R.string.cardNumber))
                || title.equals(getResources().getString(R.string.Pay_ToPan))
                || title.equals(getResources().getString(R.string.Pay_FromPan))
                || title.equals(getResources().getString(R.string.Pan))) {
            value = HelperFunctions.maskPan(value);
        }
        // The checks are chained, so a token row sets only its own token, in either language.
        if (title.toLowerCase().equals(("TOKEN").toLowerCase()) || title.equals("\u0627\u0644\u0631\u0645\u0632")) {
            // The copy button appears once a main token row is seen, which is also when
            // copyTokenTxt becomes non-null for copyToken.
            copy.setVisibility(View.VISIBLE);
            copyTokenTxt = value;

        } else if (title.toLowerCase().equals(("EXTRA TOKEN 2").toLowerCase()) || title.equals(getString(R.string.extra_token_2))) {
            copyTokenTxt2 = value;
        } else if (title.toLowerCase().equals(("EXTRA TOKEN 1").toLowerCase()) || title.equals(getString(R.string.extra_token_1))) {
            copyTokenTxt1 = value;
        }

        SessionManager sessionManager = new SessionManager(getContext());

        // Same fixed-fee addition as the standard rows, applied after masking and token capture,
        // so a token row never gets a fee added.
        if (title.equals(getString(R.string.Pay_serviceFees))) {
            float fixedFees = sessionManager.getFixedFee();
            float finalValue = Float.valueOf(value) + fixedFees;
            value = String.valueOf(finalValue);
        }
        TextView titleTV = createVIP1TextView(title);
        titleTV.setGravity(Gravity.START);
        titleTV.setAllCaps(true);
        vips1Layout.addView(titleTV);
        TextView valueTV = createVIP1TextView(value);
        valueTV.setGravity(Gravity.END);
        vips1Layout.addView(valueTV);
        // Language 0 appends a plain title : value line. Language 1 wraps the line in U+202B
        // right-to-left embedding and U+202C pop directional formatting so it reads correctly in
        // right-to-left text. Any other language value adds nothing to shareText.
        SuperApplication application = SuperApplication.get();
        if (application.getLanguage() == 0) {
            shareText += title + " : " + value + "\n";
        } else if (application.getLanguage() == 1) {
            shareText += title + "\u202B" + " : " + value + "\u202C\n";
        }
    }

    /**
     * Same row layout as addStandardElement but placed in the vip2 area with the 14 sp vip2
     * formatting; wallet and card numbers are masked as in addVIP1Element.
     */
    private void addVIP2Element(String title, String value, int margin) {
        View element = getLayoutInflater().inflate(R.layout.view_results_element, null);
        if (title.equals(getResources().getString(R.string.walletNumber))) {
            value = HelperFunctions.maskNumber(value);
        }
        if (title.equals(getResources().getString(R.string.cardNumber))
                || title.equals(getResources().getString(R.string.Pay_ToPan))
                || title.equals(getResources().getString(R.string.Pay_FromPan))
                || title.equals(getResources().getString(R.string.Pan))) {
            value = HelperFunctions.maskPan(value);
        }
        SessionManager sessionManager = new SessionManager(getContext());

        if (title.equals(getString(R.string.Pay_serviceFees))) {
            float fixedFees = sessionManager.getFixedFee();
            float finalValue = Float.valueOf(value) + fixedFees;
            value = String.valueOf(finalValue);
        }

        TextView resultTitle = (TextView) element.findViewById(R.id.key);
        TextView resultValue = (TextView) element.findViewById(R.id.value);
        TextView dots = (TextView) element.findViewById(R.id.dots);

        resultTitle.setText(title);
        resultTitle.setAllCaps(true);
        resultValue.setText(value);
        applyVIP2Formatting(resultTitle);
        applyVIP2Formatting(dots);
        applyVIP2Formatting(resultValue);

        vips2Layout.addView(element);
        shareText += title + " : " + value + "\n";

    }

    /**
     * Both views share one MATCH_PARENT layout parameters object and the same 30 sp, bold, centred
     * error colour, so the message and the code look alike.
     */
    private void applyErrorFormatting(TextView tv1, TextView tv2) {
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 0.2f;
        tv1.setLayoutParams(layoutParams);
        tv2.setLayoutParams(layoutParams);

        tv1.setLinkTextColor(getResources().getColor(R.color.results_error_text));
        tv1.setTextColor(getResources().getColor(R.color.results_error_text));
        tv1.setPadding(20, 10, 20, 10);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setGravity(Gravity.CENTER);

        tv2.setLinkTextColor(getResources().getColor(R.color.results_error_text));
        tv2.setTextColor(getResources().getColor(R.color.results_error_text));
        tv2.setPadding(20, 10, 20, 10);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv2.setTypeface(null, Typeface.BOLD);
        tv2.setGravity(Gravity.CENTER);
    }

    /**
     * 12 sp white text for standard and outer rows; vip2 uses the same padding at 14 sp, and vip1
     * uses 18 sp with horizontal padding only.
     */
    private void applyStandardFormatting(TextView result) {
        result.setLinkTextColor(Color.WHITE);
        result.setTextColor(Color.WHITE);
        result.setPadding(5, 10, 5, 5);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    private void applyVIP1Formatting(TextView head) {
        head.setLinkTextColor(Color.WHITE);
        head.setTextColor(Color.WHITE);
        head.setPadding(20, 0, 20, 0);
        head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    private void applyVIP2Formatting(TextView result) {
        result.setLinkTextColor(Color.WHITE);
        result.setTextColor(Color.WHITE);
        result.setPadding(5, 10, 5, 5);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

    }

    private TextView createVIP1TextView(String toShow) {
        TextView tv = new TextView(getContext());
        tv.setVisibility(View.VISIBLE);
        applyVIP1Formatting(tv);
        tv.setText(toShow);
        return tv;
    }

    /**
     * Rounds half-up on the decimal text of the double, so round(2.675, 2) gives 2.68 because
     * BigDecimal.valueOf starts from "2.675" rather than the binary value; negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    //Loading Methods


    private void loadTitleView(Bundle bun) {
        // The title shows the service name mapped from common's serviceId and is hidden when the
        // common bundle or its serviceId is missing.
        if (bun.containsKey("common")) {
            Bundle commonBundle = bun.getBundle("common");

            if (commonBundle != null && commonBundle.containsKey("serviceId")) {
                titleView.setText(HelperFunctions.getServiceNamefromId(getContext(), commonBundle.getString("serviceId")));

            } else {
                titleView.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
    //endregion


    //region Button Methods
    public void callService() {
        // The listener is registered before the service starts so that the reply broadcast on
        // RETURN_INTENT reaches onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getActivity().getApplicationContext(), RETURN_INTENT, this);
        Intent mainIntent = new Intent(getContext(), JSONExchange.class);
        // Requests a single transaction, page 1, filtered by the service id of the saved request.
        mainIntent.putExtra("json_request", getTransactionHistoryPartialJSONRequest("", serviceId));
        // The class and method names travel with the request, while onReceiveBroadcast uses the
        // fragment's own copies of them to process the reply.
        mainIntent.putExtra("class_name", className);
        mainIntent.putExtra("method_name", methodName);
        mainIntent.putExtra("url", API_URL.TRANSACTIONHISTORY);
        mainIntent.putExtra("return_intent", RETURN_INTENT);
        // The call returns at once; the screen changes only when the reply broadcast arrives.
        getActivity().startService(mainIntent);
    }

    private void checkPanIfExist(String pan) {
        // Only values of 16 to 19 characters are treated as card numbers, so any vip1 value of
        // that length is checked, whatever its title.
        if (pan != null && pan.length() > 15 && pan.length() < 20) {
            Boolean isCardSaved = false;
            DBConnection db = new DBConnection(getActivity());
            db.open();
            // Compares against each saved beneficiary card's PAN with exact string equality; a
            // null list counts as no saved cards.
            List<BeneficiaryCard> cards = db.getUserData().getBeneficiaryCards();
            if (cards != null) {
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getPAN().equals(pan))
                        isCardSaved = true;
                }
            }
            // toPan is updated even for a card that is already saved, but the save button is shown
            // only when no saved card matches.
            toPan = pan;
            if (!isCardSaved)
                savePan.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case opens another screen, shares, copies, or
        // starts the history lookup.
        switch (v.getId()) {

            case R.id.fabReminder:
                Intent intentReminder = new Intent(getContext(), AddReminderActivity.class);
                // Reachable only after valid data, since the reminder button stays hidden until
                // then; the saved request JSON is passed on as resultBundle.
                intentReminder.putExtra("resultBundle", requestFromResultBundle.getString("JsonRequest"));
                startActivity(intentReminder);
                break;
            //region Save Pan
            case R.id.fabSave:
                // Opens AddCard with the last card number found by checkPanIfExist.
                Intent intent = new Intent(getContext(), AddCard.class);
                intent.putExtra("entityNum", toPan);
                startActivity(intent);
                //endregion
                break;
            case R.id.fabShare:

                //region Share
                int res = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Both permission states are read before any request is made, so a click that
                // raises the permission dialog does not share on that same click; API 23 and above
                // asks for both write and read storage.
                int res2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] PERMISSIONS = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    String[] PERMISSIONS2 = {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    requestPermissions(PERMISSIONS, 1024);
                    requestPermissions(PERMISSIONS2, 1026);
                }

                // With both permissions granted, the window is captured and shared as an image.
                // Otherwise API 23 and above asks for write permission again, and older versions
                // share shareText as plain text.
                if ((res == PackageManager.PERMISSION_GRANTED) && res2 == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {

                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] PERMISSIONS = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        requestPermissions(PERMISSIONS, 1024);
                    } else {
                        Intent intent1 = new Intent(Intent.ACTION_SEND);
                        intent1.setType("text/plain");
                        intent1.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(intent1, "Share via"));
                        break;
                    }
                }
                //endregion
                break;
            case R.id.pay_button:
                try {
                    // class_name comes from the saved className.txt; an empty or unknown name
                    // throws ClassNotFoundException, which is logged, and no screen opens.
                    String cName = this.intent.getStringExtra("class_name");
                    Class<?> c = Class.forName(cName);
                    Intent payIntent = new Intent(this.getContext(), c);
                    payIntent.putExtra("from_inquiry", true);
                    Timber.d("Class Name: %s", cName);
                    String originalResult = this.intent.getStringExtra("org_json_response");
                    Bundle data = new Bundle();
                    // The extractor is chosen by the class-name ending; for example, a name ending
                    // in TelcomPayment uses getTelecomsBundle, and a name matching no ending sends
                    // an empty results_bundle.
                    if (cName.endsWith("E15")) {
                        data = getE15Bundle(originalResult);
                    } else if (cName.endsWith("Customs")) {
                        data = getCustomsBundle(originalResult);
                    } else if (cName.endsWith("TelcomPayment")) {
                        data = getTelecomsBundle(originalResult);
                    } else if (cName.endsWith("PayLater")) {
                        data = getPayLaterBundle(originalResult);
                    } else if (cName.endsWith("Canar")) {
                        data = getCanae3GBundle(originalResult);
                    } else if (cName.endsWith("SudaniADSL")) {
                        data = getSudaniBundle(originalResult);
                    } else if (cName.endsWith("EInvoiceBill")) {
                        data = getEInvoiceBundle(originalResult);
                    } else if (cName.endsWith("Bashaer")) {
                        data = getBashaerBundle(originalResult);
                    }
                    payIntent.putExtra("results_bundle", data);
                    startActivity(payIntent);
                    // The result screen is closed after the pay screen starts with from_inquiry
                    // set to true.
                    getActivity().finish();
                } catch (ClassNotFoundException e) {
                    Timber.e(e, e.getMessage());
                }
                break;


            case R.id.copy:
                copyToken();
                break;

            // Starts the asynchronous history lookup whose reply arrives in onReceiveBroadcast.
            case R.id.check_transactions:
                callService();
                break;

            //region My_Toolbar
            case R.id.my_toolbar:
                // Opens HomeActivity and closes the activity hosting this result.
                Intent i = new Intent(getContext(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
                break;
            //endregion
        }
    }

    private void copyToken() {
        // Starts from copyTokenTxt, which is set at the same moment the copy button is made
        // visible. With token 1234, extra token 1 of 55 and no extra token 2, the clipboard gets
        // 1234, a line break, 55 and a line break.
        StringBuilder sb = new StringBuilder(copyTokenTxt);
        sb.append("\n");
        if (copyTokenTxt1 != null) {
            sb.append(copyTokenTxt1);
            sb.append("\n");
        }
        if (copyTokenTxt2 != null) {
            sb.append(copyTokenTxt2);
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", sb.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getResources().getText(R.string.copy_token), Toast.LENGTH_LONG).show();
    }

    //endregion

    //region Take ScreenShot
    private void takeScreenshot() {
        try {
            // A random fraction from Math.random becomes the file name, giving each capture a new
            // name such as 0.42.jpg in the SyberPayPlus folder.
            String path = Environment.getExternalStorageDirectory().toString() + "/SyberPayPlus/" + Math.random() + ".jpg";
            getContext().grantUriPermission("com.solbenix.activities.payResult", Uri.parse(path),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The floating buttons are hidden so the capture shows the results without them, and
            // they are shown again after the file is written.
            fabBtnLayout.setVisibility(View.GONE);
            // Creates the SyberPayPlus folder under external storage when it is missing, so the
            // FileOutputStream can open a file inside it.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/SyberPayPlus");
            if (!file.exists())
                file.mkdirs();

            View v1 = getActivity().getWindow().getDecorView().getRootView();
            // Enabling the drawing cache lets getDrawingCache build a bitmap of the whole window;
            // the bitmap is taken before the cache is disabled again.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // Writes the capture as a JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            fabBtnLayout.setVisibility(View.VISIBLE);

            // Shares the new file; any failure along the way is caught as a Throwable and logged.
            openScreenshot(imageFile);
        } catch (Throwable e) {
            Timber.e(e, e.getMessage());
        }
    }

    private void openScreenshot(File imageFile) {

        // The content URI uses the authority formed by the package name plus .provider, so the
        // receiving app reads the image through FileProvider rather than through a file path.
        if (imageFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    getContext().getPackageName() + ".provider", imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.setDataAndType(photoURI, "image/*");
            startActivity(Intent.createChooser(intent, "Share Image!"));
        }

    }

    //endregion

    private String getTransactionHistoryPartialJSONRequest(String entityNumber, String getId) {
        // Builds a transactionsFilter object holding serviceId and a paginationRequest with
        // pageSize 1 and pageIndex 1; a JSON error leaves the result null.
        JSONObject mainJSON = new JSONObject();
        JSONObject itemJSON = new JSONObject();
        JSONObject paginationObj = new JSONObject();

        String jsonResult = null;
        try {
            itemJSON.put("serviceId", getId);
            paginationObj.put("pageSize", 1);
            mainJSON.put("transactionsFilter", itemJSON);
            paginationObj.put("pageIndex", 1);
            mainJSON.put("paginationRequest", paginationObj);

            jsonResult = mainJSON.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonResult;
    }

    //region FileMethods

    private Bundle getBundleFromFile(String filename) {
        // Lines are joined with no separator before parsing, and every top-level value is stored
        // as a string; Android's getString turns numbers and booleans into their text, so true
        // becomes "true".
        Bundle bundle = new Bundle();
        try {
            BufferedReader br;
            // A missing file only logs at debug level and returns an empty bundle; malformed JSON
            // also leaves the bundle empty, because the parse fails before any key is copied.
            FileInputStream in = new FileInputStream(new File(getContext().getFilesDir(), filename));
            DataInputStream passingIn = new DataInputStream(in);
            br = new BufferedReader(new InputStreamReader(passingIn));
            String result = "";
            String strLine;
            while ((strLine = br.readLine()) != null) {
                result = result.concat(strLine);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jsonObject.getString(key);
                    bundle.putString(key, value);
                }
            } catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }
            // Closing the DataInputStream also closes the FileInputStream it wraps.
            passingIn.close();
        } catch (FileNotFoundException fnfe) {
            Timber.d("File: (%s) was not found", filename);
        } catch (IOException io) {
            Timber.e(io, io.getMessage());
        }
        return bundle;
    }


    private String getStringFromFile(String filename) {
        // A missing file gives an empty string rather than null, so callers always receive a
        // usable String.
        String result = "";
        try {
            BufferedReader br;
            FileInputStream in = new FileInputStream(new File(getContext().getFilesDir(), filename));
            DataInputStream passingIn = new DataInputStream(in);
            br = new BufferedReader(new InputStreamReader(passingIn));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                result = result.concat(strLine);
            }
            passingIn.close();

        } catch (FileNotFoundException fnfe) {
            Timber.d("File: (%s) was not found", filename);
        } catch (IOException io) {
            Timber.e(io, io.getMessage());
        }
        return result;
    }


    //endregion

    //region Factory Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Intent loadIntentFromFile() {
        //region Result Values
        Bundle vip1Bundle = new Bundle();
        Bundle vip2Bundle = new Bundle();
        Bundle standardBundle = new Bundle();
        Bundle commonBundle = new Bundle();
        Bundle outerBundle = new Bundle();
        Bundle errorBundle = new Bundle();
        String jsonOriginalResponse = "";
        String JSONrequest = "";
        String classNameString = "";
        String methodNameString = "";
        //endregion

        Intent it = new Intent();

        // Each file is read on its own, so a missing one yields an empty bundle or an empty string
        // while the others still load.
        vip1Bundle = getBundleFromFile(vip1Filename);
        vip2Bundle = getBundleFromFile(vip2Filename);
        standardBundle = getBundleFromFile(standardFilename);
        commonBundle = getBundleFromFile(commonFilename);
        outerBundle = getBundleFromFile(outerFilename);
        jsonOriginalResponse = getStringFromFile(jsonFilename);
        errorBundle = getBundleFromFile(errorFilename);
        JSONrequest = getStringFromFile(jsonFilenameRequest);
        methodNameString = getStringFromFile(methodNamefile);
        classNameString = getStringFromFile(classNameFile);


        // Each bundle goes in under its own key even when empty; hasValidBundleData then rejects
        // empty ones unless an error entry is present.
        it.putExtra("vip1", vip1Bundle);
        it.putExtra("vip2", vip2Bundle);
        // The standrad spelling is the key that loadViewsFromBundle and hasValidBundleData look
        // for.
        it.putExtra("standrad", standardBundle);
        it.putExtra("common", commonBundle);
        it.putExtra("outer", outerBundle);
        it.putExtra("class_name", classNameString);
        it.putExtra("method_name", methodNameString);
        it.putExtra("org_json_response", jsonOriginalResponse);
        it.putExtra("JsonRequest", JSONrequest);
        Timber.d("errorBundle: %s", HelperFunctions.bundleToString(errorBundle));

        if (!errorBundle.isEmpty()) {
            // The error fields are merged into the top level of the extras instead of being
            // nested; that is where loadViewsFromBundle and hasValidBundleData read error,
            // error_code and the two messages.
            it.putExtras(errorBundle);
        }
        return it;

    }

    private View initializeViews(View view) {
        standardLayout = view.findViewById(R.id.results_standard_layout);
        vips1Layout = view.findViewById(R.id.results_vip1_layout);
        vips2Layout = view.findViewById(R.id.results_vip2_layout);
        errorLayout = view.findViewById(R.id.results_error_layout);

        // Outer rows share the standard container rather than having a layout of their own.
        outerLayout = standardLayout;

        titleView = view.findViewById(R.id.service_title);
        pay_button = view.findViewById(R.id.pay_button);
        copy = view.findViewById(R.id.copy);


        // The copy, save, share, reminder and check-transaction buttons are wired here; the pay
        // button is wired later, and only when showInquiryButton allows it.
        copy.setOnClickListener(this);
        fabBtnLayout = view.findViewById(R.id.fabBtnLayout);
        share = view.findViewById(R.id.fabShare);
        fabReminder = view.findViewById(R.id.fabReminder);
        savePan = view.findViewById(R.id.fabSave);
        savePan.setOnClickListener(this);
        share.setOnClickListener(this);
        fabReminder.setOnClickListener(this);
        paymentStatus = view.findViewById(R.id.paymentStatus);
        checkTransaction = view.findViewById(R.id.check_transactions);
        checkTransaction.setOnClickListener(this);
        // The reminder button stays hidden until a result is shown.
        fabReminder.hide();


        //region TabLayout
        tabs = view.findViewById(R.id.tabs);
        //endregion


        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View view = inflater.inflate(R.layout.fragment_result, container, false);
        // The saved result must load before the views, since serviceId, className and methodName
        // come from it. optString gives an empty serviceId when the request has none.
        intent = loadIntentFromFile();
        // Check transaction asks for the newest transaction of this service and parses it again.
        serviceId = HelperFunctions.createJSONObject(intent.getStringExtra("JsonRequest")).optString("serviceId");
        className = intent.getStringExtra("class_name");
        methodName = intent.getStringExtra("method_name");
        Timber.d("Using Intent: %s", HelperFunctions.intentToString(intent));
        // Views are looked up before loadViewsFromBundle runs, because it writes into these
        // layouts and buttons.
        View temp = initializeViews(view);
        // The extras are the flat bundle that loadViewsFromBundle walks key by key.
        loadViewsFromBundle(intent.getExtras());

        return temp;
    }


    /**
     * @param intent Intent
     * @return if should show result button or not. (Pay again)
     */
    private boolean showInquiryButton(Intent intent) {
        // The pay button is allowed for the listed service ids, some unconditionally and others
        // only when their check on org_json_response reports an open amount or status; a missing
        // common bundle or a blank serviceId returns false.
        boolean showButton = false;
        Bundle commonBundle = intent.getBundleExtra("common");
        if (commonBundle != null && commonBundle.containsKey("serviceId")) {
            String serviceId = commonBundle.getString("serviceId");
            if (!(serviceId == null || serviceId.isEmpty())) {
                // Each id is paired with its own response check, for example 000008002002 with
                // e15InvoicePendingPayment; 000007002003, 000007003003 and 000001003002 pass with
                // no check.
                if ((serviceId.equals("000007001003") && zainUnpaidBill(intent))
                        || (serviceId.equals("000010020127") && canarUnpaidBill(intent))
                        || (serviceId.equals("000010020128") && canarUnpaidBill(intent))
                        || (serviceId.equals("000007002003"))
                        || (serviceId.equals("000007003003"))
                        || (serviceId.equals("000008001002") && customsUnpaidBill(intent))
                        || (serviceId.equals("000008002002") && e15InvoicePendingPayment(intent))
                        || (serviceId.equals("000001003002"))
                        || (serviceId.equals("000010020113") && payLaterUnPaidPayment(intent))
                        || (serviceId.equals("000000070167") && EInvoice(intent))
                        || (serviceId.equals("000000070168") && EInvoice(intent))
                        || (serviceId.equals("000010020130") && bashaer(intent))
                ) {
                    return true;
                }
            }

        }
        return showButton;
    }

    //region Zain and Bashaer helpers

    private boolean bashaer(Intent intent) {
        // Returns true when the top-level response has no amount key, and false when it has one or
        // when the response is null or not JSON.
        try {
            String resp = intent.getStringExtra("org_json_response");
            JSONObject respObj = new JSONObject(resp);
            if (!respObj.has("amount")) {
                return true;//no amount given, so the inquiry button is shown.
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }


    /**
     * True when responseData holds totalAmount or billAmount with any value, even zero; a response
     * without responseData fails getJSONObject and returns false.
     */
    private boolean zainUnpaidBill(Intent intent) {
        try {
            String resp = intent.getStringExtra("org_json_response");
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if (respData.has("totalAmount")) {
                return true;
            } else if (respData.has("billAmount")) {
                return true;
            }

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }

    //endregion

    //region Canar helpers

    private boolean canarUnpaidBill(Intent intent) {
        // Same shape as zainUnpaidBill, but accepts totalAmount or amount.
        try {
            String resp = intent.getStringExtra("org_json_response");
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if (respData.has("totalAmount")) {
                return true;
            } else if (respData.has("amount")) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }

    //endregion

    //region Customs helpers

    private boolean customsUnpaidBill(Intent intent) {
        // True for any ProcStatus other than paid in any letter case, so Unpaid gives true and
        // PAID gives false; a missing ProcStatus gives false.
        try {
            String resp = intent.getStringExtra("org_json_response");
            Timber.d("e15InvoicePendingPayment resp: %s", resp);
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if ((respData.has("ProcStatus")) &&
                    !respData.getString("ProcStatus").equalsIgnoreCase("Paid")) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }

    //endregion

    //region E15 helpers

    private boolean e15InvoicePendingPayment(Intent intent) {
        // True only when InvoiceStatus is pending in any letter case; a missing responseData or
        // status gives false.
        try {
            String resp = intent.getStringExtra("org_json_response");
            String debug = String.format("e15InvoicePendingPayment resp: %s", resp);
            Timber.d(debug);
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if ((respData.has("InvoiceStatus")) &&
                    respData.getString("InvoiceStatus").equalsIgnoreCase("Pending")) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }

    //endregion

    //region PayLater helpers

    private boolean payLaterUnPaidPayment(Intent intent) {
        // True only when PaymentStatus equals UNPAID ignoring case, so unpaid also matches.
        try {
            String resp = intent.getStringExtra("org_json_response");
            String debug = String.format("payLaterUnPaidPayment resp: %s", resp);
            Timber.d(debug);
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if ((respData.has("PaymentStatus")) &&
                    respData.getString("PaymentStatus").equalsIgnoreCase("UNPAID")) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }

    //endregion

    //region EINVOICE
    private boolean EInvoice(Intent intent) {
        // The status must equal the text of results_einvoice_status_pending exactly, as given by
        // the current resources, so a difference in case or language gives false.
        try {
            String resp = intent.getStringExtra("org_json_response");
            JSONObject respObj = new JSONObject(resp);
            JSONObject respData = respObj.getJSONObject("responseData");
            if ((respData.has("invoice_status")) &&
                    respData.getString("invoice_status").equals(getResources().getString(R.string.results_einvoice_status_pending))) {
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return false;
    }
    //endregion

    //endregion

    //region Message Sender Methods

    @Override
    public void onReceiveBroadcast(Intent receivedIntent) {
        // Handles the history reply requested by callService and opens a new PayResultActivity
        // that shows the reprocessed result.
        Intent resultIntent = new Intent(getContext(), PayResultActivity.class);

        // A missing parcel is not checked here; its first use inside the try throws, and the error
        // is logged.
        SyberAppResults syberAppResults = receivedIntent.getParcelableExtra("syberapp_results");

        try {
            Timber.d("OriginalResult %s", syberAppResults.getJsonResults());
            String response = syberAppResults.getJsonResults();

            JSONObject jsonObject = new JSONObject(response);
            // Expects a content array and reads its first transaction; an empty array or a missing
            // responseStatus throws into the catch below and leaves the screen unchanged.
            JSONArray jsonArr = jsonObject.getJSONArray("content");
            JSONObject transDetails = jsonArr.getJSONObject(0);
            String status = transDetails.getString("responseStatus");
            // On SUCCESSFUL, the single transaction's JSON replaces the reply and from_pay is set;
            // any other status falls back to the original response saved in the files.
            if (status.equals("SUCCESSFUL")) {
                Log.d("StateSuccess", "Successful");

                resultIntent.putExtra("from_pay", true);
                syberAppResults.setJsonResults(transDetails.toString());

            } else {
                Log.d("StateSuccess", "FAILED");
                // Reloads every saved file only to reuse the stored org_json_response.
                Intent intent = loadIntentFromFile();

                String intentJsonResponses = intent.getStringExtra("org_json_response");
                syberAppResults.setJsonResults(intentJsonResponses);
            }
            // methodName must name a static method of className that takes one SyberAppResults and
            // returns a Bundle, since it is invoked with a null target and its result is cast.
            Class<?> c = Class.forName(className);
            Method makeResult = c.getDeclaredMethod(methodName, SyberAppResults.class);
            Bundle resultsBundle = (Bundle) makeResult.invoke(null, syberAppResults);


            syberAppResults.setProcessedResults(resultsBundle);
            Timber.d("resultsBundle %s", resultsBundle);

            syberAppResults.setClassName(className);
            syberAppResults.setMethodName(methodName);
            // check_transaction is set to true for the new screen; class_name is copied from the
            // hosting activity's intent, not from the fragment's className field.
            resultIntent.putExtra("check_transaction", true);
            Timber.d("PayAppResults:: %s", syberAppResults.getJsonRequest());

            resultIntent.putExtra("JsonRequest", syberAppResults.getJsonRequest());
            resultIntent.putExtra("className", syberAppResults.getClass_name());
            resultIntent.putExtra("methodName", syberAppResults.getMethod_name());

            resultIntent.putExtra("syberapp_results", syberAppResults);
            resultIntent.putExtra("class_name", getActivity().getIntent().getStringExtra("class_name"));


            // The current activity finishes after the new result screen starts.
            startActivity(resultIntent);
            getActivity().finish();


        } catch (Exception e) {

            // Every failure, including a missing parcel, a JSON error or a reflection error, is
            // only logged at debug level.
            Timber.d("onReceiveBroadcastException %s", e.fillInStackTrace());


        }


    }

    //endregion

    //region Get Last Bill Request Code
    private Bundle getPayLaterBundle(String jsonResponse) {
        Bundle temp = new Bundle();
        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            // responseData is read as text and parsed again. This works whether it is stored as a
            // nested object or as a JSON string, since Android's getString returns an object's
            // JSON text.
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            // Keys are copied in order, so a response with billAmount but no ReferenceNo yields a
            // bundle with amount only.
            temp.putString("amount", respData.getString("billAmount"));
            temp.putString("reference_number", respData.getString("ReferenceNo"));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }


    private Bundle getE15Bundle(String jsonResponse) {
        Bundle temp = new Bundle();
        try {
            String jsonReponse_Data;
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            jsonReponse_Data = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(jsonReponse_Data);
            // The amount comes from responseData's DueAmount, while the invoice number and phone
            // come from the top-level paymentInfo.
            String paymentInfoString = JSONResponse.getString("paymentInfo");
            JSONObject paymentInfo = new JSONObject(paymentInfoString);
            temp.putString("amount", respData.getString("DueAmount"));
            temp.putString("invoice_number", paymentInfo.getString("invoiceNumber"));
            temp.putString("phone", paymentInfo.getString("phone"));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }

    private Bundle getEInvoiceBundle(String jsonResponse) {
        Bundle temp = new Bundle();
        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            String paymentInfoString = JSONResponse.getString("paymentInfo");
            JSONObject paymentInfo = new JSONObject(paymentInfoString);
            // amount_due becomes amount, and paymentInfo's customerBillerRef is passed on
            // unchanged.
            temp.putString("amount", respData.getString("amount_due"));
            temp.putString("customerBillerRef", paymentInfo.getString("customerBillerRef"));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }

    private Bundle getBashaerBundle(String jsonResponse) {
        Bundle temp = new Bundle();
        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            String JSONData = JSONResponse.getString("responseData");

            // pan and expDate come from the top level of the response; nothing is added to the
            // bundle until they, responseData and paymentInfo have all been read.
            String pan = JSONResponse.getString("pan");
            String exp = JSONResponse.getString("expDate");

            // responseData must be a valid JSON object
            new JSONObject(JSONData);

            String paymentInfoString = JSONResponse.getString("paymentInfo");
            JSONObject paymentInfo = new JSONObject(paymentInfoString);

            temp.putString("identifier", paymentInfo.getString("identifier"));
            temp.putString("entityType", paymentInfo.getString("entityType"));
            temp.putString("pan", pan);
            temp.putString("exp", exp);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }


    private Bundle getCustomsBundle(String jsonResponse) {
        Bundle temp = new Bundle();


        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            // Maps Amount, BankCode and Declarant from responseData to amount, bank_code and
            // declarant_code.
            temp.putString("amount", respData.getString("Amount"));
            temp.putString("bank_code", respData.getString("BankCode"));
            temp.putString("declarant_code", respData.getString("Declarant"));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }


        return temp;
    }

    private Bundle getTelecomsBundle(String jsonResponse) {
        Timber.d("jsonResponse: %s", jsonResponse);
        Bundle temp = new Bundle();
        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            // service_id and phone are stored for every service, and where the amount comes from
            // depends on the id; an id outside the three cases leaves amount unset.
            String service_id = JSONResponse.getString("serviceId");
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            String paymentInfoString = JSONResponse.getString("paymentInfo");
            JSONObject paymentInfo = new JSONObject(paymentInfoString);
            temp.putString("phone", paymentInfo.getString("MPHONE"));
            temp.putString("service_id", service_id);

            switch (service_id) {
                // billedAmount is preferred over billAmount; with neither present, no amount key
                // is added.
                case "000007001003":
                    if (respData.has("billedAmount")) {
                        temp.putString("amount", respData.getString("billedAmount"));
                    } else if (respData.has("billAmount")) {
                        temp.putString("amount", respData.getString("billAmount"));
                    }
                    break;
                case "000007002003":
                    // The presence check and the read both use "billAmount"; JSONObject keys are
                    // case-sensitive.
                    if (respData.has("billAmount")) {
                        temp.putString("amount", respData.getString("billAmount"));
                    } else {
                        // A missing billAmount still puts an empty amount, so this id always
                        // carries the key.
                        temp.putString("amount", "");
                    }
                    break;
                case "000007003003":
                    // Here billAmount is required; a missing one throws and leaves only phone and
                    // service_id in the bundle.
                    temp.putString("amount", respData.getString("billAmount"));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }
    //endregion

    //region Sudani ADSL Request Code

    private Bundle getSudaniBundle(String jsonResponse) {
        Timber.d("jsonResponse: %s", jsonResponse);
        Bundle temp = new Bundle();
        try {
            JSONObject JSONResponse = new JSONObject(jsonResponse);
            String service_id = JSONResponse.getString("serviceId");
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            String paymentInfoString = JSONResponse.getString("paymentInfo");
            JSONObject paymentInfo = new JSONObject(paymentInfoString);
            temp.putString("phone", paymentInfo.getString("MPHONE"));
            temp.putString("service_id", service_id);
            // A missing billAmount throws after phone and service_id are stored, so those two
            // remain.
            temp.putString("amount", respData.getString("billAmount"));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return temp;
    }
    //endregion

    //region Canar 3G Request Methods
    private Bundle getCanae3GBundle(String jsonResponse) {
        Bundle temp = new Bundle();
        try {

            JSONObject JSONResponse = new JSONObject(jsonResponse);
            String service_id = JSONResponse.getString("serviceId");
            String JSONData = JSONResponse.getString("responseData");
            JSONObject respData = new JSONObject(JSONData);
            String paymentInfoString = JSONResponse.getString("paymentInfo");
            // paymentInfo must be a valid JSON object
            new JSONObject(paymentInfoString);
            // Stays "0" when the service id matches neither case or the amount field is absent.
            String amount = "0";
            if (service_id.equals("000010020128")) {
                if (respData.has("amount")) {
                    Double billNumber = Double.parseDouble(respData.getString("amount"));
                    // A positive amount is raised by one and then rounded up; for example, 10.2
                    // gives ceil(11.2) = 12.0 and the string "12.0", while zero or less is only
                    // rounded up, so 0 gives "0.0".
                    if (billNumber > 0) {
                        amount = String.valueOf(Math.ceil(billNumber + 1));
                    } else {
                        amount = String.valueOf(Math.ceil(billNumber));
                    }
                }

            } else if (service_id.equals("000010020127")) {
                // Same rule as above, reading totalAmount for this id.
                if (respData.has("totalAmount")) {
                    Double billNumber = Double.parseDouble(respData.getString("totalAmount"));
                    if (billNumber > 0) {
                        amount = String.valueOf(Math.ceil(billNumber + 1));
                    } else {
                        amount = String.valueOf(Math.ceil(billNumber));
                    }
                }
            }
            if (respData.has("contractNo")) {
                temp.putString("contractNo", respData.getString("contractNo"));
            }
            temp.putString("amount", amount);
            temp.putString("serviceId", service_id);
            // phone comes from the top-level customerRef; if that is missing, the bundle keeps the
            // contractNo, amount and serviceId already put.
            temp.putString("phone", JSONResponse.getString("customerRef"));
            Timber.d("ServiceID:: %s", service_id);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return temp;
    }

    //endregion

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
