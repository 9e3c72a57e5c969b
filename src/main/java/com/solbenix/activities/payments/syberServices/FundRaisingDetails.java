/*
 * Shows one fundraising case passed in through the launching intent, with its images, donated and
 * target totals, a progress bar, the days remaining and the organization behind it, and lets the
 * user donate by card or mobile wallet. onCreate reads the intent extras into fields, fills the
 * views and wires the listeners. onClick then checks the entered amount and the card or wallet
 * number, and starts Pay with a request JSON, rows for display and the names of a static result
 * parser. The two static parsers read a static map of labels that onCreate fills, so they rely on
 * an instance having been created first. A share button builds a plain-text summary of the case,
 * and a floating button opens a bottom sheet describing the organization.
 */
package com.solbenix.activities.payments.syberServices;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.FundRaisingItem;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.ExpandableTextView;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.RoundedTransformation;
import com.solbenix.utilities.helpers.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FundRaisingDetails extends AppCompatActivity implements View.OnClickListener {

    public TextInputLayout card_expDate_layout;
    public String amount;
    public String PAN;
    public String expDate;
    public EditText txtAmount,txtCardNumber,txtExpDate;
    public Button continueBtn;
    public String identifier ;
    public String walletNo ;
    public String title;
    public String description;
    public String caseImage;
    public String bannerImage;
    public int caseNo;
    public int currentAmount;
    public int targetAmount;
    public RadioButton radioMobilePayment, radioPanPayment;
    public String numberOfDonations;
    public String expirationDate;
    /**
     * Static, so it is shared by every instance and read by the static getCardResult and
     * getMPResult; it stays null until onCreate calls loadResponseStringResources.
     */
    public static HashMap<String, String> responseResourcesStrings;
    /**
     * Whole days until expiry as text, set in onCreate and reused in the share text.
     */
    public String daysLeft;
    public String shareText;
    public ImageView share;
    public FundRaisingItem fundRaisingItem;
    public JSONObject donationOrganization;
    /**
     * Holds the organization sheet while it is showing; the dismiss listener sets it back to null.
     */
    public BottomSheetDialog mBottomSheetDialog;
    public View bottom_sheet;

    public BottomSheetBehavior mBehavior;




    /**
     * Builds the card payment body from the amount as typed, the fixed service id, caseNo nested
     * under paymentInfo, and the PAN and expiry that onClick has already stored in fields, so it
     * must be called after those fields are set. On a JSONException it returns null rather than a
     * partial string.
     */
    private String getCardPartialJSONRequest()
    {
        String json = null;
        JSONObject jObj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jObj.put("amount", txtAmount.getText().toString());
            jObj.put("serviceId", "000010020143");
            jObj.put("customerRef", "24");
            data.put("caseId", caseNo);
            Timber.d("paymentInfo content %s", data);
            jObj.put("paymentInfo", data);
            jObj.put("pan", PAN);
            jObj.put("expDate", expDate);
            jObj.put("authType", "10");
            json = jObj.toString();

        }
        catch (JSONException e)
        {
            e.printStackTrace();

        }

        return json;
    }
    /**
     * Turns the payment response into a Bundle through JSON paths: the case id, then the amount,
     * then the timestamp and fees, each labelled through responseResourcesStrings. onClick passes
     * this class and the method name to Pay as plain strings, so the name must stay in step with
     * the "method_name" extra.
     */
    public static Bundle getCardResult(SyberAppResults syberResults)
    {
        return HelperFunctions.parseBundleResultsJSONPath(syberResults.getJsonResults(),new String[]{"$.paymentInfo.caseId"},new String[]{"$.amount"},new String[]{"$.tranTimestamp","$.fees"},responseResourcesStrings);

    }

  /**
   * Builds the confirmation rows for Pay. headTitles and bodyTitles are matched by position, so
   * the service name, the payer (card number or full phone number), the case title, the fees and
   * the amount must be added in the same order to both lists. Fees come from getServiceFees for
   * the fixed service id. Double.parseDouble throws on a non-numeric amount, and this method is
   * reached only after onClick's amount check has passed.
   */
  private DetailsForPay getDetailsForPay(String PAN)
  {
      String amount = txtAmount.getText().toString();
      String fees = HelperFunctions.getServiceFees(this, "000010020143", Double.parseDouble(amount));
      DetailsForPay details = new DetailsForPay();
      ArrayList<String> headTitles = new ArrayList<>();
      ArrayList<String> bodyTitles = new ArrayList<>();
      headTitles.add(getString(R.string.Pay_ServiceName));
      headTitles.add(getString(R.string.common_pay_using));
      headTitles.add(getString(R.string.title_fund_Raise));
      headTitles.add(getString(R.string.Pay_serviceFees));
      headTitles.add(getString(R.string.Pay_Amount));

      bodyTitles.add(getString(R.string.title_fund_Raising));
      bodyTitles.add(PAN);
      bodyTitles.add(title);
      bodyTitles.add(fees);
      bodyTitles.add(amount);
      details.setHeadTitles(headTitles);
      details.setBodyTitles(bodyTitles);
      details.setAmount(amount);
      details.setFees(fees);
      return details;
  }
    /**
     * Same parse as getCardResult under a second name, which the wallet path passes as its
     * "method_name".
     */
    static public Bundle getMPResult (SyberAppResults syberResults)
{
    return HelperFunctions.parseBundleResultsJSONPath(syberResults.getJsonResults(),new String[]{"$.paymentInfo.caseId"},new String[]{"$.amount"},new String[]{"$.tranTimestamp","$.fees"},responseResourcesStrings);

}
   /**
    * Builds the wallet payment body. Unlike the card version, it reads the number field itself and
    * stores walletNo and identifier as a side effect. The full mobile number is sent both as
    * identifier and as mobileWalletNumber, and any exception is logged and null is returned.
    */
   private String getMWPartialJSONRequest()
   {
       String json = null;
       JSONObject jObj = new JSONObject();
       try {
           walletNo = txtCardNumber.getText().toString();
           identifier = Validation.preparePhoneNum(walletNo);
           jObj.put("amount", txtAmount.getText().toString());
           jObj.put("serviceId", "000010020143");
           JSONObject data = new JSONObject();
           data.put("caseId", caseNo);
           jObj.put("paymentInfo", data);
           jObj.put("identifier", HelperFunctions.getFullMobileNumber(identifier));
           jObj.put("authType", "10");
           jObj.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
           json = jObj.toString();
       }
       catch (Exception e)
       {
           Timber.e(e, e.getMessage());

       }

       return json;
}
     /**
      * Maps response field names to display labels; the keys are the same names that end the JSON
      * paths used by the static parsers, such as "fees" for "$.fees".
      */
     private HashMap<String,String> loadResponseStringResources()
     {
         HashMap<String,String> responseResourcesStrings = new HashMap<>();
         responseResourcesStrings.put("caseId",getResources().getString(R.string.fund_raising_case_no));
         responseResourcesStrings.put("identifier",getResources().getString(R.string.Pay_PhoneWallet));
         responseResourcesStrings.put("amount",getResources().getString(R.string.Pay_Amount));
         responseResourcesStrings.put("fees",getResources().getString(R.string.Pay_mpa_fees));
         responseResourcesStrings.put("mobileWalletNumber",getResources().getString(R.string.walletNumber));
         responseResourcesStrings.put("tranTimestamp",getResources().getString(R.string.common_timestamp));
         return responseResourcesStrings;
     }


    /**
     * Copies the case into the fields that onCreate and onClick read. It must run after
     * getIntentExtra, and a missing "fundRaisingCase" extra leaves fundRaisingItem null, so this
     * call throws.
     */
    private void setFundRaisingItemData(FundRaisingItem fundRaisingItem)
    {

        title = fundRaisingItem.getCaseTitle();
        description = fundRaisingItem.getCaseDescription();
        caseNo = fundRaisingItem.getCaseNo();
        caseImage = fundRaisingItem.getImage();
        currentAmount = fundRaisingItem.getCurrentAmount();
        targetAmount = fundRaisingItem.getTargetAmount();
        numberOfDonations = fundRaisingItem.getNumberOfDonations();
        bannerImage = fundRaisingItem.getBannerImage();
        expirationDate = fundRaisingItem.getExpirationDate();
    }

    /**
     * Returns whole days from now until date2, floored. It returns 0 when date2 is already past or
     * cannot be parsed. "HH" is the 24-hour field, so an afternoon hour round-trips unchanged.
     */
    public static int getDaysDifference(String date2) {
        // Seconds precision on both sides: the current time goes through format and parse, so
        // DATE1 drops its milliseconds and matches how date2 is read.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date DATE2 = new Date();
        Date DATE1 = new Date();
        try {
            String DATE = myFormat.format(new Date());
            DATE1 = myFormat.parse(DATE);
            DATE2 = myFormat.parse(date2);
        } catch (ParseException e) {
            Timber.e(e, e.getMessage());
        }
        // If parsing date2 fails, DATE2 keeps the Date made just above, which lies less than a day
        // from DATE1, so the division below yields 0.
        if(DATE1 != null && DATE2 != null) {
            if(DATE2.before(DATE1)) {
                return 0;
            } else {
                long diff = DATE2.getTime() - DATE1.getTime();
                // Integer division floors the span: an expiry 47 hours away is 169200000 ms, and
                // dividing by 86400000 gives 1 day.
                return (int) (diff / (1000 * 60 * 60 * 24));
            }

        } else {
            return 0;
        }
    }

    /**
     * Inflates the organization layout, fills it from the JSON fields name, description,
     * contactNumber, email, location and logoPath, and shows it in a new BottomSheetDialog. A
     * missing field throws JSONException before the dialog is created, so nothing is shown and the
     * error is only printed.
     */
    private void showBottomSheetDialog(JSONObject donationOrganization)  {
        final View view = getLayoutInflater().inflate(R.layout.donation_organization, null);
        try {
            TextView organizationName = view.findViewById(R.id.organization_name);
            organizationName.setText(donationOrganization.getString("name"));
            TextView orgDescriptionTitle = view.findViewById(R.id.org_description_title);
            orgDescriptionTitle.setText(getResources().getString(R.string.who_we_are));
            ExpandableTextView orgDescription = view.findViewById(R.id.org_description);
            orgDescription.setText(donationOrganization.getString("description"));
            TextView orgPhoneTitle = view.findViewById(R.id.org_txt_phone);
            orgPhoneTitle.setText(getResources().getString(R.string.common_phone_number));
            TextView orgPhone = view.findViewById(R.id.org_phone);
            // contactNumber is read with get and toString, so a numeric value works as well as a
            // string.
            orgPhone.setText(donationOrganization.get("contactNumber").toString());
            TextView orgEmailTitle = view.findViewById(R.id.org_txt_email);
            orgEmailTitle.setText(getResources().getString(R.string.about_us_email));
            TextView orgEmail = view.findViewById(R.id.org_email);
            orgEmail.setText(donationOrganization.getString("email"));
            TextView orgLocationTitle = view.findViewById(R.id.org_txt_location);
            orgLocationTitle.setText(getResources().getString(R.string.about_us_location));
            TextView organizationLoc = view.findViewById(R.id.org_location);
            organizationLoc.setText(donationOrganization.getString("location"));
            ImageView organizationLogo=view.findViewById(R.id.organization_logo);
            // The logo path is appended to a fixed base address; the placeholder and the error
            // image are both the app logo, and the loaded image is rounded.
            RequestCreator loader = Picasso.with(getApplicationContext()).load("https://offers.example/"+donationOrganization.getString("logoPath"));
            loader.placeholder(R.drawable.ic_spp_logo);
            loader.error(R.drawable.ic_spp_logo);
            loader.transform(new RoundedTransformation());
            loader.into(organizationLogo, null);
            view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide() keeps the dialog object, so the dismiss listener below does not run
                    // on this path and mBottomSheetDialog stays set.
                    mBottomSheetDialog.hide();
                }
            });
            mBottomSheetDialog = new BottomSheetDialog(this);
            mBottomSheetDialog.setContentView(view);
            // The translucent status bar flag is applied only on API 21 and higher.
            if (Build.VERSION.SDK_INT >= 21) {

                Window window = mBottomSheetDialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // The sheet's parent exists only after setContentView, so this step must follow it; a
            // transparent background lets the inflated layout's own background show.
            View parent = (View) view.getParent();
            parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mBottomSheetDialog.show();
            mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the field on dismiss means the next tap on the floating button
                    // builds a fresh dialog.
                    mBottomSheetDialog = null;
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the serialized case and the organization JSON string; the organization is taken from
     * getIntent() rather than from the parameter. Malformed JSON is only logged and leaves
     * donationOrganization unset.
     */
    public void getIntentExtra(Intent intent){
        fundRaisingItem = (FundRaisingItem) intent.getSerializableExtra("fundRaisingCase");
        try {
            donationOrganization = new JSONObject(getIntent().getStringExtra("donationOrganization"));
        } catch (JSONException e) {
            Timber.e(e, e.getMessage());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.continue_button:
                // Card path: the amount, card number and expiry checks run in that order and stop
                // at the first one that fails, so Pay starts only when all three pass.
                if(radioPanPayment.isChecked()){
                    PAN = txtCardNumber.getText().toString();
                    expDate = txtExpDate.getText().toString();
                    amount = txtAmount.getText().toString();
                    if(Validation.checkAmount(this,amount)   && Validation.checkCard(this, PAN)  && Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)) {
                        // Pay receives both the raw values and a prebuilt JSON body. Here
                        // identifier is the PAN, payment_method 1 marks the card flow, and
                        // class_name with method_name name the static parser for the response.
                        Intent i = new Intent(this, Pay.class);
                        i.putExtra("method", "requestElect");
                        i.putExtra("caseId",caseNo);
                        i.putExtra("amount", txtAmount.getText().toString());
                        i.putExtra("ServiceType", "payment");
                        i.putExtra("activity","Fundraising");
                        i.putExtra("pan", PAN);
                        i.putExtra("expDate", expDate);
                        i.putExtra("identifier", PAN);
                        i.putExtra("serviceId", "000010020143");
                        i.putExtra("title", getResources().getString(R.string.title_fund_Raising));
                        i.putExtra("payment_method", 1);
                        i.putExtra("url", getPaymentURL());
                        i.putExtra("json_request", getCardPartialJSONRequest());
                        i.putExtra("class_name", FundRaisingDetails.class.getName());
                        i.putExtra("method_name", "getCardResult");
                        i.putExtra("details",getDetailsForPay(PAN));
                        this.startActivity(i);

                    }
                }
                else if(radioMobilePayment.isChecked()){
                    // Wallet path: preparePhoneNum normalises the typed number and that form is
                    // checked. getFullMobileNumber's longer form goes into mobileWalletNumber and
                    // the detail rows, while identifier keeps the normalised form.
                    amount = txtAmount.getText().toString();
                    walletNo = txtCardNumber.getText().toString();
                    identifier = Validation.preparePhoneNum(walletNo);
                    String fullPhoneNumber = HelperFunctions.getFullMobileNumber(identifier);
                    if (Validation.checkAmount(this,amount) && Validation.checkMobileWallet(this,identifier) && Validation.checkSinglePhone(this,identifier)){
                    Intent i = new Intent(this, Pay.class);
                    i.putExtra("method", "requestElect");
                    i.putExtra("caseId",caseNo);
                    i.putExtra("amount", txtAmount.getText().toString());
                    i.putExtra("ServiceType", "payment");
                    i.putExtra("activity","Fundraising");
                    i.putExtra("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));
                    i.putExtra("identifier", identifier);
                    i.putExtra("serviceId", "000010020143");
                    i.putExtra("title", getResources().getString(R.string.title_fund_Raising));
                    // payment_method 2 marks the wallet flow; getMWPartialJSONRequest reads the
                    // number field again, so it sees the same text as the checks above.
                    i.putExtra("payment_method", 2);
                    i.putExtra("url", getPaymentURL());
                    i.putExtra("json_request", getMWPartialJSONRequest());
                    i.putExtra("class_name", FundRaisingDetails.class.getName());
                    i.putExtra("method_name", "getMPResult");
                    i.putExtra("details",getDetailsForPay(fullPhoneNumber));
                    this.startActivity(i);
                    }
                }
                else HelperFunctions.showResponseAlert(this,getString(R.string.must_select_one_payment_method));
                break;
            case R.id.share_button:
                String linkAppAndroid = "https://tinyurl.com/example0";
                String linkIOS = "https://itunes.apple.com/us/app/example-app/id0000000000?ls=1&mt=8";
                try {
                    // The share text lists, with hashtags, the organization name, case title and
                    // description, then the labelled days left and remaining amount, then the app
                    // links. A missing organization name stops sharing with only a log entry.
                    shareText = "#"+donationOrganization.getString("name")+"\n";
                    shareText += "#"+fundRaisingItem.getCaseTitle()+"\n";
                    shareText += "#"+fundRaisingItem.getCaseDescription()+"\n";
                    shareText += getResources().getString(R.string.remaining_days)+"\n";
                    shareText += daysLeft+"\n";
                    shareText += getResources().getString(R.string.remaining_amount)+"\n";
                    // Both operators have the same precedence and group left to right, so the
                    // subtraction happens before the join: a target of 1000 and a current of 250
                    // give "750\n".
                    shareText += targetAmount - currentAmount+"\n";
                    shareText += "#Android\n";
                    shareText += linkAppAndroid+"\n";
                    shareText += "#iOS\n";
                    shareText += linkIOS+"\n";
                    shareText += "#ExampleAppFundraising";
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(intent, "Share via"));

                } catch (JSONException e) {
                    Timber.e(e, e.getMessage());
                }

                break;
        }
    }

    /**
     * The one place the payment endpoint is read; both flows pass it to Pay as "url".
     */
    public static String getPaymentURL()
    {
      return API_URL.PAYMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // percentStep both scales the ratio to a percent and keeps two decimals in the shown
        // percentage.
        int percentStep = 100;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_raising_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getResources().getString(R.string.title_fund_Raising));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The intent extras must be read and copied into fields before any view is filled from
        // them.
        getIntentExtra(getIntent());
        setFundRaisingItemData(fundRaisingItem);
        txtAmount = findViewById(R.id.txt_amount);

        continueBtn = findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(FundRaisingDetails.this);

        TextView title = findViewById(R.id.title);
        TextView numberOfDonations = findViewById(R.id.numberOfDonations);
        ImageView img = findViewById(R.id.image);
        ImageView backdrop = findViewById(R.id.backdrop);
        TextView people = findViewById(R.id.donated_people);
        ProgressBar progressBar= findViewById(R.id.firstBar);
        TextView targetDonate = findViewById(R.id.targetDonate);
        TextView currentDonate =findViewById(R.id.currentDonate);
        TextView dayLeft =findViewById(R.id.dayLeft);
        TextView amountPercentage = findViewById(R.id.amountPercentage);
        FloatingActionButton fab = findViewById(R.id.fabOrganizationInfo);
        fab.setOnClickListener(view -> showBottomSheetDialog(donationOrganization));
        RequestCreator loader = Picasso.with(this).load(caseImage);
        loader.placeholder(R.drawable.samih);
        loader.error(R.drawable.samih);
        loader.into(img, null);
        RequestCreator backdrop_file =Picasso.with(this).load(bannerImage);
        backdrop_file.placeholder(R.drawable.bannerfund);
        backdrop_file.error(R.drawable.bannerfund);
        backdrop_file.into(backdrop,null);
        title.setText(this.title);
        String tDonate = HelperFunctions.format(fundRaisingItem.getTargetAmount());
        String cDonate = HelperFunctions.format(fundRaisingItem.getCurrentAmount());
        tDonate = tDonate + " " + getResources().getString(R.string.Pay_Currency);
        cDonate = cDonate + " " + getResources().getString(R.string.Pay_Currency);
        // Holds the percent times 100 as an int so that two decimals survive. A current of 250 and
        // a target of 1000 give 25000 / 1000 = 25.0, times 100 is 2500, and dividing by
        // percentStep later shows "25.0%". With 100 of 300 it is 3333, shown as "33.33%".
        int percentage = (int) ((float) (currentAmount * percentStep) / targetAmount * percentStep);
        targetDonate.setText(tDonate);
        currentDonate.setText(cDonate);
        daysLeft = String.valueOf(getDaysDifference(expirationDate));
        dayLeft.setText(daysLeft+" "+getResources().getString(R.string.days_left));
        float percentageFloat = (float) percentage/ (float) percentStep;
        amountPercentage.setText(percentageFloat+"%");
        numberOfDonations.setText(this.numberOfDonations);
        people.setText(getResources().getString(R.string.fund_raising_people_donate));


        progressBar.setVisibility(View.VISIBLE);
        // With the target as the maximum, the bar fills in proportion to current over target; the
        // secondary progress sits 10 units ahead of it.
        progressBar.setMax(targetAmount);
        progressBar.setProgress(currentAmount);
        progressBar.setSecondaryProgress(currentAmount+10);



        TextInputLayout amountLayout=findViewById(R.id.Amount_layout);
        amountLayout.setHint(getResources().getString(R.string.amount));
        radioPanPayment = findViewById(R.id.radioPanPayment);
        radioMobilePayment = findViewById(R.id.radioMobilePayment);
        radioPanPayment.setVisibility(View.VISIBLE);
        radioMobilePayment.setVisibility(View.VISIBLE);
        radioPanPayment.setEnabled(true);
        radioMobilePayment.setEnabled(true);
        radioPanPayment.setChecked(true);
        // Widths are in pixels: 320 when getScreenDimension is at most 700, otherwise 700.
        if(HelperFunctions.getScreenDimension(this) <= 700)
        {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = 320;
            progressBar.setLayoutParams(params);
        }
        else {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = 700;
            progressBar.setLayoutParams(params);
        }

        // for payment
        ImageView arrowImage = findViewById(R.id.payment_arrowdown);
        TextInputLayout paymentMethodLayout = findViewById(R.id.paymentMethod_layout);
        paymentMethodLayout.setVisibility(View.VISIBLE);
        txtCardNumber = findViewById(R.id.payment_method);
        card_expDate_layout= findViewById(R.id.card_expDate_layout);
        txtExpDate= findViewById(R.id.edit_card_expDate);
        card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));
        txtExpDate.setFocusable(true);
        txtExpDate.setClickable(true);
        // TYPE_NULL keeps the keyboard away, so the expiry is set through the calendar, which
        // opens on a click or when the field gains focus.
        txtExpDate.setInputType(InputType.TYPE_NULL);
        txtExpDate.setOnClickListener(view -> HelperFunctions.showCalender(this,txtExpDate));
        txtExpDate.setOnFocusChangeListener((view, b) -> {
            if(b)
                HelperFunctions.showCalender(this,txtExpDate);
        });

        // The arrow opens a picker of saved cards that can fill both the number and the expiry
        // fields.
        arrowImage.setOnClickListener(view -> GetEntities.loadCards(this, txtCardNumber, txtExpDate));
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The expiry field appears once 16 or more characters are typed, and every edit
                // clears the expiry, so a date never stays attached to a changed number.
                if(s.length()>=16){
                    card_expDate_layout.setVisibility(View.VISIBLE);
                }
                else {
                    card_expDate_layout.setVisibility(View.GONE);

                }
                txtExpDate.setText("");

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts in card mode to match the card radio checked above. Each radio listener acts only
        // when its own button becomes checked and swaps the field labels and layout for that
        // method.
        HelperFunctions.showPanFields(this,radioPanPayment,arrowImage,paymentMethodLayout,card_expDate_layout,txtCardNumber,txtExpDate,getResources().getString(R.string.cardNumber));
        radioPanPayment.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                HelperFunctions.showPanFields(this, radioPanPayment, arrowImage, paymentMethodLayout, card_expDate_layout, txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
            }
        });
        radioMobilePayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                HelperFunctions.showMobileWalletFields(this,radioMobilePayment,arrowImage,paymentMethodLayout,card_expDate_layout,txtCardNumber,getResources().getString(R.string.walletNumber));
            }
        });
        // Filled here so that the static parsers have their labels when they run.
        responseResourcesStrings = loadResponseStringResources();
        ExpandableTextView description = findViewById(R.id.description);
        description.setText(this.description);
        share = findViewById(R.id.share_button);
        share.setOnClickListener(this);
        bottom_sheet = findViewById(R.id.bottom_sheet);
    }

    @Override
    public void onResume() {
        // When the app is marked as backgrounded, the flag is cleared first so later resumes do
        // not reopen the lock, and then the app-lock confirmation screen is started on top.
        SuperApplication superApp = SuperApplication.get();
        if(superApp.isAppInBackground())
        {
            superApp.setAppInBackground(false);
            Intent i = new Intent(this,Confirm_AppLock.class);
            startActivity(i);
        }

        super.onResume();
    }
}
