/*
 * Binds RingtoneModel items to rows whose labels come from two outside sources: playPos, which the
 * owner sets, and a favourites lookup in the app's SQLite database on every bind. Taps on the play
 * control, the like control or the rest of the row go to one RingtoneEventListener by adapter
 * position. The owner carries out the action and must then make the adapter rebind for the labels
 * to change, since the adapter never notifies itself.
 */
package com.elvorio.iphoneringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.database.SQLiteHelper;
import com.elvorio.iphoneringtone.model.RingtoneModel;

import java.util.ArrayList;

/**
 * One row a tone: its name, a play control that shows whether the row plays, and a like control
 * that shows whether the favourites table holds it. Tapping the row itself asks for its details.
 */
public class RingtoneListAdapter extends RecyclerView.Adapter<RingtoneListAdapter.ViewHolder> {
    Context context;
    ArrayList<RingtoneModel> ringtoneModels;
    RingtoneEventListener listener;
    int layoutId;
    /**
     * Adapter positions start at 0, so -1 matches no row and every row reads Play.
     */
    int playPos = -1;

    public interface RingtoneEventListener {
        void onPlayPauseClick(int pos);

        void onLikeClick(int pos);

        void onDetailsClick(int pos);
    }

    public RingtoneListAdapter(Context context, ArrayList<RingtoneModel> ringtoneModels, RingtoneEventListener listener) {
        this(context, ringtoneModels, listener, R.layout.row_ringtone);
    }

    /**
     * The layout passed here must contain txtName, txtPlay and txtLike, because the ViewHolder
     * looks up all three and sets listeners on two of them.
     */
    RingtoneListAdapter(Context context, ArrayList<RingtoneModel> ringtoneModels, RingtoneEventListener listener, int layoutId) {
        this.context = context;
        this.ringtoneModels = ringtoneModels;
        this.listener = listener;
        this.layoutId = layoutId;
    }

    /**
     * The row that plays, or -1 when none does.
     */
    public void setPlayPos(int playPos) {
        // Only stores the value, so each row keeps its old label until it is next bound.
        this.playPos = playPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RingtoneModel model = ringtoneModels.get(position);
        holder.txtName.setText(model.getName());
        // Example: with playPos 3, position 3 gets Stop and the playing colour, and every other
        // row gets Play.
        boolean playing = position == playPos;
        holder.txtPlay.setText(playing ? "Stop" : "Play");
        holder.txtPlay.setBackgroundResource(playing ? R.color.playing : R.color.play);
        // A connection is opened and closed for each bound row, so the like label matches the
        // table at bind time, at the cost of one query per row.
        SQLiteHelper db = new SQLiteHelper(context);
        db.open();
        boolean favourite = db.isFavourite(model);
        db.close();
        holder.txtLike.setText(favourite ? "Liked" : "Like");
        holder.txtLike.setBackgroundResource(favourite ? R.color.liked : R.color.like);
    }

    @Override
    public int getItemCount() {
        return ringtoneModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName;
        TextView txtPlay;
        TextView txtLike;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtPlay = itemView.findViewById(R.id.txtPlay);
            txtLike = itemView.findViewById(R.id.txtLike);
            txtPlay.setOnClickListener(this);
            txtLike.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only these three views carry this listener, so the else branch means a tap on the
            // row itself.
            if (v == txtPlay) {
                listener.onPlayPauseClick(getAdapterPosition());
            } else if (v == txtLike) {
                listener.onLikeClick(getAdapterPosition());
            } else {
                listener.onDetailsClick(getAdapterPosition());
            }
        }
    }
}
