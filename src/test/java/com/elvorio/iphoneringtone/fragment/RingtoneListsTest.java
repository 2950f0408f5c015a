/*
 * Drives the two list pages of the main screen through their row controls and checks the player,
 * the labels, the favourites table and the ad log. Helpers idle the main looper before reading and
 * after clicking, because the fragments apply their changes by rebinding rows. Fragments are taken
 * from the manager in page order: Top first, then Favourites.
 */
package com.elvorio.iphoneringtone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.activity.MainActivity;
import com.elvorio.iphoneringtone.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListsTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    TopFragment top;
    FavouritesFragment favourites;

    @Before
    public void setUp() {
        // Every source gets a 2000 ms duration and no preparation delay, so playback can start
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        top = (TopFragment) activity.getSupportFragmentManager().getFragments().get(0);
        favourites = (FavouritesFragment) activity.getSupportFragmentManager().getFragments().get(1);
    }

    /** The view with this id in the row at pos, once the list has caught up. */
    static View view(RecyclerView list, int pos, int id) {
        // Idling first lets a pending rebind finish; a null holder comes back for any position
        // that is not laid out, so pos must be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    static String text(RecyclerView list, int pos, int id) {
        return ((TextView) view(list, pos, id)).getText().toString();
    }

    static void click(RecyclerView list, int pos, int id) {
        view(list, pos, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void topListsEveryBundledTone() {
        Set<String> bundled = new HashSet<>();
        for (Field field : R.raw.class.getFields()) {
            bundled.add(field.getName());
        }
        Set<String> shown = new HashSet<>();
        // Every position must have a laid-out holder for view() to work, so this loop assumes the
        // whole list fits on screen.
        for (int pos = 0; pos < top.rvRingtoneList.getAdapter().getItemCount(); pos++) {
            shown.add(text(top.rvRingtoneList, pos, R.id.txtName));
        }
        assertEquals(bundled, shown);
    }

    @Test
    public void playControlStartsStopsAndSwitchesTones() {
        RecyclerView list = top.rvRingtoneList;
        click(list, 0, R.id.txtPlay);
        // The first tap on row 0 creates a player and starts it, and the second tap on the same
        // row pauses that same object.
        MediaPlayer stopped = top.mediaPlayer;
        assertTrue(stopped.isPlaying());
        assertEquals("Stop", text(list, 0, R.id.txtPlay));

        click(list, 0, R.id.txtPlay);
        assertFalse(stopped.isPlaying());
        assertEquals("Play", text(list, 0, R.id.txtPlay));

        // Tapping another row releases the paused player, which the END state shows, then starts a
        // new one; row 2 does the same to row 1's player.
        click(list, 1, R.id.txtPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        MediaPlayer first = top.mediaPlayer;
        click(list, 2, R.id.txtPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(top.mediaPlayer.isPlaying());
        assertEquals("Play", text(list, 1, R.id.txtPlay));
        assertEquals("Stop", text(list, 2, R.id.txtPlay));

        // Firing the completion callback resets the label as if the tone had run out.
        shadowOf(top.mediaPlayer).invokeCompletionListener();
        assertEquals("Play", text(list, 2, R.id.txtPlay));
    }

    @Test
    public void interstitialOnlyWhenStartingFromIdleOnEveryFifthRow() {
        RecyclerView list = top.rvRingtoneList;
        ShadowLog.clear();
        // Row 4 started from idle logs nothing, and switching straight to row 5 while row 4 plays
        // logs nothing either. Only after row 5 is paused does the next tap on it request an
        // interstitial.
        click(list, 4, R.id.txtPlay);
        click(list, 5, R.id.txtPlay);
        assertTrue(ShadowLog.getLogsForTag("FacebookAd").isEmpty());

        click(list, 5, R.id.txtPlay);
        click(list, 5, R.id.txtPlay);
        assertEquals("Interstitial ad failed to load: No ad service can be reached",
                ShadowLog.getLogsForTag("FacebookAd").get(0).msg);
    }

    @Test
    public void hidingThePageOrTheScreenStopsTheSound() {
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        click(top.rvRingtoneList, 0, R.id.txtPlay);
        // Leaving the Top page must silence it, and so must pausing and stopping the activity;
        // destroying the activity must release the player.
        viewPager.setCurrentItem(1);
        assertFalse(top.mediaPlayer.isPlaying());

        viewPager.setCurrentItem(0);
        click(top.rvRingtoneList, 0, R.id.txtPlay);
        controller.pause().stop();
        assertFalse(top.mediaPlayer.isPlaying());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(top.mediaPlayer).getState());
    }

    @Test
    public void likeOnTopTogglesTheFavourite() {
        RecyclerView list = top.rvRingtoneList;
        SQLiteHelper db = new SQLiteHelper(activity);
        db.open();
        click(list, 0, R.id.txtLike);
        assertEquals("Added as Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isFavourite(top.ringtoneModels.get(0)));
        // The label check shows the row was rebound after the table changed.
        assertEquals("Liked", text(list, 0, R.id.txtLike));

        click(list, 0, R.id.txtLike);
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavourite(top.ringtoneModels.get(0)));
        assertEquals("Like", text(list, 0, R.id.txtLike));
        db.close();
    }

    @Test
    public void favouritesPageShowsWhatWasLikedPlaysItAndItsLikeRemovesIt() {
        // Liking rows 3 and 4 on Top should fill the Favourites page in that order when it is
        // shown.
        click(top.rvRingtoneList, 3, R.id.txtLike);
        click(top.rvRingtoneList, 4, R.id.txtLike);
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(1);
        RecyclerView list = favourites.rvRingtoneList;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(top.ringtoneModels.get(3).getName(), text(list, 0, R.id.txtName));

        click(list, 0, R.id.txtPlay);
        // Same sequence as on Top: tap, pause, switch rows, switch back, with each switch
        // releasing the previous player.
        MediaPlayer stopped = favourites.mediaPlayer;
        click(list, 0, R.id.txtPlay);
        click(list, 1, R.id.txtPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        MediaPlayer switched = favourites.mediaPlayer;
        click(list, 0, R.id.txtPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(switched).getState());
        assertEquals("Stop", text(list, 0, R.id.txtPlay));

        // Unliking here must also drop the row from this page's list, shrinking it from 2 to 1.
        click(list, 0, R.id.txtLike);
        assertEquals("Removed from Favourite successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.rvRingtoneList.getAdapter().getItemCount());
    }
}
