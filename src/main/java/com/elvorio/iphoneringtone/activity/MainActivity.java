/*
 * Shows the main screen as a two-page swiper: position 0 holds a TopFragment and any other
 * position a FavouritesFragment, each with its tab title. The pager keeps one page on each side of
 * the current one, so both fragments exist as soon as the screen is set up. The tests rely on this
 * when they read both fragments from the manager.
 */
package com.elvorio.iphoneringtone.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvorio.iphoneringtone.R;
import com.elvorio.iphoneringtone.fragment.FavouritesFragment;
import com.elvorio.iphoneringtone.fragment.TopFragment;

/**
 * The launcher: the Top and Favourites pages. The adapter's default behaviour calls
 * setUserVisibleHint, on which both fragments rely.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    ViewPager viewPager = findViewById(R.id.viewPager);
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        // Called only when the manager holds no fragment for the position yet, since
        // FragmentPagerAdapter finds earlier ones by tag and reuses them.
        return position == 0 ? new TopFragment() : new FavouritesFragment();
      }

      @Override
      public int getCount() {
        return 2;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return position == 0 ? "Top" : "Favourites";
      }
    });
  }
}
