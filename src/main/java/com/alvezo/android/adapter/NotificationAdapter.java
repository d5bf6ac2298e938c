/*
 * Binds NotificationModel items to rows showing the title, the message and the time of day each
 * item was added. While binding, it also writes the title's first character back into the model.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.NotificationModel;
import com.example.loginretrofit.activities.helper.CommonMethodsKt;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private ArrayList<NotificationModel> arrayList;
    private Context mContext;

    public NotificationAdapter(Context mContext, ArrayList<NotificationModel> arraylist) {
        this.arrayList = arraylist;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notificationlist, parent, false);
        return new ViewHolder(view);
    }

    public int getItemCount() {
        return arrayList.size();
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv1.setText(arrayList.get(position).getTitle());
        String text=arrayList.get(position).getTitle();
        // charAt(0) needs a non-empty title; an empty one throws StringIndexOutOfBoundsException.
        char first=text.charAt(0);
        arrayList.get(position).setFirstchar(String.valueOf(first));
        holder.tv2.setText(arrayList.get(position).getMessage());
        // split(" ")[1] takes the token after the first space of the converted timestamp, expected
        // to be a HH:mm:ss time. A result with no space throws ArrayIndexOutOfBoundsException.
        String str_convertestTime = (CommonMethodsKt.convertToCurrentTime(arrayList.get(position).getAdded_on())).split(" ")[1];
        // The 24-hour input is rewritten as a 12-hour clock with an AM/PM marker, so 14:05:00
        // reads 02:05 PM.
        String convertedTime = CommonMethodsKt.formatDateTime(str_convertestTime, "HH:mm:ss", "hh:mm a");
        holder.tv3.setText(convertedTime);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2,tv3,profile;

        ViewHolder(View v) {
            super(v);
            tv1 = v.findViewById(R.id.tv1);
            tv2 = v.findViewById(R.id.tv2);
            tv3 =  v.findViewById(R.id.tv3);

        }
    }
}
