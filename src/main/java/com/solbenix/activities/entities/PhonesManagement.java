/*
 * Shows the user's phones, each with a default or star marker and an operator logo, opens an edit
 * screen for a tapped phone, and opens an add screen from the floating button. onCreate sets up
 * the toolbar, the list, the label and the side menu. onResume either launches the app-lock screen
 * or hides the empty label and calls showAllPhones. That method reads the user through
 * DBConnection, resolves each phone's icon resources, fills a SimpleAdapter and keeps the list in
 * the phones field. The click handler later reads that field by row position.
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
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.helpers.HelperFunctions;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhonesManagement extends AppCompatActivity {
    /**
     * Rebuilt on every reload and read by the click handler, so a tapped position indexes the same
     * list the rows came from.
     */
    public List<Phone> phones;

    public ListView list;
    public TextView noEntities;

    private void showAllPhones() {
        DBConnection connection = null;
        try {
            // The user is read and the connection is closed at once. The finally block closes it
            // again on every path, which also covers a throw before that first close.
            connection = new DBConnection(this);
            connection.open();
            User user = connection.getUserData();
            connection.close();

            // Every array is sized from the phone list, so index i means the same phone in each
            // one and an empty list yields no rows.
            String[] se = new String[user.getPhones().size()];
            String[] ne = new String[user.getPhones().size()];
            String[] oprts = new String[user.getPhones().size()];
            int[] oprtImgRes = new int[user.getPhones().size()];
            Integer[] defaultImageRes = new Integer[user.getPhones().size()];

            phones = user.getPhones();
            for (int i = 0; i < phones.size(); i++) {
                Phone phone = phones.get(i);
                se[i] = phone.getName();
                ne[i] = phone.getPhoneNo();
                // getOperatorLogo turns the phone's operator value into a drawable name, which the
                // second loop prefixes with "drawable/" and resolves to a resource ID.
                oprts[i] = HelperFunctions.getOperatorLogo(phone.getPhoneOprt());
                if (phone.getIsDefault())
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_default_icon", null, getPackageName());
                else
                    defaultImageRes[i] = getResources().getIdentifier("drawable/umer_star_icon", null, getPackageName());
            }

            List<HashMap<String, String>> items = new ArrayList<>();

            for (int i = 0; i < phones.size(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("name", "" + se[i]);
                item.put("number", "" + ne[i]);
                // For a returned name n, the lookup string is "drawable/n", searched in this
                // package. A missing drawable gives 0.
                String temp = "drawable/" + oprts[i];
                oprtImgRes[i] = getResources().getIdentifier(temp, null, getPackageName());
                item.put("defaultImageResource", "" + defaultImageRes[i]);
                // Both image IDs are stored as text because SimpleAdapter reads a string bound to
                // an ImageView as a resource ID.
                item.put("imageResource", "" + oprtImgRes[i]);
                items.add(item);
            }

            // The keys match view IDs by position rather than by the order they were put into the
            // map: "imageResource" goes to R.id.operatorLogo and "defaultImageResource" goes to
            // R.id.default_icon.
            SimpleAdapter mSchedule = new SimpleAdapter(this, items, R.layout.view_name_phone,
                    new String[]{"name", "number", "imageResource", "defaultImageResource"},
                    new int[]{R.id.name, R.id.number, R.id.operatorLogo, R.id.default_icon});

            // This has its own try so that a failure while attaching the adapter is logged and the
            // empty-state check still runs.
            try {
                list.setAdapter(mSchedule);
                list.setOnItemClickListener((parent, v, index, id) -> {
                    Phone phone = phones.get(index);
                    Intent intent = new Intent(PhonesManagement.this, EditPhone.class);
                    intent.putExtra("id", phone.getId());
                    intent.putExtra("is_default", phone.getIsDefault());
                    // Along with the fields the other lists pass, EditPhone also gets the raw
                    // operator value.
                    intent.putExtra("phone_oprt", phone.getPhoneOprt());
                    intent.putExtra("phone_no", phone.getPhoneNo());
                    intent.putExtra("name", phone.getName());

                    startActivity(intent);
                });

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }

            try {
                // The label is only ever shown here. onResume hides it before each reload, so
                // adding a phone clears it.
                if (items.isEmpty()) {
                    noEntities.setVisibility(View.VISIBLE);
                    noEntities.setText(getString(R.string.no_entities_phones));
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        } catch (Exception e) {
            // A failure while loading, such as a null user or phone list, is logged here and the
            // adapter is left as it was.
            Timber.e(e, e.getMessage());
        } finally {
            if (connection != null)
                connection.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_settings_phone_wallet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.umer_menu);
        toolbar.setTitle(getResources().getString(R.string.title_phones));

        list = findViewById(R.id.phoneListView);

        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view -> {
            startActivity(new Intent(PhonesManagement.this, AddPhone.class));
        });

        noEntities = findViewById(R.id.no_entities);

        SuperApplication application = SuperApplication.get();
        // Registers this activity for the side menu before the navigation listener below asks for
        // getResideMenu.
        application.setMenu(this);
        toolbar.setNavigationOnClickListener(view -> {
            // openMenu receives 0 when getLanguage is 0, and 1 for any other value.
            if (application.getLanguage() == 0)
                application.getResideMenu().openMenu(0);
            else
                application.getResideMenu().openMenu(1);
        });
    }

    @Override
    public void onResume() {
        SuperApplication application = SuperApplication.get();
        // When the flag is set, clearing it before the lock screen starts means a later resume
        // reloads the list instead of locking again. This pass skips showAllPhones.
        if (application.isAppInBackground()) {
            application.setAppInBackground(false);
            startActivity(new Intent(this, Confirm_AppLock.class));
        } else {
            noEntities.setVisibility(View.GONE);
            showAllPhones();
        }
        super.onResume();
    }
}
