/*
 * Collects a four-digit app lock typed twice, checks it, and stores it in the local database and
 * in the application-wide state before moving on. checkAppLock is the one gate. It is reached from
 * the button, from Enter or Done on the confirm field, or on its own once both fields hold four
 * characters. On success it shows the progress view and calls saveAppLock, which opens
 * UpdateProAddCard while the "updateprofile" flag is not "2" and HomeActivity otherwise. A quick
 * second back press, or resuming after the app went to the background, logs out and returns to
 * Login.
 */
package com.solbenix.activities.management.createProfile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.ProgressView;
import com.solbenix.activities.management.HomeActivity;
import com.solbenix.activities.management.Login;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.LocaleHelper;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.helpers.HelperFunctions;
import timber.log.Timber;

public class AppLock extends AppCompatActivity implements View.OnClickListener {
    public EditText txtLock, txtConLock;
    /**
     * Set by the first back press and cleared by a runnable posted for 2000 ms later, so only a
     * second press inside that window logs out.
     */
    public boolean doubleBackToExitPressedOnce = false;

    /**
     * Assigned only in checkAppLock just before saveAppLock runs. saveAppLock and
     * proceedToMainActivity both use it, so they depend on that order.
     */
    public ProgressView progressCircle;

    /**
     * CLEAR_TOP plus finish() keeps this screen from staying on the back stack behind Login.
     */
    private void logoutAndProceedToLogin() {
        HelperFunctions.logout(this);
        Intent intent = new Intent(this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            logoutAndProceedToLogin();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.exit_confirmation_message), Toast.LENGTH_SHORT).show();
            // Example: a press at 0 s shows the toast, and a press at 1.5 s logs out. A press at
            // 2.5 s finds the flag cleared and only shows the toast again.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    private void checkAppLock() {
        String Lock = txtLock.getText().toString();
        String cLock = txtConLock.getText().toString();
        // A lock is accepted only when both texts are equal and exactly four characters long.
        // Emptiness is checked before mismatch, so "" against "1234" gives the empty message.
        // "1234" against "1235" gives the confirm message, and "123" against "123" gives the
        // length message.
        if (!Lock.equals(cLock) || Lock.length() != 4) {
            if (Lock.isEmpty() || cLock.isEmpty()) {
                Toast.makeText(this, R.string.applock_empty_validation, Toast.LENGTH_SHORT).show();
            } else {
                if (!Lock.equals(cLock)) {
                    Toast.makeText(this, R.string.applock_confirm_validation, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.applock_length_validation, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            progressCircle = findViewById(R.id.progressCircle);
            progressCircle.setVisibility(View.VISIBLE);
            saveAppLock(Lock);
        }
    }

    /**
     * Makes the same database and application writes as saveAppLock but does not navigate. Any
     * failure is only logged, and the connection is closed in finally whether open or update
     * threw.
     */
    public void saveOldAppLock(String OldAppLock) {
        DBConnection connection = null;
        try {
            SuperApplication superApplication = SuperApplication.get();
            // update the app lock in user table
            User u = new User();
            u.setAppLock(OldAppLock);
            // The connection must be opened before update_user is called, and it is always
            // released in finally.
            connection = new DBConnection(this);//get the database connection
            connection.open();
            connection.update_user(OldAppLock);
            superApplication.setAppLock(OldAppLock);
            Log.d("OldLock", "Saved Successfully");
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    private void saveAppLock(String Lock) {
        DBConnection connection = null;
        try {
            final SuperApplication superApplication = SuperApplication.get();
            // update the app lock in user table
            User u = new User();
            u.setAppLock(Lock);
            connection = new DBConnection(this);//get the database connection
            connection.open();
            connection.update_user(Lock);
            superApplication.setAppLock(Lock);
            // On first use the flag is not yet "2", so it is set to "2" and the card screen opens.
            // Every later save then takes the proceedToMainActivity path.
            if (!HelperFunctions.checkIfFirstInstall(this, "updateprofile").equals("2")) {
                HelperFunctions.updateFirstInstall(this, "updateprofile", "2");
                progressCircle.setVisibility(View.GONE);
                startActivity(new Intent(this, UpdateProAddCard.class));
                finish();
            } else {
                proceedToMainActivity();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage(), new Object[0]);
        } finally {
            // startActivity and finish do not end this method, so finally still closes the
            // connection after navigation has been requested.
            if (connection != null) {
                connection.close();
            }
        }
    }

    private void proceedToMainActivity() {
        // start the Main Activity Class
        progressCircle.setVisibility(View.GONE);
        Toast.makeText(this, R.string.applock_successful, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);
        txtLock = findViewById(R.id.lock);
        txtConLock = findViewById(R.id.confirmlock);
        TextView lockInstruction = findViewById(R.id.lockInstruction);
        lockInstruction.setText(this.getResources().getString(R.string.applock_instruction));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button lock_button = findViewById(R.id.lock_button);
        SuperApplication superApplication = SuperApplication.get();
        lock_button.setText(this.getResources().getString(R.string.applock_Ok_BTN));
        // A language value of 0 selects English with start alignment. Any other value selects
        // Arabic with end alignment for both lock fields.
        if (superApplication.getLanguage() == 0) {
            LocaleHelper.setLocale(this, "en");
            txtLock.setGravity(Gravity.START);
            txtConLock.setGravity(Gravity.START);
        } else {
            LocaleHelper.setLocale(this, "ar");
            txtLock.setGravity(Gravity.END);
            txtConLock.setGravity(Gravity.END);
        }
        txtLock.requestFocus();
        lock_button.setOnClickListener(this);
        txtConLock.setOnEditorActionListener((v, actionId, event) -> {
            // Submits on a hardware Enter key event or the soft keyboard's Done action. Returning
            // false leaves the editor's default handling in place.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                checkAppLock();
            }
            return false;
        });
        txtLock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus to the confirm field as soon as the first field holds four
                // characters, so the user can keep typing without tapping.
                if (txtLock.length() == 4) {
                    txtConLock.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtConLock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change of the confirm field. Once both fields hold four characters
                // the lock is submitted without a button press, and each further edit at that
                // length submits again.
                if (txtLock.length() == 4 && txtConLock.length() == 4) {
                    checkAppLock();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        checkAppLock();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed here and triggers nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SuperApplication superApplication = SuperApplication.get();
        // The background flag is cleared before logging out so that the next resume does not log
        // out again. This check runs before super.onResume.
        if (superApplication.isAppInBackground()) {
            superApplication.setAppInBackground(false);
            logoutAndProceedToLogin();
        }
        super.onResume();
    }
}
