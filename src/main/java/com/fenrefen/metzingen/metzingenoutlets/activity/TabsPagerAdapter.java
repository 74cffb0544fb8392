/*
 * Supplies the three fragments of the main screen's pager and updates the activity title when the
 * user switches pages. getItem creates a new fragment for each position from 0 to 2 (brands,
 * categories, offers), and getCount fixes the page count at 3. onPageSelected maps the same
 * positions to title strings on appActivity. The class is both adapter and page-change listener,
 * and its scroll callbacks are empty.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.view.BrandListingFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.CategoryGridFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.OfferListFragment;

public class TabsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    final AppActivity activity;
    private AppActivity appActivity;

    public TabsPagerAdapter(AppActivity activity, FragmentManager fm, Activity appActivity) {
        super(fm);

        this.activity = activity;
        // The cast means passing any Activity other than an AppActivity throws ClassCastException.
        // onPageSelected uses this reference to set titles.
        this.appActivity = (AppActivity) appActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null. getCount keeps the pager from asking for them.
        Fragment fr = null;

        switch (position) {
            case 0:
                fr = new BrandListingFragment();
                break;
            case 1:
                fr = new CategoryGridFragment();
                break;
            case 2:
                fr = new OfferListFragment();
                break;
        }

        return fr;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and onPageSelected. Raising it without adding cases
        // yields null fragments.
        return 3;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.v("AppActivity","Page selected: " + position);

        // Each position gets the title for the fragment that getItem builds there. For example,
        // position 1 shows the product category title for CategoryGridFragment.
        switch (position) {
            case 0:
                Log.v("AppActivity","set ActionbarTitle PageSelect ! ");
                appActivity.setTitle(R.string.title_activity_brand_listing);
                break;
            case 1:
                Log.v("AppActivity","set ActionbarTitle PageSelect ! ");
                appActivity.setTitle(R.string.title_activity_product_category_listing);
                break;
            case 2:
                Log.v("AppActivity","set ActionbarTitle PageSelect ! ");
                appActivity.setTitle(R.string.title_activity_offer_listing);
                break;
            default:
                Log.v("AppActivity","Unkown Page Selected");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
