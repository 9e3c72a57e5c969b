/*
 * Adapter for named entries with a number and a bank logo from parallel arrays, where name sets
 * the row count. When cardType is "primary" it also reloads the user's cards from DBConnection on
 * each getView, shows a default or star icon for the card at that position, and lets a click on
 * the icon move the default flag: the handler walks the cards, sends a PUT through the
 * JSONExchange service via callService and updates the local database. The field card is shared
 * state that callService and getEditPartialJSONRequest read as last assigned.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbenix.services.DBConnection;
import com.solbenix.services.JSONExchange;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.constants.API_URL;

import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class EntitiesCustomList extends ArrayAdapter<String> {

	public final Activity context;
	public final int[] imageId;
	public final String[] name;
	public final String[] number;
	public final String cardType;
	public Card card;


	public List<Card> cards;
	public static final String EDIT_RETURN_INTENT = "com.solbenix.app.broadcast.main.list.editcard";

	public DBConnection dbCon;

		
	public EntitiesCustomList(Activity context, String[] name, String[] number,
			String cardType, int[] imageId) {
		super(context, R.layout.view_name_card, name);
		this.context = context;
		this.name = name;
		this.number = number;
		this.imageId = imageId;
		this.cardType = cardType;
	}

	/**
	 * Targets EDIT_CARD plus the current card id, e.g. "users/cards/" + 7, so card must be
	 * assigned before this runs.
	 */
	private void callService() {
		Intent editCardIntent = new Intent(context,
				JSONExchange.class);
		editCardIntent.putExtra("url", getEditURL() + card.getId());
		editCardIntent.putExtra("json_request",
				getEditPartialJSONRequest());
		editCardIntent.putExtra("return_intent", EDIT_RETURN_INTENT);
		editCardIntent.putExtra("http_method", "PUT");
		context.startService(editCardIntent);
	}

	/**
	 * Sends the current card's default flag inverted: a default card yields "is_default": false,
	 * any other true. A JSONException leaves postBody null, and null is passed on.
	 */
	private String getEditPartialJSONRequest() {
		String postBody = null;
		JSONObject partialOperation = new JSONObject();
		try {
			partialOperation.put("pan", card.getPAN());
			partialOperation.put("expDate",
					card.getExpDate());
			partialOperation.put("aliasName", card.getName());

			if (card.getIsDefault()) {
				partialOperation.put("is_default", false);
			} else
				partialOperation.put("is_default", true);

			postBody = partialOperation.toString();
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return postBody;
	}
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// A new connection is opened for every row; the field keeps the latest, which is the one
		// the click handler updates.
		dbCon = new DBConnection(context);
		dbCon.open();

		User user = dbCon.getUserData();
		if(cardType.equals("primary")){
			cards = user.getCards();
			// Only the primary type loads cards; for other types card and cards keep what an
			// earlier call left and no click listener is set.
			card = cards.get(position);
		}

		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.view_name_card, parent,
				false);
		

		
		TextView Nametxt = (TextView) rowView.findViewById(R.id.name);
		
		TextView Numbertxt = (TextView) rowView.findViewById(R.id.number);
		ImageView i = (ImageView) rowView.findViewById(R.id.bankLogo);
		final ImageView di = (ImageView) rowView.findViewById(R.id.default_icon_card);
		
		Timber.d("Number %s",number[position]);
		Timber.d("Name %s",name[position]);


		if(cardType.equals("primary")){
			if (card.getIsDefault())
				di.setImageResource(R.drawable.umer_default_icon);
			else
				di.setImageResource(R.drawable.umer_star_icon);
		}

		Nametxt.setText(name[position]);
		Numbertxt.setText(number[position]);
		i.setImageResource(imageId[position]);


		if(cardType.equals("primary")) {
			di.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					ViewHolder viewHolder = new ViewHolder();
					viewHolder.defaultImage = (ImageView) arg0.findViewById(R.id.default_icon_card);
					arg0.setTag(viewHolder);

					if (viewHolder.defaultImage.isSelected()) {
						viewHolder.defaultImage.setImageResource(R.drawable.umer_default_icon);
					} else {
						di.setImageResource(R.drawable.umer_star_icon);
					}

					// Clear the current default card and make the clicked one the default
					for (int i = 0; i < cards.size(); i++) {

						// card is reassigned before each callService because the request URL and
						// body are read from that field. A card already default takes the first
						// branch even when it is the clicked one, so it is sent and stored with
						// is_default false.
						card = cards.get(i);
						if (card.getIsDefault()) {
							callService();
							dbCon.update_card(card.getId(), card.getName(), card.getPAN(), String.valueOf(card.getExpDate()), false, card.getBankLogo(), card.getBankLogo());
						} else if (i == position) {
							Timber.d("index: %d - position: %d",i,arg0.getId());
							callService();
							dbCon.update_card(card.getId(), card.getName(), card.getPAN(), String.valueOf(card.getExpDate()), true, card.getBankLogo(), card.getBankLogo());
						}
					}
					// Redraws the rows so getView reloads the cards and their new flags from the
					// database.
					notifyDataSetChanged();
				}
			});
		}



		return rowView;
		
	}



	public static class ViewHolder {
		public ImageView defaultImage;
	}

	public static String getEditURL() {
		return API_URL.EDIT_CARD;
	}
	
}
