/*
 * Reuses the list adapter's binding and its play, like and details wiring with the carousel's own
 * item layout. It adds a download control whose taps go to the listener with the item's adapter
 * position. The constructor accepts only the extended listener, which is what lets the click
 * handler cast the stored listener to it.
 */
package com.elvorio.iphoneringtone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.model.RingtoneModel;

import java.util.ArrayList;

/**
 * The carousel's items: a list row laid out large, with a download control besides.
 */
public class RingtoneCarousalAdapter extends RingtoneListAdapter {

    public interface RingtoneCarousalItemListener extends RingtoneEventListener {
        void onDownloadClick(int position);
    }

    public RingtoneCarousalAdapter(Context context, ArrayList<RingtoneModel> ringtoneModels, RingtoneCarousalItemListener listener) {
        super(context, ringtoneModels, listener, R.layout.item_ringtone_carousal);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Wired once per holder, and the position is read at tap time, so it follows items that
        // have moved.
        holder.itemView.findViewById(R.id.txtDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RingtoneCarousalItemListener) listener).onDownloadClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }
}
