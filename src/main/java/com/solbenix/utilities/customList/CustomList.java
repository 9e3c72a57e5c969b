/*
 * Adapter that fills one view_offer_details row per merchant offer from five parallel string
 * arrays indexed by list position. merchantName is the array handed to ArrayAdapter, so its length
 * sets the row count and every other array must be at least as long. Each getView inflates a fresh
 * row, sets the four text fields and hands the image URL to Picasso; getBitmapFromURL is a
 * separate blocking download that getView does not call.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solbenix.syberapp.R;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class CustomList extends ArrayAdapter<String> {

	public final Activity context;
	public final String[] imageId;
	public final String[] merchantName;
	public final String[] offersFrom;
	public final String[] offersDescription;
	public final String[] offersTo;

	public CustomList(Activity context, String[] merchantName,
			String[] imageId, String[] offersDescription,
			String[] offersFrom,String[] offersTo) {
		super(context, R.layout.view_offer_details, merchantName);
		this.context = context;
		this.merchantName = merchantName;
		this.imageId = imageId;
		this.offersDescription = offersDescription;
		this.offersFrom = offersFrom;
		this.offersTo = offersTo;
	}

	/**
	 * Downloads and decodes on the calling thread, so it must not run on the UI thread; any
	 * failure, including a non-HTTPS address failing the HttpsURLConnection cast or an undecodable
	 * stream, is logged and returns null.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
			return null;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// The recycled view argument is ignored; a new row is inflated for every position, and
		// imageId entries must be non-null for the isEmpty check below.
		View rowView = inflater.inflate(R.layout.view_offer_details, null,
				true);
		TextView Nametxt = (TextView) rowView.findViewById(R.id.name);
		TextView Detailtxt = (TextView) rowView.findViewById(R.id.details);
		TextView Totxt = (TextView) rowView.findViewById(R.id.to);
		TextView Fromtxt = (TextView) rowView.findViewById(R.id.from);
		ImageView i = (ImageView) rowView.findViewById(R.id.logo);

		Nametxt.setText(merchantName[position]);
		Detailtxt.setText(offersDescription[position]);
		Totxt.setText(offersTo[position]);
		Fromtxt.setText(offersFrom[position]);

		// Picasso loads the image asynchronously, so nothing here blocks the list while scrolling.
		// An offer without an image has "" here, which Picasso refuses.
		if (!imageId[position].isEmpty())
			Picasso.with(getContext())
					.load(imageId[position])
					.into(i, null);

		return rowView;
		
	}

}
