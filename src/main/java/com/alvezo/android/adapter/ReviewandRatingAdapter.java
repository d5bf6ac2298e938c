/*
 * Binds reviews to rows with an avatar, the reviewer's name, the review text, a star rating and a
 * date label. The label depends on the model's day_ago string. "0" shows a clock time, "1" shows
 * Yesterday, and any other value shows a full date.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.ReviewandRatingModel;
import com.bumptech.glide.Glide;
import com.example.loginretrofit.activities.helper.CommonMethodsKt;

import java.util.ArrayList;

public class ReviewandRatingAdapter extends RecyclerView.Adapter<ReviewandRatingAdapter.ViewHolder> {
    private ArrayList<ReviewandRatingModel> arrayList;
    private Context mContext;

    public ReviewandRatingAdapter(Context mContext, ArrayList<ReviewandRatingModel> arraylist) {
        this.arrayList = arraylist;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(view);
    }

    public int getItemCount() {
        return arrayList.size();
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The placeholder shows while the image loads, so a recycled row does not keep the
        // previous reviewer's picture meanwhile.
        Glide.with(mContext)
                .load(arrayList.get(position).getImage())
                .centerCrop()
                .placeholder(R.drawable.placeholder_profiles)
                .into(holder.img_profilePic);
        holder.tv1.setText(arrayList.get(position).getName());
        holder.tv_description.setText(arrayList.get(position).getReview());
        // The rating arrives as a string, so "4.5" fills four and a half stars. A non-numeric
        // value throws NumberFormatException.
        holder.ratingbar.setRating(Float.parseFloat(arrayList.get(position).getRating()));


        // For day_ago "0", only the time token after the first space is kept and rewritten as a
        // 12-hour clock with AM/PM.
        if (arrayList.get(position).getDay_ago().equals("0")) {
            String str_convertestTime = (CommonMethodsKt.convertToCurrentTime(arrayList.get(position).getAdded_on())).split(" ")[1];
            String convertedTime = CommonMethodsKt.formatDateTime(str_convertestTime, "HH:mm:ss", "hh:mm a");
            holder.tv_dayago.setText(convertedTime);
        } else if (arrayList.get(position).getDay_ago().equals("1")) {
            holder.tv_dayago.setText("Yesterday");
        }else{
            // The date and time tokens are rejoined and rewritten as weekday, two-digit day, short
            // month name and year. Anything after the second token is dropped.
            String strarry[] = (CommonMethodsKt.convertToCurrentTime(arrayList.get(position).getAdded_on())).split(" ");
            String str_convertestTime = strarry[0]+ " "+strarry[1];
            String convertedTime = CommonMethodsKt.formatDateTime(str_convertestTime, "yyyy-MM-dd hh:mm:ss", "E, dd MMM yyyy");
            holder.tv_dayago.setText(convertedTime);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv_description,tv_dayago;
        ImageView img_profilePic;
        RatingBar ratingbar;

        ViewHolder(View v) {
            super(v);
            tv1 = v.findViewById(R.id.tv1);
            tv_description = v.findViewById(R.id.tv_description);
            tv_dayago =  v.findViewById(R.id.tv_dayago);
            img_profilePic =  v.findViewById(R.id.img_profilePic);
            ratingbar=v.findViewById(R.id.ratingbar);

        }
    }
}
