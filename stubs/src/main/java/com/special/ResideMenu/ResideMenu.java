/*
 * Stand-in for com.special.ResideMenu.ResideMenu (the ResideMenu side-menu library, not served by
 * any reachable registry). Written from its callers (SuperApplication.setMenu and the screens'
 * toolbar navigation): a small working side menu laid over the activity's window, with a left and
 * a right list of items; openMenu shows one list over a dimmed screen, a tap beside it or
 * closeMenu hides it.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout[] lists = new LinearLayout[2];

    public ResideMenu(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setClickable(true);
        setOnClickListener(v -> closeMenu());
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7f);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            list.setClickable(true);
            list.setVisibility(GONE);
            addView(list, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
            lists[direction] = list;
        }
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        lists[direction].addView(item);
    }

    public void openMenu(int direction) {
        lists[direction].setVisibility(VISIBLE);
        lists[1 - direction].setVisibility(GONE);
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        setVisibility(GONE);
    }
}
