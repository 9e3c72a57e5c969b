/*
 * Shows one card per SyberCardItem with its price in SDG and its image, and starts the
 * SyberCardsPay screen when a card is tapped. Binding and clicks both write into the shared
 * singleItem, amountSdg and amountUsd fields. Those fields therefore hold whatever item was bound
 * or tapped last, not any fixed row.
 */
package com.solbenix.utilities.customList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbenix.activities.payments.syberServices.SyberCardsPay;
import com.solbenix.syberapp.R;
import com.solbenix.utilities.beans.SyberCardItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import timber.log.Timber;

import java.util.ArrayList;

public class SyberCardsPaySectionListDataAdapter extends RecyclerView.Adapter<SyberCardsPaySectionListDataAdapter.SingleItemRowHolder> {

    public ArrayList<SyberCardItem> itemsList;
    public Context mContext;
    public SyberCardItem singleItem;
    public String amountSdg,amountUsd;

    public SyberCardsPaySectionListDataAdapter(Context context, ArrayList<SyberCardItem> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }
    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int i) {
        singleItem = itemsList.get(i);
        // Passing the amount through Double and back gives it decimal form, e.g. an amount of 50
        // is shown as 50.0.
        amountSdg = String.valueOf(Double.valueOf(singleItem.getAmountSdg()));
        amountUsd = String.valueOf(Double.valueOf(singleItem.getAmountUsd()));
        // The label is the Pay_Currency string, a space, then the amount, e.g. the currency text
        // followed by 50.0.
        String amountString = mContext.getResources().getText(R.string.Pay_Currency) + " " + amountSdg;
        holder.amount_sdg.setText(amountString);
        Timber.d("amountString %s",amountString);

        RequestCreator creator = Picasso.with(mContext).load(singleItem.getImageUrl());
        creator.placeholder(R.drawable.placeholder_error);
        creator.error(R.drawable.placeholder_error);
        creator.into(holder.itemImage, null);

   }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.syber_cards_recycler_single_card, null);
        return new SingleItemRowHolder(view);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder{

        public TextView amount_sdg;
        public ImageView itemImage;

        public SingleItemRowHolder(final View view) {
            super(view);

            amount_sdg = view.findViewById(R.id.amount_sdg);
            itemImage = view.findViewById(R.id.itemImage);

            view.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), SyberCardsPay.class);
                // The position is read when the tap happens, so the item matches the row's current
                // place in itemsList even after items have moved.
                SyberCardItem clickedItem = itemsList.get(getAdapterPosition());
                intent.putExtra("cardType", clickedItem.getType());
                intent.putExtra("typeId", clickedItem.getTypeId());
                // Here the amounts are sent in their plain string form, without the Double step
                // used for display.
                amountSdg = String.valueOf(itemsList.get(getAdapterPosition()).getAmountSdg());
                amountUsd = String.valueOf(itemsList.get(getAdapterPosition()).getAmountUsd());
                // SyberCardsPay receives cardType, typeId, amountSdg and amountUsd as extras under
                // these keys.
                intent.putExtra("amountSdg", amountSdg);
                intent.putExtra("amountUsd", amountUsd);
                v.getId();
                view.getContext().startActivity(intent);
            });
        }
    }
}
