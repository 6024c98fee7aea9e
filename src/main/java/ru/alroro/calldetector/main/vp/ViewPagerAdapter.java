/*
 * Feeds a ViewPager from a list of fragments and supplies their tab labels. Page lookup, count and
 * titles all index into the list given at construction. A ResultFragment's label comes from its
 * getName, and any other fragment is labelled "Unknown". getTabView builds a custom tab view from
 * the tab_title layout with the same label that getPageTitle returns.
 */
package ru.alroro.calldetector.main.vp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.result.ResultFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Stores the caller's list reference, so position i must stay valid for the same fragment
     * while the pager uses it.
     */
    private List<Fragment> fragments;
    private Context context;

    public ViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments){
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments.get(position) instanceof ResultFragment)
            return ((ResultFragment) fragments.get(position)).getName(context);
        else
            return "Unknown";
    }

    public View getTabView(int position) {
        // Inflated with no parent, so layout params on the XML root are ignored until the tab
        // container attaches the view.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_title, null);
        TextView tv = v.findViewById(R.id.title);
        if (fragments.get(position) instanceof ResultFragment)
            tv.setText(((ResultFragment) fragments.get(position)).getName(context));
        else
            tv.setText("Unknown");
        return v;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
