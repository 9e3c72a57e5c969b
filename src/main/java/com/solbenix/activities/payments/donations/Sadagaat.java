/*
 * Collects a donation amount, a sector and project picked from a bundled JSON asset, and either a
 * card or a mobile-wallet number, then starts the Pay activity with everything it needs. onCreate
 * wires the views, fills the sector spinner from the asset, and each sector selection rebuilds the
 * project spinner while storing categoryId and projectId in fields. The continue button validates
 * input for whichever radio button is checked, builds a partial JSON request and a DetailsForPay
 * summary, and passes extras naming this class and one of its static result methods. Those static
 * methods read the static label map filled at the end of onCreate, so an instance must have been
 * created before they run.
 */
package com.solbenix.activities.payments.donations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.solbenix.activities.Pay;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.DetailsForPay;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.GetEntities;
import com.solbenix.utilities.helpers.HelpMessages;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import com.solbenix.utilities.helpers.ExtrasHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class Sadagaat extends AppCompatActivity implements View.OnClickListener {

    /**
     * Asset read in onCreate; it must hold a "content" array whose entries have sectorId,
     * sectorNameEn, sectorNameAr and a "projectslist" array of objects with projectId,
     * projectNameEn and projectNameAr.
     */
    public final String fileName = "Sadagaat.json";

    public EditText txtAmount, txtCardNumber, txtExpDate;
    public TextInputLayout card_expDate_layout;
    public Spinner allCategory, allProject;
    /**
     * sectors keeps the whole "content" array for the activity's life, while projects is replaced
     * on every sector selection; the project listener indexes into whichever array was stored
     * last.
     */
    public JSONArray sectors, projects;
    /**
     * projectId and categoryId stay null until the spinners report a selection; PAN and expDate
     * are captured at click time, and identifier is set only in the mobile-wallet branch of
     * onClick.
     */
    public String projectId, categoryId, PAN, expDate, identifier, walletNo;

    public RadioGroup radioPaymentMethod;
    public RadioButton radioPanPayment , radioMobilePayment;
    /**
     * Static so the static result methods can reach it without an instance; it is null until the
     * first onCreate finishes, and each later onCreate replaces it for all callers.
     */
    public static HashMap<String, String> responseResourcesStrings;


    /**
     * Builds the card request from the PAN and expDate fields, so onClick must assign them first;
     * any JSON exception is logged and the method returns null rather than a partial string.
     */
    private String getCardPartialJSONRequest() {
        JSONObject request = new JSONObject();
        String jsonRequest = null;
        try {
            request.put("pan", PAN);
            request.put("expDate", expDate);
            request.put("amount", txtAmount.getText().toString());
            // The same service id appears in the fee lookup, the help dialog and the Pay extras;
            // changing it in one place only would make them disagree.
            request.put("serviceId", "000003001001");

            request.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();

            // PId and CId are nested under paymentInfo because prepareResult and prepareMWResult
            // read them back with the paths $.paymentInfo.PId and $.paymentInfo.CId, and the label
            // map uses the same keys.
            paymentInfo.put("PId", projectId);
            paymentInfo.put("CId", categoryId);
            request.put("paymentInfo", paymentInfo);
            jsonRequest = request.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * Both callers run only after Validation.checkAmount has passed; Double.parseDouble still
     * throws NumberFormatException on empty or non-numeric text, and the fee string comes from the
     * service id plus that amount.
     */
    private DetailsForPay getDetailsForPay(String identifier){
        String amount = txtAmount.getText().toString();

        String fees = HelperFunctions.getServiceFees(this , "000003001001" ,Double.parseDouble(amount) );

        DetailsForPay details = new DetailsForPay();
        ArrayList<String> describtionNames = new ArrayList<>();
        ArrayList<String> describtionPayment = new ArrayList<>();

        // Labels and values are paired by position: index 0 service name, 1 payment identifier, 2
        // fees, 3 amount, so adding a row means adding to both lists in the same slot.
        describtionNames.add(getString(R.string.Pay_ServiceName));
        describtionNames.add(getString(R.string.common_pay_using));
        describtionNames.add(getString(R.string.Pay_serviceFees));
        describtionNames.add(getString(R.string.Pay_Amount));


        describtionPayment.add(getString(R.string.title_activity_sadagat));
        // This is the PAN for card payments or the expanded wallet number for mobile payments,
        // depending on which branch of onClick calls in.
        describtionPayment.add(identifier);
        describtionPayment.add(fees);
        describtionPayment.add(amount);

        ExtrasHelper.fillPaymentDetails(details , describtionNames ,describtionPayment ,amount ,fees );

        return  details;
    }

    /**
     * Same body as the card request minus pan and expDate, plus mobileWalletNumber; identifier
     * must already be set by onClick, since getFullMobileNumber expands it here.
     */
    private String getMWPartialJSONRequest() {
        JSONObject request = new JSONObject();
        String jsonRequest = null;
        try {
            request.put("amount", txtAmount.getText().toString());
            request.put("serviceId", "000003001001");

            request.put("authType", "10");
            JSONObject paymentInfo = new JSONObject();

            paymentInfo.put("PId", projectId);
            paymentInfo.put("CId", categoryId);
            request.put("paymentInfo", paymentInfo);
            request.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(identifier));

            jsonRequest = request.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return jsonRequest;
    }

    /**
     * Spinner adapter that paints the closed spinner's text white while drop-down rows keep the
     * layout's own styling.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        public int hideItemPostion;
        /**
         * Holds the same list object passed to the superclass, so clearing or refilling that list
         * changes what this field sees too.
         */
        public List<String> dates;

        public CustomAdapter(Context context, int textViewResourceId, List<String> items) {
            super(context, textViewResourceId , items);
            dates=items;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            // The cast assumes the item layout's root is a TextView, which ArrayAdapter also
            // requires when given only a layout resource id.
            TextView v=(TextView) super.getView(pos, cnvtView, prnt);
            v.setTextColor(Color.WHITE);
            return v;
        }

        // Drop-down rows are always inflated fresh, ignoring the recycled view
        private View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
            return super.getDropDownView(pos, null, prnt);

        }
    }
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         // Views are looked up after setContentView; every findViewById below depends on this
         // layout being set first.
         setContentView(R.layout.activity_sadagaat);


         Toolbar toolbar_immediateTransfer = (Toolbar) findViewById(R.id.my_toolbar);
         toolbar_immediateTransfer.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
         toolbar_immediateTransfer.setTitle(getResources().getString(R.string.title_activity_sadagat));
         toolbar_immediateTransfer.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

         toolbar_immediateTransfer.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 onBackPressed();
             }
         });
         final TextInputLayout amount_layout = (TextInputLayout) findViewById(R.id.amount_layout);

         txtAmount =(EditText) findViewById ( R.id.amount );
         allCategory = (Spinner) findViewById(R.id.CategoryList);
         allProject = (Spinner)findViewById(R.id.ProjectList);
         final ImageView arrowdown=(ImageView)findViewById(R.id.payment_arrowdown);
         // Hidden until showPanFields runs later in onCreate with this arrow among its arguments.
         arrowdown.setVisibility(View.GONE);

         final TextInputLayout paymentMethod_layout = (TextInputLayout) findViewById(R.id.paymentMethod_layout);
         paymentMethod_layout.setVisibility(View.GONE);
         txtCardNumber = (EditText)findViewById(R.id.payment_method);

         card_expDate_layout = (TextInputLayout) findViewById(R.id.card_expDate_layout);
         card_expDate_layout.setVisibility(View.GONE);

         txtExpDate = (EditText)findViewById(R.id.edit_card_expDate);
         txtExpDate.setVisibility(View.GONE);

         txtExpDate.setFocusable(true);
         txtExpDate.setClickable(true);
         // TYPE_NULL keeps the soft keyboard away, so the date is only entered through the
         // calendar; the click and the focus listeners both open it, so tapping or moving focus
         // reaches the picker.
         txtExpDate.setInputType(InputType.TYPE_NULL);

         txtExpDate.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 HelperFunctions.showCalender(Sadagaat.this, txtExpDate);
             }
         });

         txtExpDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if(hasFocus){
                     HelperFunctions.showCalender(Sadagaat.this, txtExpDate);
                 }
             }
         });

         txtCardNumber.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // Once the card field reaches 16 characters the expiry field appears; below that
                 // it is hidden. Every edit, including reaching the 16th digit, clears any chosen
                 // expiry so it cannot stay paired with a different card number.
                 if (s.length() >= 16) {
                     card_expDate_layout.setVisibility(View.VISIBLE);
                 } else {
                     card_expDate_layout.setVisibility(View.GONE);
                 }

                 txtExpDate.setText("");
             }

             @Override
             public void afterTextChanged(Editable s) {

             }
         });

         ImageView help = (ImageView) findViewById(R.id.help);

         help.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 HelpMessages helpMessages = new HelpMessages();
                 // The help dialog is keyed by the same service id sent with the payment.
                 helpMessages.showAlert(Sadagaat.this, getResources().getString(R.string.help_closeBTN), "000003001001");
             }
         });


         arrowdown.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 GetEntities.loadCards(Sadagaat.this, txtCardNumber, txtExpDate);
             }
         });

         radioPaymentMethod = (RadioGroup) findViewById(R.id.radioPaymentMethod);


         radioPanPayment = (RadioButton) findViewById ( R.id.radioPanPayment );
         radioMobilePayment = (RadioButton) findViewById ( R.id.radioMobilePayment );
         // The radio group and both buttons are made visible and enabled explicitly, since the
         // shared layout is also used by screens that hide them.
         radioPaymentMethod.setVisibility(View.VISIBLE);
         radioPanPayment.setVisibility(View.VISIBLE);
         radioMobilePayment.setVisibility(View.VISIBLE);
         radioPanPayment.setEnabled(true);
         radioMobilePayment.setEnabled(true);




         final Button continueButton = (Button) findViewById(R.id.continue_button);
         continueButton.setOnClickListener(this);



         amount_layout.setHint(getResources().getString(R.string.amount));
         paymentMethod_layout.setHint(getResources().getString(R.string.cardNumber));
         card_expDate_layout.setHint(getResources().getString(R.string.changeIpin_ExpDate));

         radioPaymentMethod.setVisibility(View.VISIBLE);
         radioPaymentMethod.setVisibility(View.VISIBLE);

         // Applies the card layout once at start-up; the listener below fires only on later
         // changes, so without this call the initial fields would not match the card option.
         HelperFunctions.showPanFields(this, radioPanPayment, arrowdown, paymentMethod_layout, card_expDate_layout,
                 txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));

         radioPanPayment.setOnCheckedChangeListener( new RadioButton.OnCheckedChangeListener(){

             @Override
             public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                 // Only reacts when this button becomes checked; when it is unchecked because the
                 // wallet option was chosen, b is false and nothing runs.
                 if (b) {
                     HelperFunctions.showPanFields(Sadagaat.this, radioPanPayment, arrowdown, paymentMethod_layout, card_expDate_layout,
                             txtCardNumber, txtExpDate, getResources().getString(R.string.cardNumber));
                 }
             }

         } );



         radioMobilePayment.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                     if (b) {
                         // The wallet layout reuses txtCardNumber as the wallet number input, with
                         // the wallet hint in place of the card hint.
                         HelperFunctions.showMobileWalletFields(Sadagaat.this, radioMobilePayment,
                                 arrowdown, paymentMethod_layout, card_expDate_layout, txtCardNumber, getResources().getString(R.string.walletNumber));
                     }
                 }
             }
         );


         final ArrayList<String> sectorToSpinner = new ArrayList<>();
         final ArrayList<String> projectToSpinner = new ArrayList<>();
         final SuperApplication appData = SuperApplication.get();
         JSONObject json = null;


         try{
             // If loading or parsing fails, the error is logged and sectorToSpinner keeps whatever
             // names were added before the failure, possibly none.
             json = HelperFunctions.loadJSONFromAsset(Sadagaat.this,fileName );
             sectors = json.getJSONArray("content");




             for (int i = 0; i < sectors.length(); i++) {
                 JSONObject objc = sectors.getJSONObject(i);
                 // Language 0 picks the English name; any other value picks the Arabic one. The
                 // same rule applies to project names.
                 sectorToSpinner.add( appData.getLanguage() == 0 ? objc.getString("sectorNameEn") : objc.getString("sectorNameAr"));
             }
         }
         catch (Exception e){
             Timber.e(e, e.getMessage());
         }

         CustomAdapter adapter = new CustomAdapter(Sadagaat.this, R.layout.whilte_background_spinner_item, sectorToSpinner);
         allCategory.setAdapter(adapter);

         // Android reports the initially shown item after the adapter is set, so categoryId and
         // the project list are normally filled without the user touching the spinner.
         allCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                 try {
                     JSONObject obj = sectors.getJSONObject(i);
                     // The shared list is cleared and refilled, and a fresh adapter is set, which
                     // resets the project spinner so its listener picks a projectId from the new
                     // projects array.
                     projectToSpinner.clear();
                     projects = obj.getJSONArray("projectslist");
                     categoryId = obj.getString("sectorId");




                     // Project names are added in array order, which keeps spinner position x
                     // equal to index x in projects for the project listener.
                     for (int x = 0; x < projects.length(); x++) {
                         JSONObject sectorObject = projects.getJSONObject(x);
                         String str = appData.getLanguage() == 0 ? sectorObject.getString("projectNameEn") : sectorObject.getString("projectNameAr");
                         projectToSpinner.add(str);
                     }
                 CustomAdapter adapterpro = new CustomAdapter(Sadagaat.this, R.layout.whilte_background_spinner_item, projectToSpinner);
                     allProject.setAdapter(adapterpro);
                 }
                 catch (Exception e) {
                     Timber.e(e, e.getMessage());
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> adapterView) {

             }
         });


         allProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                 try {
                     // Position i maps directly into projects because the project spinner was
                     // filled in the same order; an exception here leaves projectId at its
                     // previous value.
                     JSONObject obj = projects.getJSONObject(i);
                     projectId = obj.getString("projectId");
                 }
                 catch (Exception e){
                     Timber.e(e, e.getMessage());
                 }
             }

             @Override
             public void onNothingSelected(AdapterView<?> adapterView) {

             }
         });

         GetEntities.getPANs(Sadagaat.this, txtCardNumber, txtExpDate);

         // Loaded last so the static label map is ready before Pay can call back into
         // prepareResult or prepareMWResult.
         responseResourcesStrings = loadResponseStringResources();

    }

    @Override
    public void onResume(){
        SuperApplication appData = SuperApplication.get();

        // The flag is cleared before starting the lock screen; otherwise coming back here would
        // start it again on every resume.
        if(appData.isAppInBackground()){
            appData.setAppInBackground(false);

            startActivity(new Intent(this, Confirm_AppLock.class));
        }

        super.onResume();
    }

    private HashMap<String,String> loadResponseStringResources(){

        HashMap<String, String> responseResourcesStrings = new HashMap<>();

        // Keys match the response field names used in the result paths, such as ReceiptNo,
        // receiptId and the paymentInfo keys PId and CId, so labels can be looked up by field
        // name.
        responseResourcesStrings.put("ReceiptNo", getResources().getString(R.string.sadagat_ReceiptNo));
        responseResourcesStrings.put("CId", getResources().getString(R.string.common_sadagaat_category_id));
        responseResourcesStrings.put("PId", getResources().getString(R.string.common_sadagaat_project_id));
        responseResourcesStrings.put("receiptId", getResources().getString(R.string.sadagat_receiptId));
        responseResourcesStrings.put("amount", getResources().getString(R.string.amount));
        responseResourcesStrings.put("fees", getResources().getString(R.string.common_fees));
        responseResourcesStrings.put("tranTimestamp", getResources().getString(R.string.common_timestamp));
        responseResourcesStrings.put("mobileWalletNumber" , getResources().getString(R.string.walletNumber));

        return responseResourcesStrings;
    }

     /**
      * Called by name through the "method_name" extra together with this class, so renaming it
      * breaks the result display. It logs the length of the result JSON.
      */
     public static Bundle prepareResult(SyberAppResults results){
         Log.d("result", "Result");
         Log.d("result", String.valueOf(results.getJsonResults().length()));
         // The card result groups the amount with the two receipt fields, unlike the wallet
         // result, which groups the amount with fees and timestamp.
         return HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String [] {"$.amount", "$.responseData.ReceiptNo", "$.responseData.receiptId"},
                new String[] {"$.paymentInfo.PId", "$.paymentInfo.CId"},
                new String[] {"$.fees", "$.tranTimestamp"}, responseResourcesStrings);
     }

    /**
     * Named through the "method_name" extra in the mobile-wallet branch of onClick, so renaming it
     * breaks that result display; it reads the same static label map as prepareResult.
     */
    public static Bundle prepareMWResult(SyberAppResults results){
        return  HelperFunctions.parseBundleResultsJSONPath(results.getJsonResults(),
                new String [] {"$.mobileWalletNumber"},
                new String[] {"$.paymentInfo.PId", "$.paymentInfo.CId"},
                new String[] {"$.amount", "$.fees", "$.tranTimestamp"}, responseResourcesStrings);
    }
 
    /**
     * Both payment branches send this URL, so card and wallet payments share one endpoint.
     */
    public static String getSadagaatURL(){
        return API_URL.PAYMENT;
    }

    @Override
    public void onClick(View view) {
        float amount = .5f;

        ColorMatrix matrix = new ColorMatrix(new float[] {
                amount,  amount,  amount,  0f,   0f,
                amount,  amount,  amount,  0f,   0f,
                amount,  amount,  amount,  0f,   0f,
                0f,  0f,  0f,  1f,   0f,
                0f,  0f,  0f,  0f,   0f,  1f,  0f } );

        matrix.setSaturation(0);

        switch(view.getId()){
            case R.id.continue_button:

                // Both fields are read before the branch; in the wallet branch the card field's
                // text is read again as the wallet number.
                PAN = txtCardNumber.getText().toString();
                expDate = txtExpDate.getText().toString();
                if (radioPanPayment.isChecked()) {
                    Log.d("radioButton" , "radio button");
                    // The && chain stops at the first failing check, in the order amount, card
                    // number, expiry date, so later checks run only once earlier ones pass.
                    if(Validation.checkAmount(Sadagaat.this, txtAmount.getText().toString())
                            && Validation.checkCard(Sadagaat.this, PAN) &&
                            Validation.checkNotEmpty(this, expDate, R.string.Card_Add_date_Validation)){
                        Intent pay = new Intent(Sadagaat.this, Pay.class);
                        // CLEAR_TOP finishes any activities above an existing Pay instance in the
                        // task instead of stacking another one on top.
                        pay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pay.putExtra("method", "sadagat");
                        pay.putExtra("pan", PAN);
                        pay.putExtra("expDate", expDate);
                        pay.putExtra("activity", Sadagaat.class.getSimpleName());
                        pay.putExtra("amount", txtAmount.getText().toString());
                        pay.putExtra("categoryId", categoryId);
                        pay.putExtra("projectId", projectId);
                        pay.putExtra("ServiceType", "payment");
                        pay.putExtra("serviceMethodType", "cardPayment");
                        pay.putExtra("identifier", PAN);
                        Log.d("radioButton" , "radio button");
                        pay.putExtra("serviceId", "000003001001");
                        pay.putExtra("title", getResources().getString(R.string.title_activity_sadagat));
                        // 1 marks a card payment here; the wallet branch sends 2.
                        pay.putExtra("payment_method", 1);
                        pay.putExtra("url", getSadagaatURL());

                        // The request JSON is stored together with this class under "class_name",
                        // which along with "method_name" lets the result be formatted by the
                        // matching static method.
                        ExtrasHelper.putJsonRequestExtra(pay , "json_request", getCardPartialJSONRequest() , Sadagaat.class , "class_name" );
                        pay.putExtra("method_name" , "prepareResult");
                        pay.putExtra("details" ,getDetailsForPay(PAN) );

                        startActivity(pay);
                    }
                }else if (radioMobilePayment.isChecked()) {


                    walletNo = txtCardNumber.getText().toString();

                    // The raw entry is normalized first; the checks below and getFullMobileNumber
                    // all work on this normalized identifier.
                    identifier = Validation.preparePhoneNum(walletNo);


                    // Amount is checked first, then the phone format, then the wallet rule; &&
                    // stops at the first failure.
                    if (Validation.checkAmount(Sadagaat.this, txtAmount.getText().toString()) &&
                            Validation.checkSinglePhone(Sadagaat.this, identifier) &&
                            Validation.checkMobileWallet(Sadagaat.this, identifier)) {
                        Intent i = new Intent(Sadagaat.this, Pay.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        i.putExtra("method", "sadagat");
                        i.putExtra("activity", Sadagaat.class.getSimpleName());
                        i.putExtra("amount", txtAmount.getText().toString());
                        i.putExtra("categoryId", categoryId);
                        i.putExtra("projectId", projectId);
                        i.putExtra("ServiceType", "payment");
                        i.putExtra("serviceMethodType", "cardPayment");





                        // The wallet number appears both as its own extra and as the identifier,
                        // and the same expanded value goes into the JSON request and the details
                        // summary.
                        i.putExtra("mobileWalletNumber" , HelperFunctions.getFullMobileNumber(identifier));
                        i.putExtra("identifier", HelperFunctions.getFullMobileNumber(identifier));
                        i.putExtra("serviceId", "000003001001");
                        i.putExtra("title", getResources().getString(R.string.title_activity_sadagat));
                        i.putExtra("payment_method", 2);
                        i.putExtra("url", getSadagaatURL());
                        ExtrasHelper.putJsonRequestExtra(i , "json_request", getMWPartialJSONRequest() , Sadagaat.class , "class_name" );
                        // This selects the wallet result layout instead of prepareResult's card
                        // layout.
                        i.putExtra("method_name" , "prepareMWResult");
                        i.putExtra("details" , getDetailsForPay(identifier));

                        startActivity(i);
                    }
                }
                else{
                    // Reached when neither radio button is checked.
                    HelperFunctions.showResponseAlert(this, getString(R.string.must_select_one_payment_method));
                }
                break;

        }
    }
}
