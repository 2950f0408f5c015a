/*
 * Launches the main screen and checks the order of fragments in the manager and the titles shown
 * on the pager's tab strip.
 */
package com.elvorio.iphoneringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.fragment.FavouritesFragment;
import com.elvorio.iphoneringtone.fragment.TopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTopAndFavouritesPagesWithTheirTitles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof TopFragment);
        assertTrue(fragments.get(1) instanceof FavouritesFragment);

        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        // The cast expects the layout to nest the tab strip as the pager's first child.
        PagerTabStrip titles = (PagerTabStrip) viewPager.getChildAt(0);
        // The strip holds three title views in the order previous, current, next; on page 0 the
        // previous one is empty, so child 1 reads Top and child 2 reads Favourites.
        assertEquals("Top", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("Favourites", ((TextView) titles.getChildAt(2)).getText().toString());
    }
}
