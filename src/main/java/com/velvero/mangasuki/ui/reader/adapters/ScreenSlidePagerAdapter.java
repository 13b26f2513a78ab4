/*
 * Supplies a ViewPager2 with one ScreenSlidePageFragment per image URL, each built with that URL
 * and the shared referer.
 */
package com.velvero.mangasuki.ui.reader.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velvero.mangasuki.ui.reader.fragments.ScreenSlidePageFragment;

import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter{
    private List<String> images;
    private int pages = 0;
    private String referer;

    public ScreenSlidePagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        return new ScreenSlidePageFragment(images.get(position), referer);

    }

    public void update(){
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return pages;
    }

    public void setImages(List<String> list, String ref) {
        referer = ref;
        images = list;
        // The count is taken from the list at this point, and the list itself is kept, not copied.
        // Until this runs the count is 0, so createFragment is never asked for a page.
        pages = images.size();
        notifyDataSetChanged();
    }
}
