/*
 * Stand-in for com.special.ResideMenu.ResideMenuItem (the ResideMenu side-menu library, not served
 * by any reachable registry). Written from its caller, SuperApplication.setMenu: one row of the
 * side menu, an icon and a title; the caller sets its click listener.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        addView(image, new LayoutParams(pad * 2, pad * 2));
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.BLACK);
        text.setTextSize(16);
        text.setPaddingRelative(pad, 0, 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
