/*
 * Runs the favourites store through one ordered sequence, each step depending on the state the
 * earlier ones left. Removing a tone that was never added reports false, and two adds report true.
 * Reads then return both tones, and removing one leaves the other in place.
 */
package com.elvorio.iphoneringtone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvorio.iphoneringtone.model.RingtoneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void storesListsAndRemovesFavourites() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.open();
        RingtoneModel chime = new RingtoneModel(2131165185, "chime");
        RingtoneModel bell = new RingtoneModel(2131165186, "bell");
        assertFalse(db.removeFavourite(chime));
        assertTrue(db.addFavourite(chime));
        assertTrue(db.addFavourite(bell));
        assertTrue(db.isFavourite(chime));

        // Expects the rows back in the order they were added, with id and name intact.
        ArrayList<RingtoneModel> favourites = db.getAllFavourites();
        assertEquals(2, favourites.size());
        assertEquals(2131165185, favourites.get(0).getResId());
        assertEquals("chime", favourites.get(0).getName());

        assertTrue(db.removeFavourite(chime));
        assertFalse(db.isFavourite(chime));
        assertTrue(db.isFavourite(bell));
        db.close();
    }
}
