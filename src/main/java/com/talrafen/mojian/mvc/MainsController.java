/*
 * Creates the Home and Mine fragments and hands them, with MainsView, to FragmentTabsAdapter. The
 * adapter hosts them in R.id.main_content and starts at index 0. setCurrentItem switches tabs by
 * checking the radio button at a child position.
 */
package com.talrafen.mojian.mvc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrafen.mojian.R;
import com.talrafen.mojian.adapter.FragmentTabsAdapter;
import com.talrafen.mojian.fragment.HomeFragment;
import com.talrafen.mojian.fragment.MineFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the tab bar of MainsView to the two home fragments, in the order of the tab buttons.
 */
public class MainsController {

    private MainsView mainsView;
    private FragmentTabsAdapter tabsAdapter;

    public MainsController(MainsView mainsView, FragmentActivity activity) {
        this.mainsView = mainsView;
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        tabsAdapter = new FragmentTabsAdapter(activity, fragments, R.id.main_content, mainsView, 0);
    }

    public void setCurrentItem(int index) {
        // mainRadioGroup must already be set by MainsView.initModule, or this throws. Index 1
        // reaches MineFragment only while the button order matches the fragment list.
        mainsView.mainRadioGroup.check(mainsView.mainRadioGroup.getChildAt(index).getId());
    }
}
