/*
 * Lists coin transactions, telling credits from debits by whether the item id is null. A credit
 * shows "+" coins in the booger color, the coin picture, the extra coin views and a "Date : "
 * label. A debit shows "-" coins in the days_ago color, the product image and a "Date of Boost : "
 * label. Both branches reformat added_on from "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy".
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.TransactionModel;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class CredtAdapter extends RecyclerView.Adapter<CredtAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<TransactionModel> arrayList;
    public static final String DATE_FORMAT_1 = "dd-MMM-yyyy";


    /**
     * date1 is a field shared across binds and used as scratch space; each bind overwrites it with
     * the current item's added_on before parsing it.
     */
    String date1;
    public CredtAdapter(Context context, ArrayList<TransactionModel> arrayList){
        this.arrayList=arrayList;
        mContext=context;
    }


    @Override
    public CredtAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View listItem = layoutInflater.inflate(R.layout.item_credits, viewGroup, false);
        return new CredtAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(CredtAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.tv_itemname.setText(arrayList.get(i).getItem_name());
        date1 = arrayList.get(i).getAdded_on();


       // The sign, color, image and extra views all follow from this null check. Because holders
       // are recycled, each branch sets the extra views' visibility explicitly.
       if((arrayList.get(i).getItem_id())==null){

           viewHolder.tv_coins.setText("+"+arrayList.get(i).getTransaction_coins());
           viewHolder.tv_coins.setTextColor(ContextCompat.getColor(mContext, R.color.booger));

           Glide.with(viewHolder.itemView)
                   .load(R.drawable.coins500)
                   .centerCrop()
                   .into(viewHolder.img_productimage);

           // These views are shown only for credits, so the debit branch must hide them again.
           viewHolder.tv_coinsss.setVisibility(View.VISIBLE);
           viewHolder.tv_coinsss.setText(arrayList.get(i).getTransaction_coins());
           viewHolder.tv_creditsAdded.setVisibility(View.VISIBLE);


           try {
               // Text that does not match the pattern throws ParseException. The stack trace is
               // then printed and tv_addedon keeps its previous text, which on a recycled holder
               // belongs to another transaction.
               Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date1);
               SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
               String dateString = formatter.format(date);

               date1 = dateString;
               Log.e("checeeed", date1);


               viewHolder.tv_addedon.setText("Date : "+date1);

           } catch (ParseException e) {
               e.printStackTrace();
           }



       } else {

           // For a debit the sign is minus and the product image replaces the coin picture.
           viewHolder.tv_coins.setText("-" + arrayList.get(i).getTransaction_coins());

           viewHolder.tv_coins.setTextColor(ContextCompat.getColor(mContext, R.color.days_ago));

           Glide.with(viewHolder.itemView)
                   .load(arrayList.get(i).getPimage())
                   .centerCrop()
                   .into(viewHolder.img_productimage);

           viewHolder.tv_creditsAdded.setVisibility(View.GONE);
           viewHolder.tv_coinsss.setVisibility(View.GONE);



           try {
               // Same parse and format as the credit branch; only the label before the date
               // differs.
               Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date1);
               SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
               String dateString = formatter.format(date);

               date1 = dateString;
               Log.e("checeeed", date1);


               viewHolder.tv_addedon.setText("Date of Boost : "+date1);

           } catch (ParseException e) {
               e.printStackTrace();
           }



       }


    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_itemname,tv_addedon,tv_coins,tv_creditsAdded,tv_coinsss;
        ImageView img_productimage;

        ViewHolder(View itemView) {
            super(itemView);
            tv_itemname=itemView.findViewById(R.id.tv_itemname);
            tv_addedon=itemView.findViewById(R.id.tv_addedon);
            tv_coins=itemView.findViewById(R.id.tv_coins);
            img_productimage=itemView.findViewById(R.id.img_productimage);
            tv_creditsAdded=itemView.findViewById(R.id.tv_creditsAdded);
            tv_coinsss=itemView.findViewById(R.id.tv_coinsss);
        }
    }




    }
