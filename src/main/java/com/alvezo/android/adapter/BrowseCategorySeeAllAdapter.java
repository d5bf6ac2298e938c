/*
 * Shows categories, each with an image loaded through Glide and a name. Tapping a row passes the
 * category name and its position to the ItemClickLisitener, so the caller decides what a selection
 * does.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.ItemClickLisitener;
import com.alvezo.android.model.BrowseCategorySeeAllModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BrowseCategorySeeAllAdapter extends RecyclerView.Adapter<BrowseCategorySeeAllAdapter.ViewHolder> {

    private ArrayList<BrowseCategorySeeAllModel> arrayList;
    private ItemClickLisitener listener;
    private Context mContext;

    public BrowseCategorySeeAllAdapter(Context context, ArrayList<BrowseCategorySeeAllModel> arrayList, ItemClickLisitener listener){
        this.arrayList=arrayList;
        mContext=context;
        this.listener=listener;
    }


    @Override
    public BrowseCategorySeeAllAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View listItem = layoutInflater.inflate(R.layout.item_see_all_category, viewGroup, false);
        return new BrowseCategorySeeAllAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(BrowseCategorySeeAllAdapter.ViewHolder viewHolder, int i) {

        // Glide loads the image asynchronously, ties the request to mContext's lifecycle and
        // center-crops it to the ImageView. Calling into() on a recycled holder replaces that
        // view's earlier request, so an old image does not land in a new row.
        Glide.with(mContext)
                .load(arrayList.get(i).getCategory_image())
                .centerCrop()
                .into(viewHolder.img_category);
        viewHolder.tv_category_name.setText(arrayList.get(i).getCategory_name());

        // The listener is set again on every bind so it captures this bind's i. If items are
        // inserted or removed without a rebind, i still holds the position from bind time.
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(arrayList.get(i).getCategory_name(),i);
            }
        });

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_category;
        TextView tv_category_name;
        LinearLayout ll;

        ViewHolder(View view) {

            super(view);
            img_category=view.findViewById(R.id.img_category);
            tv_category_name=view.findViewById(R.id.tv_category_name);
            ll=view.findViewById(R.id.ll);

        }
    }



}
