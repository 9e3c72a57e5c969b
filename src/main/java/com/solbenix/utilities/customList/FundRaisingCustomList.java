/*
 * Adapter that shows fund-raising cases and filters them by text. The list passed in becomes
 * ArrayAdapter's backing list, so clear() and add() during filtering change it in place;
 * tempFundList is a copy made at construction and is the full set every search runs against, while
 * suggestions is a reused list holding each result. Filtering goes through performFiltering, which
 * matches case-insensitively on title or description, then publishResults, which replaces the
 * adapter contents with the matches. getView draws each case with its amounts, a progress bar, a
 * shortened description and a background chosen by position.
 */
package com.solbenix.utilities.customList;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.beans.FundRaisingItem;
import com.solbenix.utilities.helpers.HelperFunctions;

import java.util.ArrayList;

public class FundRaisingCustomList extends ArrayAdapter<FundRaisingItem> {

	public final Activity context;
	public ArrayList<FundRaisingItem> fundRaisingList;
	public ArrayList<FundRaisingItem> tempFundList;
	public ArrayList<FundRaisingItem> suggestions;
	public RelativeLayout fund_raising_item;

	@Override
	public Filter getFilter() {
		return myFilter;
	}

	/**
	 * getFilter returns this one instance, so every filter request shares tempFundList and the
	 * suggestions list.
	 */
	public Filter myFilter = new Filter() {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			FundRaisingItem fundRaisingItem = (FundRaisingItem) resultValue;
			return fundRaisingItem.getCaseTitle()+" "+fundRaisingItem.getCaseDescription();
		}

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			// A null constraint returns empty results with count 0, which publishResults treats as
			// no matches and clears the list. Otherwise both sides are lowercased, so "WAT"
			// matches a title "Water project".
			if(constraint != null) {
				suggestions.clear();
				for (FundRaisingItem fundRaisingItem : tempFundList) {
					if(fundRaisingItem.getCaseTitle().toLowerCase().contains(constraint.toString().toLowerCase())
							|| fundRaisingItem.getCaseDescription().toLowerCase().contains(constraint.toString().toLowerCase())) {
						suggestions.add(fundRaisingItem);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			} else {
				return new FilterResults();
			}
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<FundRaisingItem> filterList = (ArrayList<FundRaisingItem>) results.values;
			// With matches the adapter is emptied and refilled from the result list; with none it
			// is only emptied, so the list shows nothing rather than every case.
			if(results.count > 0) {
				clear();
				for (FundRaisingItem fundRaisingItem : filterList) {
					add(fundRaisingItem);
					notifyDataSetChanged();
				}
			} else {
				clear();
				notifyDataSetChanged();
			}
		}
	};

	public FundRaisingCustomList(Activity context,
								 ArrayList<FundRaisingItem> fundRaisingList) {
		super(context, R.layout.view_fund_raising_item, fundRaisingList);
		this.context = context;
		this.fundRaisingList = fundRaisingList;
		// A copy, not the same list, because the filter's clear() empties fundRaisingList itself.
		this.tempFundList = new ArrayList<FundRaisingItem>(fundRaisingList);
		this.suggestions = new ArrayList<FundRaisingItem>(fundRaisingList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FundRaisingItem fundRaisingItem = getItem(position);
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.view_fund_raising_item, parent,
				false);

		TextView title = (TextView) rowView.findViewById(R.id.title);
		TextView description = (TextView) rowView.findViewById(R.id.description);
		TextView caseNo = (TextView) rowView.findViewById(R.id.caseNo);
		TextView caseCode = (TextView) rowView.findViewById(R.id.caseLabel);
		TextView numberofDonations = (TextView) rowView.findViewById(R.id.numberOfDonations);
		ImageView image = (ImageView) rowView.findViewById(R.id.image);
		TextView peopleDonate = (TextView) rowView.findViewById(R.id.donated_people);
		ProgressBar progressBar1 = (ProgressBar) rowView.findViewById(R.id.firstBar);
		TextView targetDonate = (TextView) rowView.findViewById(R.id.targetDonate);
		TextView currentDonate = (TextView) rowView.findViewById(R.id.currentDonate);
		fund_raising_item = (RelativeLayout) rowView.findViewById(R.id.fund_raising_item);


		title.setText(fundRaisingItem.getCaseTitle());
		caseNo.setText(String.valueOf(fundRaisingItem.getCaseNo()));

		String targetAmtStr = HelperFunctions.format(fundRaisingItem.getTargetAmount());
		String currentAmtStr = HelperFunctions.format(fundRaisingItem.getCurrentAmount());


		targetDonate.setText(targetAmtStr+" "+context.getResources().getString(R.string.Pay_Currency));
		currentDonate.setText(currentAmtStr+" "+context.getResources().getString(R.string.Pay_Currency));

		caseCode.setText(context.getResources().getString(R.string.fund_raising_case_no));
		numberofDonations.setText(fundRaisingItem.getNumberOfDonations());
		peopleDonate.setText(context.getResources().getString(R.string.fund_raising_people_donate));
		Picasso.with(context)
				.load(fundRaisingItem.getImage())
				.placeholder(R.drawable.samih)
				.error(R.drawable.samih)
				.into(image, null);
		
		progressBar1.setVisibility(View.VISIBLE);
		
		// The bar follows the case amounts: target 1000 and current 250 fill a quarter, and the
		// secondary track runs 10 units further.
		progressBar1.setMax(fundRaisingItem.getTargetAmount());
		progressBar1.setProgress(fundRaisingItem.getCurrentAmount());
		progressBar1.setSecondaryProgress(fundRaisingItem.getCurrentAmount() + 10);

		// Truncate the description to fit the screen width
		int point;
		// Screens of 700 or less by getScreenDimension keep 25 characters, wider ones 31 and also
		// get a 650 px bar; Math.min keeps a shorter text whole, e.g. 10 characters stay 10, and
		// "..." is appended either way.
		if(HelperFunctions.getScreenDimension(context) <= 700){
			point = 25;
			description.setText(new SpannableStringBuilder(fundRaisingItem.getCaseDescription(), 0, Math.min(point, fundRaisingItem.getCaseDescription().length())).append(Html.fromHtml("...")));
		}else {
			point = 31;
			description.setText(new SpannableStringBuilder(fundRaisingItem.getCaseDescription(), 0, Math.min(point, fundRaisingItem.getCaseDescription().length())).append(Html.fromHtml("...")));
			ViewGroup.LayoutParams params = progressBar1.getLayoutParams();
			params.width = 650;
			progressBar1.setLayoutParams(params);
		}


		// position % 4 picks the background: remainders 0, 1 and 3 get drawables, e.g. position 5
		// gives 1; remainder 2 sets none, so those rows keep the layout's own background.
		int num = position % 4;
		if(num == 0){
			fund_raising_item.setBackground(context.getResources().getDrawable(R.drawable.fund_raising_one));
		}else if(num == 1){
			fund_raising_item.setBackground(context.getResources().getDrawable(R.drawable.fund_raising_three));
		}else if(num == 3){
			fund_raising_item.setBackground(context.getResources().getDrawable(R.drawable.fund_raising_four));
		}else if(num == 4){
			fund_raising_item.setBackground(context.getResources().getDrawable(R.drawable.fund_raising_one));
		}
		return rowView;
	}

}
