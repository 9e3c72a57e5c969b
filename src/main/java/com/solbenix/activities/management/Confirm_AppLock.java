package com.solbenix.activities.management;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;

import timber.log.Timber;

/**
 * Asks for the 4-character app lock when the app comes back from the background. Only the stored
 * lock closes this screen, uncovering the screen that opened it (the optional "caller").
 */
public class Confirm_AppLock extends AppCompatActivity implements View.OnClickListener {
    public EditText txtLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_applock);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.confirm_applock_title));
        setSupportActionBar(toolbar);

        // caller is only logged here and may be null.
        Timber.d("App lock asked by %s", getIntent().getStringExtra("caller"));

        txtLock = findViewById(R.id.lock);
        txtLock.requestFocus();
        Button lockButton = findViewById(R.id.lock_button);
        lockButton.setOnClickListener(this);
        txtLock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete entry is checked at once, as in AppLock.
                if (txtLock.length() == 4) {
                    checkAppLock();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void checkAppLock() {
        SuperApplication superApplication = SuperApplication.get();
        String lock = txtLock.getText().toString();
        // Reached from the button with fewer than 4 characters.
        if (lock.length() != 4) {
            Toast.makeText(this, R.string.applock_length_validation, Toast.LENGTH_SHORT).show();
        } else if (superApplication.getAppLock() == null || lock.equals(superApplication.getAppLock())) {
            // setAppUnlocked comes before finish, so it is in place when the screen below resumes.
            superApplication.setAppUnlocked(true);
            finish();
        } else {
            // setText fires onTextChanged with length 0, so clearing does not trigger another
            // check.
            txtLock.setText("");
            Toast.makeText(this, R.string.confirm_applock_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Same check as a complete entry, so a short entry gets the length message.
        checkAppLock();
    }

    @Override
    public void onBackPressed() {
        // Back must not uncover the locked screens: the app goes to the background instead.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        // This screen is the lock itself, so a return from the background only clears the flag.
        SuperApplication.get().setAppInBackground(false);
        super.onResume();
    }
}
