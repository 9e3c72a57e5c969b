/*
 * Lets the user edit or delete one saved card, starting from values passed in the launching
 * intent, and keeps the local database in step with the server's answer. Each save or delete is
 * sent as an intent to the JSONExchange service, and replies come back as local broadcasts tagged
 * with one of three action strings, which onReceiveBroadcast routes to editResponse,
 * deleteResponse or the card-info check. Fields typed at save time are copied into the new*
 * fields, which the request builders and editResponse then read. Two flags track whether a request
 * is pending, and a prefix table loaded from an asset picks the logo stored with the card.
 */
package com.solbenix.activities.entities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class EditCard extends AppCompatActivity implements View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Each of these three strings is both the return_intent given to JSONExchange and the action
     * registered with LocalMessenger, so onReceiveBroadcast can tell the replies apart.
     */
    public static final String EDIT_RETURN_INTENT = "com.solbenix.app.broadcast.main.editcard";
    public static final String DELETE_RETURN_INTENT = "com.solbenix.app.broadcast.main.deletecard";
    public static final String RETURN_INTENT_GET_INFO = "com.solbenix.app.broadcast.main.getinfo";
    /**
     * Snapshot of the form taken by callEditService; the edit request builders and editResponse
     * read these rather than the live views.
     */
    public String newPan, newExpiryDate, newName;
    public EditText txtEditPan, txtEditDate, txtEditAlias, txtNumber;
    public ProgressView progressView;
    public Card card;
    public RadioButton radioPrimary, radioBeneficiary;
    public String shareText;
    public CheckBox isDefault;
    public TextInputLayout DateLayout;
    /**
     * Set only in callEditService, so it is null until the first edit attempt.
     */
    public Boolean newDefault;
    public ProgressView progressCircle;
    /**
     * Each map holds a "prefix" and a lowercased "bankLogo" entry, filled by loadJsonFile and
     * searched by bankLogo.
     */
    public List<HashMap<String, String>> bankDataList;
    public final String banksPrefixFile = "BanksPrefix.json";

    /**
     * isRequestSent becomes true and isResultsReceived false when an edit or delete is started;
     * any incoming broadcast sets isResultsReceived back to true.
     */
    public boolean isResultsReceived = false, isRequestSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);
        // The card must be built before the views below are filled from it.
        card = loadCard(getIntent());

        Toolbar toolbar =  findViewById(R.id.my_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Card_Edit_toolBar_title));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));

        RelativeLayout layout = findViewById(R.id.cardTypeLayout);
        layout.setVisibility(View.VISIBLE);

        TextInputLayout txtAliasLayout = findViewById(R.id.edit_card_Name_layout);
        TextInputLayout txtPanLayout = findViewById(R.id.edit_card_PAN_layout);
        DateLayout = findViewById(R.id.edit_card_expDate_layout);
        progressView = findViewById(R.id.progressCircle);

        txtAliasLayout.setHint(getResources().getString(R.string.AddCard_Name));
        txtPanLayout.setHint(getResources().getString(R.string.AddCard_PAN));
        DateLayout.setHint(getResources().getString(R.string.AddCard_ExpDate));

        txtEditPan = findViewById(R.id.edit_card_PAN);
        txtEditDate = findViewById(R.id.edit_card_expDate);
        txtEditAlias = findViewById(R.id.edit_card_AliasName);

        isDefault = findViewById(R.id.edit_card_default);

        ImageView deleteCard = findViewById(R.id.delete);
        ImageView save = findViewById(R.id.save);

        txtEditAlias.setText(card.getName());
        txtEditPan.setText(card.getPAN());
        txtEditDate.setText(card.getExpDate());
        // With TYPE_NULL no keyboard opens, so the date can only be set through the calendar shown
        // on click or on gaining focus.
        txtEditDate.setFocusable(true);
        txtEditDate.setClickable(true);
        txtEditDate.setInputType(InputType.TYPE_NULL);
        // The shared text is the PAN as loaded, not whatever is typed into the field later.
        shareText = card.getPAN();
        ImageView share = findViewById(R.id.share);
        share.setOnClickListener(this);

        txtEditDate.setOnClickListener(view -> HelperFunctions.showCalender(EditCard.this, txtEditDate));
        txtEditDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                HelperFunctions.showCalender(EditCard.this, txtEditDate);
            }
        });
        isDefault.setChecked(card.getIsDefault());
        deleteCard.setOnClickListener(this);
        save.setOnClickListener(this);

        // Pressing Enter or Done in the PAN field calls callEditService directly, without the
        // prefix check and pending-request check that the save button goes through.
        txtEditPan.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if ((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                callEditService();
            }
            return false;
        });

        txtEditPan.setGravity(Gravity.START);
        txtEditDate.setGravity(Gravity.START);
        txtEditAlias.setGravity(Gravity.START);

        // Loaded before any save can happen, since editResponse needs the prefix table to choose a
        // logo.
        loadJsonFile(banksPrefixFile);
        RadioGroup radioRole = findViewById(R.id.radioCard);
        radioPrimary = findViewById(R.id.radioPrimary);
        radioBeneficiary = findViewById(R.id.radioBeneficiary);
        radioPrimary.setOnClickListener(this);
        radioBeneficiary.setOnClickListener(this);

        // A card arriving with no exp_date extra is treated as a beneficiary card, which has no
        // expiry date or default flag to edit.
        if(card.getExpDate() != null){
            radioPrimary.setChecked(true);
            isDefault.setVisibility(View.VISIBLE);
        }else {
            radioBeneficiary.setChecked(true);
            isDefault.setVisibility(View.GONE);
            DateLayout.setVisibility(View.GONE);
        }


        // The empty listener and the two unclickable buttons keep the role fixed at what was
        // chosen above, so the radio cases in onClick only change visibility.
        radioRole.setOnCheckedChangeListener((group, checkedId) -> {});
        radioPrimary.setClickable(false);
        radioBeneficiary.setClickable(false);

        // All three actions deliver to this activity's onReceiveBroadcast.
        LocalMessenger.getInstance().setListener(getApplicationContext(), EDIT_RETURN_INTENT, this);
        LocalMessenger.getInstance().setListener(getApplicationContext(),DELETE_RETURN_INTENT,this);
        LocalMessenger.getInstance().setListener(getApplicationContext(), RETURN_INTENT_GET_INFO, this);

    }

    /**
     * Missing extras give id 0, is_default false and null for each string field.
     */
    private Card loadCard(Intent intent) {

        Card card = new Card();
        card.setId(intent.getIntExtra("id", 0));
        card.setIsDefault(intent.getBooleanExtra("is_default", false));
        card.setLastBalance(intent.getStringExtra("last_balance"));
        card.setName(intent.getStringExtra("name"));
        card.setIsVirtual(intent.getStringExtra("is_virtual"));
        card.setBankLogo(intent.getStringExtra("bank_logo"));
        card.setExpDate(intent.getStringExtra("exp_date"));
        card.setPAN(intent.getStringExtra("pan"));

        return card;
    }

    public static String getEditURL()
    {
        return API_URL.EDIT_CARD;
    }

    public static String getDeleteURL()
    {
        return API_URL.DELETE_CARD;
    }

    /**
     * Unlike the edit and delete URLs, the card id is not appended to this one.
     */
    public static String getCardInfoURL(){
        return API_URL.CARDINFO;
    }

    public static String getEditBeneficiaryURL()
    {
        return API_URL.EDIT_BENEFICIARY_CARD;
    }

    public static String getDeleteBeneficiaryURL()
    {
        return API_URL.DELETE_BENEFICIARY_CARD;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;

            case R.id.save:
                // A second save or delete is refused only while a request is out and no reply has
                // come back yet. isResultsReceived is cleared with each request.
                if(isRequestSent && !isResultsReceived){
                    Toast.makeText(this,getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
                }else{
                    // Cards with this prefix are edited directly, others are looked up first
                    if(txtEditPan.getText().toString().startsWith("639256") ){
                        callEditService();
                    }else{
                        callGetInfoService();
                    }
                }

                break;

            case R.id.delete:

                if(isRequestSent && !isResultsReceived){
                    Toast.makeText(this,getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
                }else{
                    // Any exception from the delete call is logged, and the dialog is dismissed
                    // whether or not it succeeded.
                    DialogInterface.OnClickListener liston = (dialog, which) ->
                    {

                        try {

                            callDeleteService();

                        } catch (Exception e) {
                            Timber.e(e, e.getMessage());
                        }

                        dialog.dismiss();
                    };

                    DialogInterface.OnClickListener listoff = (dialog, which) ->
                    {
                        dialog.dismiss();
                    };

                    HelperFunctions.showChoiceDialog(this, getString(R.string.delete_confirmation_title), getString(R.string.Card_Delete_Confirmation_Dialog), getString(R.string.confirmation_BtnYes), liston, getString(R.string.confirmation_BtnNo), listoff);
                }


                break;

            // Both radio cases only show or hide the default box and date field.
            case R.id.radioPrimary:
                isDefault.setVisibility(View.VISIBLE);
                DateLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.radioBeneficiary:
                isDefault.setVisibility(View.GONE);
                DateLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Reads the form, stops early if nothing changed, validates, then sends a PUT to the primary
     * or beneficiary edit URL, chosen by whichever radio button is checked.
     */
    private void callEditService() {

        if (HelperFunctions.isNetworkAvailable()) {

            newPan = txtEditPan.getText().toString();
            newName = txtEditAlias.getText().toString();
            newExpiryDate = txtEditDate.getText().toString();
            newDefault = isDefault.isChecked();
            // The comparison uses the typed date before the beneficiary replacement below; for a
            // beneficiary card the stored date is null, so this check is false and such a card
            // never counts as unchanged.
            if(isSameCard(card, newPan, newExpiryDate, newName, newDefault)){
                Toast.makeText(this, getResources().getString(R.string.entity_not_changed), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }else{
                if(radioBeneficiary.isChecked()){
                    // Beneficiary cards hide the date field, so a fixed non-empty value is put in
                    // place to get past the empty-date check in checkFields; the beneficiary
                    // request does not send it.
                    newExpiryDate = "1111";
                }

                if(checkFields(newPan, newExpiryDate)) {

                    progressView.setVisibility(View.VISIBLE);

                    Intent jsonService = new Intent(this, JSONExchange.class);

                    if (radioPrimary.isChecked()){
                        // The card id is appended to the base URL, so a card with id 42 goes to
                        // EDIT_CARD followed by "42".
                        jsonService.putExtra("url", getEditURL().concat(String.valueOf(card.getId())));
                        jsonService.putExtra("json_request", getEditPartialJSONRequest());
                    }
                    else if(radioBeneficiary.isChecked()){
                        jsonService.putExtra("url", getEditBeneficiaryURL().concat(String.valueOf(card.getId())));
                        jsonService.putExtra("json_request", getEditBeneficiaryPartialJSONRequest());
                    }

                    jsonService.putExtra("return_intent", EDIT_RETURN_INTENT);
                    jsonService.putExtra("http_method", "PUT");


                    startService(jsonService);
                    // Marks a request as pending so the save and delete buttons show the wait
                    // message until a broadcast arrives.
                    isRequestSent = true;
                    isResultsReceived = false;
                }
            }

        } else {

            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }

    }

    /**
     * Sends a DELETE with an empty JSON body to the primary or beneficiary URL for this card's id,
     * chosen by the checked radio button.
     */
    private void callDeleteService() {

        if (HelperFunctions.isNetworkAvailable()) {

            progressView.setVisibility(View.VISIBLE);

            Intent jsonService = new Intent(this, JSONExchange.class);

            if(radioPrimary.isChecked())
                jsonService.putExtra("url", getDeleteURL().concat(String.valueOf(card.getId())));
            else if (radioBeneficiary.isChecked())
                jsonService.putExtra("url", getDeleteBeneficiaryURL().concat(String.valueOf(card.getId())));

            jsonService.putExtra("json_request", getDeletePartialJSONRequest());
            jsonService.putExtra("return_intent", DELETE_RETURN_INTENT);
            jsonService.putExtra("http_method", "DELETE");

            startService(jsonService);
            isRequestSent = true;
            isResultsReceived = false;

            Log.d("Request sent>>>>", "YES");
        } else {
            Log.d("Request sent>>>>", "Network not available");
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }

    }

    /**
     * Does not show the progress view or change the pending-request flags; those are set once
     * callEditService sends the edit.
     */
    private void callGetInfoService() {
        if(HelperFunctions.isNetworkAvailable()){
            Intent jsonGetInfoService = new Intent(this, JSONExchange.class);
            jsonGetInfoService.putExtra("url", getCardInfoURL());
            jsonGetInfoService.putExtra("return_intent", RETURN_INTENT_GET_INFO);
            jsonGetInfoService.putExtra("json_request", getCardInfoPartialJSONRequest());
            jsonGetInfoService.putExtra("http_method", "POST");
            startService(jsonGetInfoService);
        }else {
            HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
        }

    }

    /**
     * Primary-card body: PAN, expiry date, alias and default flag from the snapshot fields;
     * returns null if building fails.
     */
    private String getEditPartialJSONRequest() {

        JSONObject editCardRequest = new JSONObject();
        String request = null;

        try {
            editCardRequest.put("pan", newPan);
            editCardRequest.put("expDate", newExpiryDate);
            editCardRequest.put("aliasName", newName);
            editCardRequest.put("defaultCard", newDefault);

            request = editCardRequest.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return request;

    }

    /**
     * Always yields the text of an empty object, "{}".
     */
    private String getDeletePartialJSONRequest() {

        JSONObject deleteRequest = new JSONObject();
        String request = null;

        try {
            request = deleteRequest.toString();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return request;
    }

    private String getCardInfoPartialJSONRequest(){
        JSONObject body = new JSONObject();
        String jsonBody = null ;

        // A fresh random id is made for each lookup request.
        UUID tranID = UUID.randomUUID();

        try {

            Log.d("get Card Field:::", String.valueOf(txtEditPan.getText().length()));
            body.put("transactionId", tranID);

            body.put("pan", txtEditPan.getText().toString());
            body.put("serviceId", "000009001016");
            body.put("authType", "10");



            jsonBody = body.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonBody;

    }

    /**
     * Beneficiary body carries only the PAN and alias, with no date or default flag.
     */
    private String getEditBeneficiaryPartialJSONRequest(){
        JSONObject editRequest = new JSONObject();
        String jsonData = null;

        try {

            editRequest.put("pan", newPan);

            editRequest.put("aliasName", newName);

            jsonData = editRequest.toString();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return jsonData;

    }

    @Override
    public void onReceiveBroadcast(Intent res) {

        try {
            // Set before anything else, so a reply that fails to parse still releases the
            // pending-request guard.
            isResultsReceived = true;
            SyberAppResults serviceResults = res.getParcelableExtra("syberapp_results");
            // Only JSONException is caught below; other exceptions from a reply propagate.
            progressView.setVisibility(View.GONE);


            if (EDIT_RETURN_INTENT.equals(res.getAction())) {

                editResponse(res.getParcelableExtra("syberapp_results"));

            } else if (DELETE_RETURN_INTENT.equals(res.getAction())) {

                deleteResponse(res.getParcelableExtra("syberapp_results"));

            } else {

                String jsonData = serviceResults.getJsonResults();
                JSONObject serviceResult = new JSONObject(jsonData);
                if (serviceResult.has("errorCode")) {
                    // Language 0 selects the English error text; any other value selects the
                    // Arabic one.
                    if (SuperApplication.get().getLanguage() == 0) {
                        HelperFunctions.showResponseAlert(this, serviceResult.getString("errorMessageEn") + " ( " + serviceResult.getString("errorCode") + " )");
                    } else {
                        HelperFunctions.showResponseAlert(this, serviceResult.getString("errorMessageAr") + " ( " + serviceResult.getString("errorCode") + " )");
                    }
                } else {

                    if (RETURN_INTENT_GET_INFO.equals(res.getAction())) {

                        Timber.d("GETCardInfo:: %s", serviceResults.getJsonResults());
                        // A reply with no errorCode means the lookup succeeded, so the edit is
                        // sent now using the current form values.
                        callEditService();

                    }
                }
            }

        }catch(JSONException jsonEx){
            jsonEx.printStackTrace();

        }

    }

    /**
     * A non-empty reply body is read as an error to show; an empty body means success, after which
     * the local database is updated and the screen is closed.
     */
    private void editResponse(SyberAppResults response){

        String jsonData = response.getJsonResults();

        // Re-checks the same snapshot values that passed before sending, so normally this is true.
        if(checkFields(newPan, newExpiryDate)){
            try {
                if (null != jsonData && ! jsonData.isEmpty()) {
                    JSONObject serviceResult = new JSONObject(jsonData);
                    if (SuperApplication.get().getLanguage() == 0) {
                        HelperFunctions.showResponseAlert(this, serviceResult.getString("errorMessageEn") + " ( " + serviceResult.getString("errorCode") + " )");
                    } else {
                        HelperFunctions.showResponseAlert(this, serviceResult.getString("errorMessageAr") + " ( " + serviceResult.getString("errorCode") + " )");
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.Card_Edit_Success), Toast.LENGTH_LONG).show();
                    DBConnection db = new DBConnection(this);
                    db.open();

                    db.open();
                    User u = db.getUserData();
                    if(radioPrimary.isChecked()){
                        List<Card> cards = u.getCards();
                        // If no prefix matches, the fixed fallback name is stored instead of an
                        // empty logo.
                        String logo =  bankLogo(newPan);
                        if (bankLogo(newPan).isEmpty()) {
                            logo = "umer_card";
                        }
                        // When this card is being made default, every stored card currently marked
                        // default is first saved with the flag cleared, so only this card ends up
                        // marked; the final update below sets this card's own values last.
                        for (int i = 0; i < cards.size(); i++) {
                            Card c = cards.get(i);
                            if (newDefault && c.getIsDefault())
                                db.update_card(c.getId(), c.getName(), c.getPAN(), String.valueOf(c.getExpDate()), false, c.getBankLogo(), c.getBankLogo());
                        }
                        // The same logo value is passed for both logo arguments, as in the
                        // clearing loop above.
                        db.update_card(card.getId(), newName, newPan, newExpiryDate, newDefault, logo, logo);
                    }else if(radioBeneficiary.isChecked()){
                        String logo =  bankLogo(newPan);
                        if (bankLogo(newPan).isEmpty()) {
                            logo = "umer_card";
                        }
                        db.update_beneficiary_card(card.getId(), newName, newPan, logo);
                    }
                    // Closed before onBackPressed so the connection is released before the
                    // activity finishes.
                    db.close();
                    Log.d("EditCard>>>", "before onBackPressed");
                    onBackPressed();
                }
            }catch (Exception e){
                Timber.e(e, e.getMessage());
            }


        }

    }

    /**
     * Shows an alert and returns false on the first rule broken: a PAN of 15 or 20 characters
     * fails on length, while a 16-character PAN with an empty date fails on the date; 16 to 19
     * characters plus any non-empty date passes.
     */
    public boolean checkFields(String pan, String date){

        if (pan.length() < 16 || pan.length() > 19) {
            HelperFunctions.showResponseAlert(EditCard.this,getResources().getString(R.string.Card_Add_Length_Validation));
            return false;
        }
        else if (pan.length() >= 16 && pan.length() <= 19 && date.equals("")){
            HelperFunctions.showResponseAlert(EditCard.this,getResources().getString(R.string.Card_Add_date_Validation));
            return false;
        }
        return true;

    }

    /**
     * All four values must match the loaded card; name and date are compared with equals, so a
     * null stored name or date never matches.
     */
    private boolean isSameCard(Card card, String pan, String date, String name, boolean isDefault)
    {
        if(pan.equals(card.getPAN()) && date.equals(card.getExpDate()) && name.equals(card.getName()) && isDefault == card.getIsDefault().booleanValue())
            return true;
        else
            return false;
    }

    /**
     * Same reply convention as editResponse: a non-empty body is an error to show, and an empty
     * body means the card was deleted on the server.
     */
    private void deleteResponse(SyberAppResults response){
        String jsonData = response.getJsonResults();
        try{
            if(null != jsonData && ! jsonData.isEmpty()){
                JSONObject serviceResult = new JSONObject(jsonData);
                if(SuperApplication.get().getLanguage() == 0){
                    HelperFunctions.showResponseAlert(EditCard.this,serviceResult.getString("errorMessageEn") + " ( " + serviceResult.getString("errorCode") + " )" );
                }


                else{
                    HelperFunctions.showResponseAlert(EditCard.this,serviceResult.getString("errorMessageAr")+ " ( " + serviceResult.getString("errorCode") + " )");
                }

            }else{
                Toast.makeText(this,getString(R.string.Card_delete_Success),Toast.LENGTH_LONG).show();
                DBConnection db = new DBConnection(this);
                db.open();
                // Removes the row from the primary or beneficiary table, matching the URL used in
                // callDeleteService.
                if(radioPrimary.isChecked())
                    db.delete_card(card.getId());
                else if(radioBeneficiary.isChecked())
                    db.delete_beneficiary_card(card.getId());

                db.close();

                onBackPressed();
            }
        }
        catch (Exception e)
        {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Scans every entry without stopping, so when several prefixes match, the last one in the list
     * wins; with prefixes "4" then "45", a number starting "4512" gets the second entry's logo.
     * Returns an empty string when nothing matches or the list is empty.
     */
    private String bankLogo(String cardNumber){
        String bankLogo = "";
        for(int i = 0; i < bankDataList.size(); i++){
            if(cardNumber.startsWith(bankDataList.get(i).get("prefix")))
                bankLogo = bankDataList.get(i).get("bankLogo");
        }
        return bankLogo;
    }
    private void loadJsonFile(String fileName){
        // The list is created before the try, so it is never null even if the asset fails to load,
        // and bankLogo then just finds no match.
        if(bankDataList == null)
            bankDataList = new ArrayList<>();

        try{

            // Expects an object with a "content" array whose items each have "bankInitials" and
            // "prefix".
            JSONObject bankObject = HelperFunctions.loadJSONFromAsset(this, fileName);
            JSONArray jsonArray = (JSONArray) bankObject.getJSONArray("content");

            for(int i = 0; i < jsonArray.length(); i++){
                HashMap<String, String> hashMap = new HashMap<>();
                JSONObject contentItem = (JSONObject) jsonArray.getJSONObject(i);
                hashMap.put("bankLogo",  ""+contentItem.getString("bankInitials").toLowerCase());
                hashMap.put("prefix", "" + contentItem.getString("prefix"));
                bankDataList.add(hashMap);
            }

        }catch(Exception e){
            Timber.e(e, e.getMessage());

        }
    }

    @Override
    public void onResume() {
        // The flag is cleared before the lock screen is started, so returning from that screen
        // does not launch it a second time.
        if (SuperApplication.get().isAppInBackground()) {
            SuperApplication.get().setAppInBackground(false);

            Intent confirmAppLock = new Intent(EditCard.this, Confirm_AppLock.class);
            startActivity(confirmAppLock);
        }
        super.onResume();
    }
}
