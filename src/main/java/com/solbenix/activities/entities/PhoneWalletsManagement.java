/*
 * Lists the user's phone wallets with a marker for the default one, opens an edit screen when a
 * row is tapped, and opens an add screen from the floating button. onCreate wires the toolbar, the
 * list, the label and the side menu once. Each onResume either sends the user to the app-lock
 * screen or hides the empty label and calls showAllPhones, which rereads the user from
 * DBConnection and rebuilds the adapter. The phoneWallets field is shared between that rebuild and
 * the row click handler, which maps a tapped position to a wallet in this list.
 */
package com.solbenix.activities.entities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solbenix.activities.management.Confirm_AppLock;
import com.solbenix.services.DBConnection;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.SuperApplication;
import com.solbenix.utilities.beans.PhoneWallet;
import com.solbenix.utilities.beans.User;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneWalletsManagement extends AppCompatActivity {
    /**
     * Reassigned on each reload. Because the click handler reads the field when the tap happens,
     * it always uses the list behind the current adapter.
     */
    public List<PhoneWallet> phoneWallets;

    public ListView list;
    public TextView noEntities;

    private void showAllPhones() {
        DBConnection connection = null;
        try {
            // The connection is closed as soon as the user is read. The finally block closes it
            // again on every path, including when open or getUserData throws.
            connection = new DBConnection(this);
            connection.open();
            User user = connection.getUserData();
            connection.close();

            // All three arrays take the wallet count, so a user with no wallets gives zero-length
            // arrays, no rows and the empty-state label.
            String[] se = new String[user.getPhonesWallets().size()];
            String[] ne = new String[user.getPhonesWallets().size()];
            Integer[] defaultImageRes = new Integer[user.getPhonesWallets().size()];

            phoneWallets = user.getPhonesWallets();
            for (int i = 0; i < phoneWallets.size(); i++) {
                PhoneWallet phoneWallet = phoneWallets.get(i);
                se[i] = phoneWallet.getName();
                ne[i] = phoneWallet.getPhoneNo();
                if (phoneWallet.getIsDefault())
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_default_icon", null, getPackageName());
                else
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_star_icon", null, getPackageName());
            }

            List<HashMap<String, String>> items = new ArrayList<>();

            for (int i = 0; i < phoneWallets.size(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("name", "" + se[i]);
                item.put("number", "" + ne[i]);
                // The resource ID is stored as text because SimpleAdapter parses a string bound to
                // an ImageView back into a resource ID.
                item.put("defaultImageResource", "" + defaultImageRes[i]);
                items.add(item);
            }

            // Keys and view IDs are matched by index, so "defaultImageResource" lands in
            // R.id.default_icon of each view_name_phone_wallet row.
            SimpleAdapter mSchedule = new SimpleAdapter(this, items, R.layout.view_name_phone_wallet,
                    new String[]{"name", "number", "defaultImageResource"},
                    new int[]{R.id.name, R.id.number, R.id.default_icon});

            // This is a separate try so that an adapter or listener failure is only logged and the
            // empty-state step still runs.
            try {
                list.setAdapter(mSchedule);
                list.setOnItemClickListener((parent, v, index, id) -> {
                    // The tapped position equals the index in phoneWallets, because the rows were
                    // added in the same order with no headers.
                    PhoneWallet phoneWallet = phoneWallets.get(index);
                    Intent intent = new Intent(PhoneWalletsManagement.this, EditPhoneWallet.class);
                    intent.putExtra("id", phoneWallet.getId());
                    intent.putExtra("is_default", phoneWallet.getIsDefault());
                    intent.putExtra("phone_no", phoneWallet.getPhoneNo());
                    intent.putExtra("name", phoneWallet.getName());

                    startActivity(intent);
                });

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }

            try {
                // Nothing here hides the label. onResume sets it to GONE before each reload, so
                // adding a wallet removes it.
                if (items.isEmpty()) {
                    noEntities.setVisibility(View.VISIBLE);
                    noEntities.setText(getString(R.string.no_entities_wallets));
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } catch (Exception e) {
            // An exception from reading the user, such as a null user or wallet list, ends the
            // refresh here with only a log entry.
            Timber.e(e, e.getMessage());
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_settings_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.umer_menu);
        toolbar.setTitle(getResources().getString(R.string.title_wallets));

        list = findViewById(R.id.phoneListView);

        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view -> {
            startActivity(new Intent(PhoneWalletsManagement.this, AddPhoneWallet.class));
        });

        noEntities = findViewById(R.id.no_entities);

        SuperApplication application = SuperApplication.get();
        // The application receives this activity for its side menu before the navigation listener
        // that opens that menu is installed.
        application.setMenu(this);
        toolbar.setNavigationOnClickListener(view -> {
            // A language value of 0 opens the menu with 0, and any other value opens it with 1.
            if (application.getLanguage() == 0)
                application.getResideMenu().openMenu(0);
            else
                application.getResideMenu().openMenu(1);
        });
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        // If the flag is set, it is reset first and the lock screen is launched, so this pass does
        // not reload. With the flag cleared, a later resume reaches the reload branch.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        } else {
            // The label must be hidden here because showAllPhones only ever shows it.
            noEntities.setVisibility(View.GONE);
            showAllPhones();
        }
        super.onResume();
    }
}
