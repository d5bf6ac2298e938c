/*
 * Drives a fixed six-slot photo grid. Slot 0 is always the add-photo tile, slots backed by
 * arrayList show their image with a remove cross and a cover star, and the remaining slots show an
 * empty placeholder. Taps go out through ItemListener. The adapter mutates the shared arrayList
 * directly on remove and on star. The two string fields remember the last starred slot and the
 * last removed slot, so removing the cover slot can reset the cover to slot 0.
 */
package com.alvezo.android.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvezo.android.R;
import com.alvezo.android.model.DataModel;
import com.alvezo.android.view.SellProductActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private ArrayList<DataModel> arrayList;
    private Context context;
    private ItemListener mListener;
    /**
     * Slot index of the last starred cover, kept as a string. It stays empty until a star is
     * tapped, so before that no removal matches it.
     */
    private String start_position = "";
    /**
     * Slot index of the last removed item, compared with start_position right after each removal.
     */
    private String cross_position = "";
    CropListener listener;

    public GalleryAdapter(SellProductActivity mContext, ArrayList<DataModel> arraylist, ItemListener mListener, CropListener listener) {
        this.arrayList = arraylist;
        this.context = mContext;
        this.mListener = mListener;
        this.listener = listener;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new GalleryAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final GalleryAdapter.ViewHolder viewHolder, final int position) {


        // Recycled holders keep visibility from whatever slot they showed before, so every overlay
        // is reset first and the branches below turn on only what this slot needs.
        viewHolder.star_empty.setVisibility(View.GONE);
        viewHolder.star_fill.setVisibility(View.GONE);
        viewHolder.cross.setVisibility(View.GONE);

        // Slot 0 hides the crop view and a slot with data loads its image. A slot past the list
        // end clears any Glide request left from reuse and shows the placeholder.
        if (position == 0) {
            viewHolder.viewCrop.setVisibility(View.GONE);
        } else if (position <= arrayList.size() - 1) {
            Glide.with(context).load(arrayList.get(position).getImage()).into(viewHolder.image_display);
            viewHolder.image_View_placeholder.setVisibility(View.GONE);
        } else {
            Glide.with(context).clear(viewHolder.image_display);
            viewHolder.image_View_placeholder.setVisibility(View.VISIBLE);
        }


        // After layout, image_display is sized to a square of the container's measured width, so a
        // 300 px wide container gives 300 x 300. The listener removes itself first so that it
        // fires once.
        viewHolder.image_display.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.image_display.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    viewHolder.image_display.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                viewHolder.image_display.setLayoutParams(new RelativeLayout.LayoutParams(viewHolder.image_contaier.getMeasuredWidth(), viewHolder.image_contaier.getMeasuredWidth()));
            }
        });

        // The first slot is the "add photo" placeholder
        if (position == 0) {
            viewHolder.image_View_placeholder.setVisibility(View.VISIBLE);
            viewHolder.image_View_placeholder.setImageDrawable(context.getResources().getDrawable(R.drawable.group_79));
            viewHolder.cross.setVisibility(View.GONE);
            viewHolder.newPhoto.setVisibility(View.GONE);
            viewHolder.star_fill.setVisibility(View.GONE);
            viewHolder.star_empty.setVisibility(View.GONE);
        }
        // position is captured at bind time, so the click removes whatever index this slot had
        // when last bound. notifyDataSetChanged rebinds every slot, which refreshes the captured
        // positions.
        viewHolder.cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cross_position = String.valueOf(position);

                arrayList.remove(position);
                // lastIndex is the new size minus one, so removing slot 2 from a list of 4 reports
                // (2, 2).
                mListener.onItemRemoved(arrayList.size() - 1, position);
                viewHolder.image_View_placeholder.setVisibility(View.VISIBLE);
                notifyDataSetChanged();

                // Removing the slot that holds the cover reports position 0, the placeholder; the new
                // cover was already chosen in onItemRemoved.
                if (cross_position.equals(start_position)) {

                    Log.e("debug cross_position", cross_position);
                    Log.e("debug start_position", start_position);
                    mListener.onCoverImageClick(0);
                }


            }
        });

        // This block runs after the earlier branch and overrides it for slots backed by data. It
        // shows the cross and a star, filled only when the item's star flag is set.
        if (position < arrayList.size()) {

            viewHolder.cross.setVisibility(View.VISIBLE);
            Glide.with(context).load(arrayList.get(position).getImage()).into(viewHolder.image_display);
            viewHolder.star_empty.setVisibility(View.VISIBLE);
            viewHolder.image_View_placeholder.setVisibility(View.GONE);

            if (arrayList.get(position).isStarSet()) {
                viewHolder.star_fill.setVisibility(View.VISIBLE);
                viewHolder.star_empty.setVisibility(View.GONE);

            } else {
                viewHolder.star_empty.setVisibility(View.VISIBLE);
                viewHolder.star_fill.setVisibility(View.GONE);
            }

            // Slot 0 can also fall inside the list, so the add-photo look is reapplied here to
            // undo the cross and stars turned on just above.
            if (position == 0) {
                viewHolder.image_View_placeholder.setVisibility(View.VISIBLE);
                viewHolder.image_View_placeholder.setImageDrawable(context.getResources().getDrawable(R.drawable.group_79));
                viewHolder.cross.setVisibility(View.GONE);
                viewHolder.newPhoto.setVisibility(View.GONE);
                viewHolder.star_fill.setVisibility(View.GONE);
                viewHolder.star_empty.setVisibility(View.GONE);
            }
        }
        // Any slot reports its position, including slot 0 and empty placeholders.
        viewHolder.image_contaier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
                Log.e("debug", String.valueOf(arrayList.size()));

            }
        });
        viewHolder.star_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is cleared from index 1 upward and index 0 is left alone, so at most
                // one data slot ends up starred. Starring slot 3 clears slots 1 to 5 as far as the
                // list reaches, then sets slot 3.
                for (int i = 1; i < arrayList.size(); i++) {
                    arrayList.get(i).setStarSet(false);
                }
                start_position = String.valueOf(position);
                mListener.onCoverImageClick(position);
                viewHolder.star_empty.setVisibility(View.GONE);
                viewHolder.star_fill.setVisibility(View.VISIBLE);
                arrayList.get(position).setStarSet(true);
                // The full rebind redraws the previously starred slot with an empty star.
                notifyDataSetChanged();

            }
        });

    }

    // Fixed number of photo slots
    @Override
    public int getItemCount() {
        // Slots at or past arrayList.size() fall to the placeholder branch. A list of size 3 shows
        // slot 0, images in slots 1 and 2, and placeholders in slots 3 to 5. Entries beyond index
        // 5 are never shown.
        return 6;
    }

    public interface ItemListener {
        void onItemClick(int position);

        void onCoverImageClick(int position);

        void onItemRemoved(int lastIndex, int removedPosition);
    }

    public interface CropListener {
        void onCropClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_display, cross, image_View_placeholder, star_empty, star_fill, viewCrop;
        RelativeLayout image_contaier;
        TextView newPhoto;

        ViewHolder(View v) {
            super(v);
            image_display = v.findViewById(R.id.image_display);
            cross = v.findViewById(R.id.cross);
            image_View_placeholder = v.findViewById(R.id.image_View_placeholder);
            star_empty = v.findViewById(R.id.star_empty);
            star_fill = v.findViewById(R.id.star_fill);
            image_contaier = v.findViewById(R.id.image_contaier);
            newPhoto = v.findViewById(R.id.newPhoto);
            viewCrop = v.findViewById(R.id.viewCrop);

            // The new-photo label starts hidden, and binding only ever hides it.
            newPhoto.setVisibility(View.GONE);

        }
    }
}
