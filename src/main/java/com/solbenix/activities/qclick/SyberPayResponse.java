/*
 * Displays a payment result as two lines, the responseStatus and amount extras from the starting
 * intent, and sends the user to the app-lock confirmation screen when resuming after the app was
 * in the background.
 */
package com.solbenix.activities.qclick;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;

public class SyberPayResponse extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syberpayresponse);

        TextView syberPayResponse = findViewById(R.id.syberPayResponseText);
        Intent intent = getIntent();
        // String concatenation turns a missing extra into the text null rather than throwing.
        String resStr = ""+intent.getStringExtra("responseStatus")+"\n"+intent.getStringExtra("amount");
        syberPayResponse.setText(resStr);
    }

    @Override
    public void onResume() {
        SuperApplication app = SuperApplication.get();
        if(app.isAppInBackground()){
            app.setAppInBackground(false);
            Intent intent = new Intent(this, Confirm_AppLock.class);
            startActivity(intent);
        }
        super.onResume();

    }
}
