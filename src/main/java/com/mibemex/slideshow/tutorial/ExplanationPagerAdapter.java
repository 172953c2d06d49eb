/*
 * Gives a pager five fixed explanation pages, each an ExplanationFragment built once in the
 * constructor with its own layout, and a title for each page from string resources. getItem and
 * getPageTitle map positions 0 to 4 in the same order, so each page stays paired with its title.
 * Positions outside that range return null.
 */
package com.mibemex.slideshow.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.CoolImageWidget.FunStudioPhotoApps.R;

public class ExplanationPagerAdapter extends FragmentPagerAdapter {

    Context context;

    /**
     * All five fragments are created here and reused, so getItem hands back the same instance for
     * a position every time.
     */
    public ExplanationPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context=context;
        samsungPage = new ExplanationFragment();
        samsungPage.layoutRes=R.layout.fragment_exp_samsung;

        htcPage = new ExplanationFragment();
        htcPage.layoutRes=R.layout.fragment_exp_htc;

        sonyPage = new ExplanationFragment();
        sonyPage.layoutRes=R.layout.fragment_exp_sony;

        huaweiPage = new ExplanationFragment();
        huaweiPage.layoutRes=R.layout.fragment_exp_huawei;

        android23Page = new ExplanationFragment();
        android23Page.layoutRes=R.layout.fragment_exp_android_2_3;
    }

    public ExplanationFragment samsungPage;
    public ExplanationFragment htcPage;
    public ExplanationFragment sonyPage;
    public ExplanationFragment huaweiPage;
    public ExplanationFragment android23Page;

    @Override
    public Fragment getItem(int position) {
        // This case order must match getPageTitle and the count returned by getCount.
        switch (position) {

            case 0:
                return samsungPage;
            case 1:
                return htcPage;
            case 2:
                return sonyPage;
            case 3:
                return huaweiPage;
            case 4:
                return android23Page;

        }

        return null;
    }

    @Override
    public int getCount() {
        // Fixed at five, so adding or removing a page means changing this, getItem and
        // getPageTitle together.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {

            case 0:
                return context.getString(R.string.title_expanation_1);
            case 1:
                return context.getString(R.string.title_expanation_2);
            case 2:
                return context.getString(R.string.title_expanation_3);
            case 3:
                return context.getString(R.string.title_expanation_4);
            case 4:
                return context.getString(R.string.title_expanation_5);

            default:
                return null;
        }
    }
}
