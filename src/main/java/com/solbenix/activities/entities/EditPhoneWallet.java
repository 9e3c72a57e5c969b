/*
 * Lets the user change or remove one phone wallet whose id, name, number and default flag arrive
 * as extras on the launching intent. Save and delete each start the JSONExchange service with a
 * URL ending in the wallet id, an HTTP method and a return action, then set request flags that
 * hold off further taps until onReceiveBroadcast reports back. On an empty response the local
 * database row is updated or deleted and the screen closes; otherwise the server's error is shown
 * in the language chosen by SuperApplication. When the application reports it was in the
 * background, onResume opens the app-lock confirmation first.
 */
package com.solbenix.activities.entities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.beans.SyberAppResults;
import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocalMessenger;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.PhoneWallet;
import com.solbenix.utilities.constants.API_URL;
import com.solbenix.utilities.helpers.HelperFunctions;
import com.solbenix.utilities.helpers.Validation;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class EditPhoneWallet extends AppCompatActivity implements
    View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {
	
  /**
   * Each action is sent as the service's return_intent and registered with LocalMessenger;
   * onReceiveBroadcast compares the incoming action against these to pick editResponse or
   * deleteResponse.
   */
  public static final String EDIT_RETURN_INTENT = "com.solbenix.app.broadcast.main.editphonewallet";
  public static final String DELETE_RETURN_INTENT = "com.solbenix.app.broadcast.main.deletephonewallet";
  
  public ImageView 	shareButton;
  public ImageView     deletePhone;
  public ImageView     savePhone;
  public EditText      txtEditNo;
  public EditText      txtEditName;
  public CheckBox      isDefault;
  /**
   * Bound to the same view ids as txtEditName and txtEditNo, so these are the same widgets; they
   * are only used to set hints.
   */
  public EditText      walletName;
  public EditText      walletNo;
  public TextView      toolbar_title;
  public ProgressView  progressView;
  
  /**
   * Snapshot of the form taken in callEditService; editResponse writes these to the database
   * rather than the current field text, so typing done while the request is pending is not stored.
   */
  public String  	 	newMobileWalletNo;
  public String  	 	newMobileWalletName;
  public Boolean     	newDefault;
  
  public String 		shareText;
  /**
   * Built once by loadPhone; its id is appended to both service URLs and keys the local database
   * update and delete.
   */
  public PhoneWallet   phoneWallet;
  
  //API Response Helper variables
  public boolean isResultsReceived = false;
  /**
   * Set by the first request and never cleared, so after that the wait guard depends only on
   * isResultsReceived.
   */
  public boolean isRequestSent = false;
  
  public InputMethodManager inputMethodManager;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_wallet);
		
    // Must run before the fields below are filled, since every initial value comes from this
    // object.
    phoneWallet = loadPhone(getIntent());
    
    final Toolbar 		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    this.toolbar_title 	= (TextView) findViewById(R.id.toolbar_title);
    toolbar.setTitle(getResources().getString(R.string.wallet_edit_toolBar_title));
    toolbar.setTitleTextColor(getResources().getColor(R.color.titleTextColor));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    
    progressView    = (ProgressView)findViewById(R.id.progressCircle);
    txtEditNo  	 	= (EditText)findViewById(R.id.edit_wallet_no);
    txtEditName	 	= (EditText)findViewById(R.id.edit_wallet_name);
    isDefault     	= (CheckBox)findViewById(R.id.edit_wallet_default);
    
    txtEditName.setText(phoneWallet.getName());
    txtEditNo.setText(phoneWallet.getPhoneNo());
    
    deletePhone     = (ImageView) findViewById(R.id.delete);
    savePhone       = (ImageView) findViewById(R.id.save);
    deletePhone.setOnClickListener(this);
    savePhone.setOnClickListener(this);

  	shareButton = (ImageView)findViewById(R.id.share);
  	shareButton.setOnClickListener(this);
    // Taken from the number passed in, so sharing sends the original number even after the field
    // is edited.
    shareText = phoneWallet.getPhoneNo();
    
    // Only ever checks the box; a non-default wallet leaves it as the layout sets it.
    if(phoneWallet.getIsDefault()){
      isDefault.setChecked(true);
    }
        
    //Hint for Edit text
    
    //Edit Text for Wallet name   
    walletName      = findViewById(R.id.edit_wallet_name);
    walletName.setHint(getResources().getString(R.string.add_wallet_name));
    
    //Edit Text for Wallet No
    walletNo        = findViewById(R.id.edit_wallet_no);
    walletNo.setHint(getResources().getString(R.string.add_wallet_no));
    
    //Submit the edit when the keyboard's enter or done key is pressed
    txtEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for soft-keyboard actions, so the null check lets IME_ACTION_DONE
        // through while a hardware Enter is matched by key code. Returning false leaves the
        // editor's own handling in place.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
          // the same as tapping save, wait guard included
          EditPhoneWallet.this.onClick(findViewById(R.id.save));
        }
        return false;
      }
    });
    
    // Language value 0 gets the back arrow and any other value the forward arrow; the same test
    // later picks errorMessageEn over errorMessageAr.
    if(SuperApplication.get().getLanguage() == 0)
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    else
      toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white_24dp);
    
   inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
       
   // Both actions go to this activity through the application context, so one onReceiveBroadcast
   // handles edit and delete results.
   LocalMessenger.getInstance().setListener(getApplicationContext(), EDIT_RETURN_INTENT, this);
   LocalMessenger.getInstance().setListener(getApplicationContext(), DELETE_RETURN_INTENT, this);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.registration, menu);
      return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle action bar item clicks here.
      int id = item.getItemId();

      //noinspection SimplifiableIfStatement
      if (id == R.id.action_settings) {
          // The settings item is consumed here with no further action.
          return true;
      }

      return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    
	  case R.id.share:
		  String strShareMessage = shareText;
		  // Plain-text ACTION_SEND shown through a chooser, so the user picks the receiving app.
		  Intent shareIntent = new Intent(Intent.ACTION_SEND);
		  shareIntent.setType("text/plain");
		  shareIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
		  startActivity(Intent.createChooser(shareIntent, "Share via"));	  
		  break;
		  
      case R.id.delete:
        // Blocks a second request only while one is in flight. isResultsReceived is set by each
        // response and cleared by each request.
        if(isRequestSent && !isResultsReceived){
          Toast.makeText(EditPhoneWallet.this, getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
        }else{
    	
	    	//Ask for confirmation before deleting
	    	DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
	      		
	    		// Exceptions from the request are only logged, so the dialog is dismissed either
	    		// way.
	    		public void onClick(DialogInterface dialog, int which) {
			      	try {
		  				callDeleteService();
		  			} catch (Exception e) {
		  				Timber.e(e, e.getMessage());
		  			}
			      	
			      	dialog.dismiss();
	      		}
	    	};
	    	
	    	DialogInterface.OnClickListener CancelListener = new DialogInterface.OnClickListener() {
	  		
	    		public void onClick(DialogInterface dialog, int which) {
			      	dialog.dismiss();
	      		}
	    	};
	    	
	    	HelperFunctions.showChoiceDialog(EditPhoneWallet.this, getString(R.string.delete_confirmation_title), 
	    			getString(R.string.Phone_Delete_Confirmation_Dialog), getString(R.string.confirmation_BtnYes), 
	    			            OkListener, getString(R.string.confirmation_BtnNo), CancelListener);
        }	
    	
        break;
		
      case R.id.save:
    	  // Same wait guard as delete; network and number checks happen inside callEditService.
    	  if(isRequestSent && !isResultsReceived){
	          Toast.makeText(EditPhoneWallet.this, getResources().getString(R.string.please_wait),Toast.LENGTH_LONG).show();
	      }else{
	        callEditService();
	      }
        break;
      default:
        break;
    }
		
  }
  
  /**
   * Call the asynchronous JSON request
   */
  private void callEditService(){
  	
    // Without a network only the alert is shown and the request flags stay as they were.
    if (HelperFunctions.isNetworkAvailable() == true){

      newMobileWalletName = txtEditName.getText().toString();
      newMobileWalletNo = txtEditNo.getText().toString();
      newDefault = isDefault.isChecked();

      // checkPhone shows its own length alert on failure, so a bad number simply sends nothing.
      if(checkPhone(newMobileWalletNo)){
        progressView.setVisibility(View.VISIBLE);
          
        Intent intent = new Intent(this, JSONExchange.class);
        // For example, wallet id 7 gives the EDIT_PHONE_WALLET address followed by "7".
        intent.putExtra("url", getEditURL() + String.valueOf(phoneWallet.getId()));
        intent.putExtra("json_request", getEditPartialJSONRequest());
        intent.putExtra("return_intent", EDIT_RETURN_INTENT);
        intent.putExtra("http_method", "PUT");
       	startService(intent);
        // Flags are set only after the service is started, so a failed check above leaves taps
        // unblocked.
        isRequestSent = true;
        isResultsReceived = false;
      }
    } else {
      HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
    }
  }

  /**
	 * Call the asynchronous JSON request
	 */
  private void callDeleteService(){
  	
    if (HelperFunctions.isNetworkAvailable() == true){
      progressView.setVisibility(View.VISIBLE);
          
      Intent intent = new Intent(this, JSONExchange.class);
      intent.putExtra("url", getDeleteURL() + String.valueOf(phoneWallet.getId()));
      // The delete body is the empty JSON object "{}"; the wallet is identified by the URL alone.
      intent.putExtra("json_request", getDeletePartialJSONRequest());
      intent.putExtra("return_intent", DELETE_RETURN_INTENT);
      intent.putExtra("http_method", "DELETE");
       	
      startService(intent);
      isRequestSent = true;
      isResultsReceived = false;
    } else{
      HelperFunctions.showResponseAlert(this, getResources().getString(R.string.No_InterntConnection));
    }
  }
  
  /**
   * Get the partial final JSON request
   */
  private String getEditPartialJSONRequest() {
    String  jsonRequest = null;
    JSONObject jsonObject = null;
    boolean validNo;
    
    String phoneToSend = txtEditNo.getText().toString();
    
    try {  
      jsonObject = new JSONObject();
      // Runs checkPhone again on the current text; on failure, or if building the JSON throws, the
      // method returns null.
      validNo = checkPhone(phoneToSend);

      if(validNo == true){
        // The server receives the number through getFullMobileNumber, while the local database
        // later stores the number as typed.
        jsonObject.put("mobileWalletNumber", HelperFunctions.getFullMobileNumber(phoneToSend));
        jsonObject.put("aliasName", txtEditName.getText().toString());
        jsonObject.put("defaultMobileWallet", isDefault.isChecked());
        
        jsonRequest = jsonObject.toString();
      }
    } catch(Exception e) {
      Timber.e("Exception @ " + "getPartialJSONRequest" + e.toString(), e);
    }
    
    return jsonRequest;
  }

  /**
   * Get the partial final JSON request
   */
  private String getDeletePartialJSONRequest() {
    String  jsonRequest = null;
    JSONObject jsonObject = null;
    
    try {  
      jsonObject = new JSONObject();
      // An empty JSONObject serializes to "{}", so this never returns null in practice.
      jsonRequest = jsonObject.toString();
    } catch(Exception e) {
      Timber.e("Exception @ " + "getPartialJSONRequest" + e.toString(), e);
    }
    
    return jsonRequest;
  }

  public boolean checkPhone(String mobileToCheck){
    // Accepts 10 characters starting with "0" or 12 starting with "249", as AddPhoneWallet does.
    // For example, "912345678" (9 characters) and "09123456789" (11) fail and show the length alert.
    if(mobileToCheck.length() == 10 && mobileToCheck.startsWith("0",0) || mobileToCheck.length() == 12 && mobileToCheck.startsWith("249"))
      return true;
    else{
      // The alert is a side effect of every failed check, including the repeat checks in
      // getEditPartialJSONRequest and editResponse.
      HelperFunctions.showResponseAlert(EditPhoneWallet.this, getResources().getString(R.string.wallet_add_length_validation));
    }
    return false;
  }
  
  /**
   * Method to load selected phone
   
   * @return the phone wallet read from the intent extras
   */
  private PhoneWallet loadPhone(Intent intent){
    PhoneWallet phoneWallet = new PhoneWallet();
    
    // Missing extras give id 0, not default, and null name and number.
    phoneWallet.setId(intent.getIntExtra("id", 0));
    phoneWallet.setIsDefault(intent.getBooleanExtra("is_default", false));
    phoneWallet.setName(intent.getStringExtra("name"));
    phoneWallet.setPhoneNo(intent.getStringExtra("phone_no"));
    
    return phoneWallet;
  }
  
  /**
   * Method to parse the response for Wallet Edit 
   * 
   * @param strResponse the JSON response, empty on success
   */
  private void editResponse(String strResponse) {
    Boolean validNo;

    // The edit response is acted on only while the stored number still passes checkPhone.
    validNo = checkPhone(newMobileWalletNo);

    if(validNo){
      try {
        // A null or empty body is treated as success; any other body is parsed as an error object.
        if(strResponse == null || strResponse.isEmpty() == true) {
        	Toast.makeText(this, getString(R.string.wallet_edit_success),Toast.LENGTH_LONG).show();
          
          DBConnection dbHelper = new DBConnection(this);
          dbHelper.open();
          
          //Loop to check for any previous default phone and reset it
          List<PhoneWallet>     phones =  dbHelper.getUserData().getPhonesWallets();
          PhoneWallet phone;

          // When the new wallet is default, every stored default is cleared first; with A default
          // and B edited to default, A becomes false here and B is set true below.
          for(int i=0; i<phones.size(); i++){
            phone = phones.get(i);

            if(newDefault && phone.getIsDefault()){
              dbHelper.update_phoneWallet(phone.getId(), phone.getName(), phone.getPhoneNo(), false);
            }
          }

          // Written after the reset loop so the edited row ends with newDefault even if the loop
          // cleared it.
          dbHelper.update_phoneWallet(phoneWallet.getId(), newMobileWalletName, newMobileWalletNo, newDefault);

          dbHelper.close();
          // Closes the screen only after the database connection is closed.
          EditPhoneWallet.this.onBackPressed();
        } else {
          // Shown as "message ( code )"; a missing key throws, which is caught below and only
          // logged, so no alert appears.
          JSONObject responseObject = new JSONObject(strResponse); 

          if(SuperApplication.get().getLanguage() == 0)
            HelperFunctions.showResponseAlert(this, responseObject.getString("errorMessageEn") + " ( "+  responseObject.getString("errorCode") +" )");
          else
            HelperFunctions.showResponseAlert(this, responseObject.getString("errorMessageAr") + " ( "+  responseObject.getString("errorCode") +" )");
        }
      } catch (Exception e) {
        Timber.e("Exception @ " + "editResponse" + e.toString(), e);
      }
    }
  }
  
  /**
   * Method to parse the response for Wallet Delete 
   * 
   * @param strResponse the JSON response, empty on success
   */
  private void deleteResponse(String strResponse) {
    try {
      if(strResponse == null || strResponse.isEmpty() == true) {
      	Toast.makeText(this, getString(R.string.wallet_delete_success),Toast.LENGTH_LONG).show();
      	DBConnection dbHelper = new DBConnection(this);
      	dbHelper.open();
      	// Removes the local row by the same id sent to the server, then closes the screen.
      	dbHelper.delete_phoneWallet(phoneWallet.getId());
        dbHelper.close();
      	EditPhoneWallet.this.onBackPressed();
      } else {
        JSONObject responseObject = new JSONObject(strResponse); 

        if(SuperApplication.get().getLanguage() == 0)
          HelperFunctions.showResponseAlert(this, responseObject.getString("errorMessageEn") + " ( "+  responseObject.getString("errorCode") +" )");
        else
          HelperFunctions.showResponseAlert(this, responseObject.getString("errorMessageAr") + " ( "+  responseObject.getString("errorCode") +" )");
      }
    } catch (Exception e) {
      Timber.e("Exception @ " + "deleeteResponse" + e.toString(), e);
    }
  }
  
   @Override
  public void onReceiveBroadcast(Intent intent) {
    // Set before dispatch so the wait guard releases after either a success or an error alert.
    this.isResultsReceived = true;
    this.progressView.setVisibility(View.GONE);
    
    //Edit Wallet
    if(EDIT_RETURN_INTENT.equals(intent.getAction())){
      // The service returns its body inside a SyberAppResults parcel under the syberapp_results
      // extra.
      editResponse(((SyberAppResults) intent.getParcelableExtra("syberapp_results")).getJsonResults());
    } 
    
    //Delete Wallet
    if(DELETE_RETURN_INTENT.equals(intent.getAction())){
      deleteResponse(((SyberAppResults) intent.getParcelableExtra("syberapp_results")).getJsonResults());
    } 
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  @Override
  public void onResume() {
    SuperApplication  superApp;
    superApp = SuperApplication.get();
    
    // The flag is cleared before launching so the lock screen opens once per return; the caller
    // extra carries this class's canonical name.
    if(superApp.isAppInBackground()) {
      superApp.setAppInBackground(false);
      
      Intent defineMPin = new Intent(EditPhoneWallet.this, Confirm_AppLock.class);
      defineMPin.putExtra("caller", EditPhoneWallet.class.getCanonicalName());
      startActivity(defineMPin);
    } 
    
    super.onResume();
  }
  
  /**
   * Get the URL of the JSON service
   */
  public static String getEditURL() {
    String url = null;
    
    // Used with the wallet id appended and the PUT method.
    url = API_URL.EDIT_PHONE_WALLET;
    
    return url;
  }

  /**
   * Get the URL of the JSON service
   */
  public static String getDeleteURL() {
    String url = null;
    
    // Used with the wallet id appended and the DELETE method.
    url = API_URL.DELETE_PHONE_WALLET;
    
    return url;
  }
}
