/*
 * Shows each RecentSearchModel's search text as a row. A tap on the row's container hands that
 * text and the row position to the ItemClickLisitener passed in.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.ItemClickLisitener;
import com.alvezo.android.model.RecentSearchModel;

import java.util.ArrayList;

public class RecentSearchAdapter  extends RecyclerView.Adapter<RecentSearchAdapter.ViewHolder> {
    private ArrayList<RecentSearchModel> arrayList;
    private Context mContext;
    private ItemClickLisitener listener;

    /**
     * The list is kept by reference, so the caller changes it in place and then notifies the
     * adapter.
     */
    public RecentSearchAdapter(Context mContext, ArrayList<RecentSearchModel> arraylist, ItemClickLisitener listener) {
        this.arrayList = arraylist;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recent_search, parent, false);
        return new ViewHolder(view);
    }

    public int getItemCount() {
        return arrayList.size();
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_recent_search.setText(arrayList.get(position).getSearch_text());
        // A fresh listener is set on every bind, so a recycled row never keeps the previous row's
        // click target. The position is fixed at bind time, while the text is read from the list
        // at click time.
        holder.ll_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(arrayList.get(position).getSearch_text(), position);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_recent_search;
        LinearLayout ll_container;

        ViewHolder(View v) {
            super(v);
            tv_recent_search = v.findViewById(R.id.tv_recent_search);
            ll_container = v.findViewById(R.id.ll_container);
        }
    }
}
