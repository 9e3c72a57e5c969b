/*
 * The grid asks getCount for the number of cells and getView for each one, handing back cells
 * scrolled out of view for reuse. Cell i shows titles[i] above the image imageIds[i].
 */
package com.solbenix.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.syberapp.R;

/**
 * Home grid cells: an icon above its title; titles and image ids are parallel arrays.
 */
public class CustomGrid extends BaseAdapter {
    public final Context context;
    public final String[] titles;
    /**
     * Must hold at least as many ids as titles has entries, since the count comes from titles
     * alone.
     */
    public final int[] imageIds;

    public CustomGrid(Context context, String[] titles, int[] imageIds) {
        this.context = context;
        this.titles = titles;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title, and its id is just the position.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its text and image are replaced. A new one is
        // inflated without attaching, because the grid adds it itself.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_single, parent, false);
        ((TextView) cell.findViewById(R.id.grid_text)).setText(titles[position]);
        ((ImageView) cell.findViewById(R.id.grid_image)).setImageResource(imageIds[position]);
        return cell;
    }
}
