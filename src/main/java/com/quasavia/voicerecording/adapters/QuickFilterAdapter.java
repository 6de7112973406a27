/*
 * Pages two quick-filter screens, a boost page and a skip-silence page. It creates a fresh
 * fragment for a position when asked and wires each one to the same QuickFilterListener.
 */
package com.quasavia.voicerecording.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quasavia.voicerecording.fragments.QuickFilterBoostFragment;
import com.quasavia.voicerecording.fragments.QuickFilterSkipSilenceFragment;
import com.quasavia.voicerecording.interfaces.QuickFilterListener;

public class QuickFilterAdapter extends FragmentStatePagerAdapter {
    private QuickFilterListener listener;

    public QuickFilterAdapter(FragmentManager fm, QuickFilterListener listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Must stay in step with getItem, which only handles positions 0 and 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                QuickFilterBoostFragment fragmentBoost = new QuickFilterBoostFragment();
                fragmentBoost.setListener(listener);
                return fragmentBoost;
            case 1:
                QuickFilterSkipSilenceFragment fragmentSkip = new QuickFilterSkipSilenceFragment();
                fragmentSkip.setListener(listener);
                return fragmentSkip;
        }
        // Only reached for positions other than 0 and 1, which lie outside the count.
        return null;
    }
}
