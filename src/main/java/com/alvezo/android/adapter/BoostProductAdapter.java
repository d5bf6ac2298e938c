/*
 * Shows boost packages in a RecyclerView for the user to pick one. A tap only records the row
 * position and redraws every row. During that redraw the chosen row is highlighted and its coin,
 * day, id and name values go to the BoostProductInterface listener. Description text is fixed by
 * position, for the first three rows only.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.BoostProductInterface;
import com.alvezo.android.model.BoostProductModel;

import java.util.ArrayList;

public class BoostProductAdapter extends RecyclerView.Adapter<BoostProductAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BoostProductModel> arrayList;
    /**
     * -1 means nothing is selected, so no row is highlighted and the listener is not called before
     * the first tap.
     */
    int lastCheckedPosition = -1;
    private BoostProductInterface listener;

    public BoostProductAdapter(Context context, ArrayList<BoostProductModel> arrayList,BoostProductInterface listener){
        this.arrayList=arrayList;
        mContext=context;
        this.listener=listener;
    }


    @Override
    public BoostProductAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View listItem = layoutInflater.inflate(R.layout.item_boostproduct, viewGroup, false);
        return new BoostProductAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(BoostProductAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.tvbumpcoins.setText(" "+arrayList.get(i).getBump_coin());

        // Descriptions come from the row position, not the model; rows from index 3 on keep
        // whatever text the layout or a recycled holder last had.
        if(i==0) {
            viewHolder.tvbumpdes.setText("Bump to the top of the list once");
        }else if(i==1){
            viewHolder.tvbumpdes.setText("Bump once a day, for 3 days");
        }else if(i==2){
            viewHolder.tvbumpdes.setText("Bump once a day, for 7 days");
        }


        viewHolder.tvbumpnow.setText(arrayList.get(i).getBump_days()+" day bump");

        // The listener is called from binding, not from the click, so it runs whenever the
        // selected row is bound again, for example after scrolling back to it.
        if(lastCheckedPosition==i){
            viewHolder.rl.setBackgroundColor(Color.parseColor("#8bc34a"));
            listener.onItemClick(arrayList.get(i).getBump_coin(),arrayList.get(i).getBump_days(),arrayList.get(i).getBump_id(),arrayList.get(i).getBump_name());
        }else {
            viewHolder.rl.setBackgroundColor(Color.parseColor("#e4e4e4"));
        }


        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: tapping row 2 sets lastCheckedPosition to 2, and notifyDataSetChanged
                // rebinds every visible row, giving row 2 the green background and the rest the
                // grey one.
                lastCheckedPosition = i;
                notifyDataSetChanged();
            }
        });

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
            rl=itemView.findViewById(R.id.rl);
            ll=itemView.findViewById(R.id.ll);
        }
    }




    }
