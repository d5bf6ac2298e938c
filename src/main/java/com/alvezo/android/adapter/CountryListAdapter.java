/*
 * Shows country names, one text row per LocationModel. Tapping a name passes that country and its
 * position to ItemClickLisitener, so the caller decides what a selection does.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.ItemClickLisitener;
import com.alvezo.android.model.LocationModel;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<LocationModel> arrayList;
    private ItemClickLisitener listener;

    public CountryListAdapter(Context context, ArrayList<LocationModel> arrayList, ItemClickLisitener listener){
        this.arrayList=arrayList;
        mContext=context;
        this.listener=listener;
    }


    @Override
    public CountryListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View listItem = layoutInflater.inflate(R.layout.item_country, viewGroup, false);
        return new CountryListAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(CountryListAdapter.ViewHolder viewHolder, final int i) {

        // Reads the country on every bind, so a recycled holder always shows its current item.
        viewHolder.tv_location.setText(arrayList.get(i).getCountry());

        // The listener sits on the TextView rather than a row container, so only taps inside the
        // TextView's bounds are reported. It is replaced on each bind so the captured i matches
        // the holder's current item.
        viewHolder.tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(arrayList.get(i).getCountry(),i);
            }
        });

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_location;

        ViewHolder(View itemView) {
            super(itemView);
            tv_location=itemView.findViewById(R.id.tv_location);
        }
    }




    }
