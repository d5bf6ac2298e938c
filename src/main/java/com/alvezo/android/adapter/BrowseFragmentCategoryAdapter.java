/*
 * Shows category tiles, each with a disk-cached Glide image and a name. Tapping a tile starts
 * ProductListActivity with the category name in the "search_item" extra, so the name alone decides
 * what that screen lists. The heart icon from the shared layout is hidden on every tile.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.BrowseFragmentGridList;
import com.alvezo.android.view.ProductListActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class BrowseFragmentCategoryAdapter extends RecyclerView.Adapter<BrowseFragmentCategoryAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<BrowseFragmentGridList> arrayList;

    public BrowseFragmentCategoryAdapter(Context context, ArrayList<BrowseFragmentGridList> arrayList){
        this.arrayList=arrayList;
        mContext=context;
    }


    @Override
    public BrowseFragmentCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View listItem = layoutInflater.inflate(R.layout.item_category, viewGroup, false);
        return new BrowseFragmentCategoryAdapter.ViewHolder(listItem);

    }

    @Override
    public int getItemCount() {
        // RecyclerView calls getItemCount often, so this writes a log line at error level on each
        // call.
        Log.e("getItemCount ", String.valueOf(arrayList.size()));
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(BrowseFragmentCategoryAdapter.ViewHolder viewHolder, final int i) {
         // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and the
         // placeholder drawable shows while the load is in progress.
         Glide.with(mContext)
                 .load(arrayList.get(i).getCategory_image())
                .centerCrop()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .placeholder( R.drawable.image_placeholder)
                .into(viewHolder.img_category);
        viewHolder.tv_category_name.setText(arrayList.get(i).getCategory_name());

        // Hidden on each bind so no recycled tile ever shows the heart.
        viewHolder.img_heart.setVisibility(View.GONE);

        viewHolder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the application context, which has no task of its
                // own. That makes FLAG_ACTIVITY_NEW_TASK required; without it startActivity throws
                // an AndroidRuntimeException.
                Intent intent = new Intent(mContext.getApplicationContext(),ProductListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("search_item",arrayList.get(i).getCategory_name());
                mContext.getApplicationContext().startActivity(intent);

            }
        });

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_category, img_heart;
        TextView tv_category_name;
        LinearLayout ll;

        ViewHolder(View itemView) {
            super(itemView);
            img_category=itemView.findViewById(R.id.img_category);
            img_heart=itemView.findViewById(R.id.img_heart);
            tv_category_name=itemView.findViewById(R.id.tv_category_name);
            ll=itemView.findViewById(R.id.ll);
        }
    }




    }
