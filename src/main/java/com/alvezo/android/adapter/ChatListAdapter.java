/*
 * Lists chat threads, one row per ChatScreenUserModel, with the product image, item name, the
 * other party's name, a sold badge and a time. Which party is shown depends on user_id: when the
 * viewer is the item's seller the buyer is named, otherwise the seller. Tapping a row hands the
 * thread's ids, names and images to ChatsInterface.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.ChatsInterface;
import com.alvezo.android.model.ChatScreenUserModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.loginretrofit.activities.helper.CommonMethodsKt;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ChatScreenUserModel> arrayList;
    private ChatsInterface listener;
    /**
     * Compared with each item's seller id to work out the viewer's role; a null id makes every
     * bind throw NullPointerException.
     */
    private String user_id;

    public ChatListAdapter(Context context, ArrayList<ChatScreenUserModel> arrayList, ChatsInterface listener,String id){
        this.arrayList=arrayList;
        mContext=context;
        this.listener=listener;
        this.user_id=id;
    }


    @Override
    public ChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View listItem = layoutInflater.inflate(R.layout.item_chats, viewGroup, false);
        return new ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        Glide.with(mContext)
                .load(arrayList.get(i).getPimage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder( R.drawable.image_placeholder)
                .into(viewHolder.image1);

        // Hidden first so a recycled holder never shows an earlier item's badge; only a sold
        // status of "1" makes it visible again.
        viewHolder.btn_sold.setVisibility(View.GONE);
        viewHolder.tv1.setText(arrayList.get(i).getItem_name());

        // Example: user_id "5" with seller id "5" shows the label "Buyer Name" and the buyer's
        // name; seller id "9" shows "Seller Name" and the seller's name.
        if (user_id.equals(arrayList.get(i).getSeller_id())){
            viewHolder.tv2.setText("Buyer Name");
        }else {
            viewHolder.tv2.setText("Seller Name");
        }

        if (user_id.equals(arrayList.get(i).getSeller_id())){
            viewHolder.tv3.setText(arrayList.get(i).getBuyer_name());
        }else {
            viewHolder.tv3.setText(arrayList.get(i).getSeller_name());
        }

        // A null sold status throws NullPointerException here, and any value other than "1" or "0"
        // leaves the badge hidden.
        if (arrayList.get(i).getSold_status().equals("1")){
            viewHolder.btn_sold.setVisibility(View.VISIBLE);
        }
        else if (arrayList.get(i).getSold_status().equals("0")){
            viewHolder.btn_sold.setVisibility(View.GONE);
        }

        String date = CommonMethodsKt.convertToCurrentTime(arrayList.get(i).getCreated());

        // Takes the part after the first space of the converted string as the time, then reformats
        // it from the 24-hour pattern to the 12-hour one, such as 14:05:00 to 02:05 PM. A string
        // with no space makes index 1 throw ArrayIndexOutOfBoundsException.
        String  time=CommonMethodsKt.formatDateTime(date.split(" ")[1],"HH:mm:ss","hh:mm a");

        viewHolder.tv4.setText(time);

        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from arrayList when the tap happens, using the position
                // captured when the row was bound.
                listener.onItemClick(arrayList.get(i).getItem_id(),arrayList.get(i).getBuyer_id(),
                        arrayList.get(i).getSeller_id(),arrayList.get(i).getItem_name(),arrayList.get(i).getId(),
                        arrayList.get(i).getPimage(),arrayList.get(i).getBuyer_image(),arrayList.get(i).getSeller_image());
            }
        });


    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv1,tv2,tv3,tv4;
        ImageView image1;
        Button btn_sold;
        LinearLayout ll;

        ViewHolder(View itemView) {
            super(itemView);
            tv1=itemView.findViewById(R.id.tv1);
            tv2=itemView.findViewById(R.id.tv2);
            tv3=itemView.findViewById(R.id.tv3);
            tv4=itemView.findViewById(R.id.tv4);
            image1=itemView.findViewById(R.id.image1);
            ll=itemView.findViewById(R.id.ll);
            btn_sold=itemView.findViewById(R.id.btn_sold);
        }
    }




    }
