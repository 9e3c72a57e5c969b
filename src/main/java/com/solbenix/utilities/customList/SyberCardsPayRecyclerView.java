/*
 * Shows a row of card product icons, each downloaded with Picasso into an ItemRowHolder, and
 * reports taps on an icon to a listener set through setOnItemClickListener. The item count comes
 * from dataList, and a null list counts as empty.
 */
package com.solbenix.utilities.customList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbenix.syberapp.R;
import com.solbenix.utilities.beans.SectionDataModel;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SyberCardsPayRecyclerView extends RecyclerView.Adapter<SyberCardsPayRecyclerView.ItemRowHolder> {
    public ArrayList<SectionDataModel> dataList;
    public Context mContext;

    /**
     * Read at click time rather than when holders are built, so a listener set after the list is
     * shown still receives taps; while it is null, taps are ignored.
     */
    public OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    public SyberCardsPayRecyclerView(Context context, ArrayList<SectionDataModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }
    @Override
    public int getItemCount()
    {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Kept on the adapter; holds the icon URL of the most recently bound item, or null if that
     * item has no icon.
     */
    public String imageUrl;
    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, final int i) {
        String images=dataList.get(i).getProductIcon();
        if(images != null) {
            // The icon name is appended to a fixed base address, e.g. an icon named card.png is
            // fetched from that base followed by card.png.
            imageUrl = "https://offers-cdn.example/" + images;
        } else {
            imageUrl = null;
        }
        RequestCreator creator = Picasso.with(mContext).load(imageUrl);
        // The same drawable is shown while loading and when the download fails or no URL is set.
        creator.placeholder(R.drawable.placeholder_error);
        creator.error(R.drawable.placeholder_error);
        creator.into(itemRowHolder.imageView, null);
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.syber_cards_recycler_item, null);
        return new ItemRowHolder(v);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ItemRowHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(com.solbenix.syberapp.R.id.image);
            imageView.setOnClickListener(view1 -> {
                if (mListener != null) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION when the holder's place is not known
                    // after a data change, and such taps are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(position);
                    }
                }
            });
        }
    }

}
