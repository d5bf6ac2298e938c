/*
 * Displays boost packs as rows with no click handling. Each row shows the pack's name and a fixed
 * description picked by its position.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.BoostedModel;

import java.util.ArrayList;

public class BoostedAdapter extends RecyclerView.Adapter<BoostedAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BoostedModel> arrayList;

    public BoostedAdapter(Context context, ArrayList<BoostedModel> arrayList){
        this.arrayList=arrayList;
        mContext=context;
    }


    @Override
    public BoostedAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflating with attachToRoot false lets RecyclerView add the row itself, while passing
        // the parent still gives the row its layout params.
        View listItem = layoutInflater.inflate(R.layout.item_boosted, viewGroup, false);
        return new BoostedAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(BoostedAdapter.ViewHolder viewHolder, final int i) {

        // The name is set on every bind, so recycled holders never keep an earlier pack's name.
        viewHolder.tvbumpnow.setText(arrayList.get(i).getBoostpack_name());

        // Only positions 0, 1 and 2 get a description; later rows keep whatever text the layout or
        // a recycled holder carried.
        if(i==0) {
            viewHolder.tvbumpdes.setText("Bump to the top of the list once");
        }else if(i==1){
            viewHolder.tvbumpdes.setText("Bump once a day, for 3 days");
        }else if(i==2){
            viewHolder.tvbumpdes.setText("Bump once a day, for 7 days");
        }

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvbumpcoins,tvbumpnow,tvbumpdes;
        RelativeLayout rl;
        LinearLayout ll;

        ViewHolder(View itemView) {
            super(itemView);
            tvbumpcoins=itemView.findViewById(R.id.tvbumpcoins);
            tvbumpnow=itemView.findViewById(R.id.tvbumpnow);
            tvbumpdes=itemView.findViewById(R.id.tvbumpdes);
            ll=itemView.findViewById(R.id.ll);
        }
    }

}
