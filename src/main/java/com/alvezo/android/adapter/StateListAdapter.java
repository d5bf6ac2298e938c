/*
 * Lists state names from StateModel items and passes the tapped name and its row position to
 * ItemClickLisitener.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.listeners.ItemClickLisitener;
import com.alvezo.android.model.StateModel;

import java.util.ArrayList;
import java.util.Objects;

public class StateListAdapter extends RecyclerView.Adapter<StateListAdapter.ViewHolder> {
    private ArrayList<StateModel> arrayList;
    private Context mContext;
    private ItemClickLisitener listener;

    public StateListAdapter(Context mContext, ArrayList<StateModel> arraylist, ItemClickLisitener listener) {
        this.arrayList = arraylist;
        this.mContext = mContext;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false);
        return new ViewHolder(view);
    }

    public int getItemCount() {
        // The size is logged on every call, and RecyclerView calls this at each layout pass, so
        // the log repeats often.
        Log.e("getItemCount ", String.valueOf(arrayList.size()));
        return arrayList.size();
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_location.setText(arrayList.get(position).getState());

        // Only the text view is clickable, not the whole row.
        holder.tv_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // requireNonNull throws NullPointerException at tap time if the state name is
                // null, rather than passing null to the listener. The name comes from the list as
                // it stands when tapped, at the position captured during bind.
                listener.onItemClick(Objects.requireNonNull(arrayList.get(position).getState()), position);


            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_location;

        ViewHolder(View v) {
            super(v);
            tv_location = v.findViewById(R.id.tv_location);
        }
    }
}
