/*
 * Lists every bundled raw sound as a ringtone, plays one at a time, toggles favourites in
 * SQLiteHelper and opens a detail carousel. init fills the list by reflection over R.raw and
 * builds an adapter whose callbacks share one MediaPlayer and mediaPlayPos, which holds the
 * playing row or -1. Each change to mediaPlayPos goes to the adapter with setPlayPos and a full
 * refresh. Showing the fragment rebuilds the list and adapter, and hiding or stopping it halts
 * playback.
 */
package com.elvorio.iphoneringtone.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.activity.RingtoneCarousalActivity;
import com.elvorio.iphoneringtone.adapter.RingtoneListAdapter;
import com.elvorio.iphoneringtone.constant.Constant;
import com.elvorio.iphoneringtone.database.SQLiteHelper;
import com.elvorio.iphoneringtone.model.RingtoneModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TopFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    View view;
    RecyclerView rvRingtoneList;
    ArrayList<RingtoneModel> ringtoneModels;
    RingtoneListAdapter ringtoneListAdapter;
    int mediaPlayPos = -1;
    MediaPlayer mediaPlayer;

    public TopFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches any view left from a previous call from its parent before inflating anew, as a
        // View cannot sit in two parents.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_top, container, false);
            init();
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Re-running init on show rebuilds the list and adapter, and with them the like state
            // of each row; before the view exists the call is skipped.
            if (view != null) init();
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    private void init() {
        ringtoneModels = new ArrayList<>();
        ringtoneModels.addAll(getAllRingtoneFiles());

        rvRingtoneList = view.findViewById(R.id.rvRingtoneList);
        rvRingtoneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ringtoneListAdapter = new RingtoneListAdapter(getActivity(), ringtoneModels, new RingtoneListAdapter.RingtoneEventListener() {
            @Override
            public void onPlayPauseClick(int pos) {
                try {
                    // Example: with row 3 playing, tapping it again stops it and sets -1, while
                    // tapping row 7 instead releases the player, starts row 7 and sets 7. With no
                    // player or an idle one, a new player is created for the tapped row.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            if (mediaPlayPos == pos) {
                                mediaPlayer.stop();
                                mediaPlayPos = -1;
                            } else {
                                mediaPlayer.stop();
                                // The old player is stopped and released before the field is
                                // overwritten, so only one player is held.
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(pos).getResId());
                                mediaPlayer.start();
                                mediaPlayPos = pos;
                            }
                        } else {
                            mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(pos).getResId());
                            mediaPlayer.start();
                            mediaPlayPos = pos;
                            // Ads are only considered on starts from an idle or absent player:
                            // rows 5, 10, 15 and so on qualify, row 0 never does, and switching
                            // from a playing row never shows one.
                            if (pos > 0 && pos % 5 == 0) {
                                Constant.showInterstitialAd(getActivity());
                            }
                        }
                        // Set on whichever player the field now holds, so the end of the sound
                        // clears the row highlight.
                        mediaPlayer.setOnCompletionListener(TopFragment.this);
                    } else {
                        mediaPlayer = MediaPlayer.create(getActivity(), ringtoneModels.get(pos).getResId());
                        mediaPlayer.start();
                        mediaPlayPos = pos;
                        mediaPlayer.setOnCompletionListener(TopFragment.this);
                        if (pos > 0 && pos % 5 == 0) {
                            Constant.showInterstitialAd(getActivity());
                        }
                    }
                    // All rows are rebound, so the previous row loses its playing state and the
                    // new one gains it.
                    ringtoneListAdapter.setPlayPos(mediaPlayPos);
                    ringtoneListAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLikeClick(int pos) {
                try {
                    SQLiteHelper db = new SQLiteHelper(getActivity());
                    db.open();
                    // Toggles the saved state: a saved ringtone is removed and an unsaved one
                    // added, with a toast only when the database reports success.
                    if (db.isFavourite(ringtoneModels.get(pos))) {
                        if (db.removeFavourite(ringtoneModels.get(pos))) {
                            Toast.makeText(getActivity(), "Removed from Favourite successfully!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (db.addFavourite(ringtoneModels.get(pos))) {
                            Toast.makeText(getActivity(), "Added as Favourite successfully!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    db.close();
                    // Only rebinds rows; the list itself is unchanged and playback goes on.
                    ringtoneListAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDetailsClick(int pos) {
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            // Playback stops and the highlight clears before the carousel opens;
                            // the carousel receives the tapped index and the whole list as a
                            // Serializable extra.
                            mediaPlayer.stop();
                            mediaPlayPos = -1;
                            ringtoneListAdapter.setPlayPos(mediaPlayPos);
                            ringtoneListAdapter.notifyDataSetChanged();
                        }
                    }
                    Intent i = new Intent(getActivity(), RingtoneCarousalActivity.class);
                    i.putExtra("currentPos", pos);
                    i.putExtra("ringtoneModels", ringtoneModels);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rvRingtoneList.setAdapter(ringtoneListAdapter);
    }

    private ArrayList<RingtoneModel> getAllRingtoneFiles() {
        ArrayList<RingtoneModel> models = new ArrayList<>();
        try {
            // Every raw resource becomes a ringtone entry
            final Field[] fields = R.raw.class.getFields();
            // getIdentifier maps each field name back to its raw id; an exception ends the scan
            // but keeps the entries already added.
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                int id = getResources().getIdentifier(name, "raw", getActivity().getPackageName());
                models.add(new RingtoneModel(id, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the sound once the fragment is no longer visible, and no row shows as playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            // Resets every row to idle, and is called by the player at the end of a sound and by
            // onStop.
            mediaPlayPos = -1;
            ringtoneListAdapter.setPlayPos(mediaPlayPos);
            ringtoneListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
