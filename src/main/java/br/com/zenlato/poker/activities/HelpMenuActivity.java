/*
 * Shows four help pages in a swipeable ViewPager, with four circle indicators below it. The circle
 * for the visible page is red and the others are white. onCreate connects the adapter and the page
 * listener, then colours the first circle. When the launching intent carries a true boolean under
 * Intent.EXTRA_INTENT, the close button is relabelled as back. Clicks routed to this activity
 * close it.
 */
package br.com.zenlato.poker.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.fragments.HelpMenuA;
import br.com.zenlato.poker.activities.fragments.HelpMenuB;
import br.com.zenlato.poker.activities.fragments.HelpMenuC;
import br.com.zenlato.poker.activities.fragments.HelpMenuD;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpMenuActivity extends FragmentActivity implements  View.OnClickListener, ViewPager.OnPageChangeListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_menu_activity);
        Global.setImersiveMode(this);
        MyHelpPageAdapter helpPageAdapter = new MyHelpPageAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_help);
        viewPager.setAdapter(helpPageAdapter);
        viewPager.setOnPageChangeListener(this);
        Intent i = getIntent();
        // A missing or false extra keeps the button's default label.
        if(i.hasExtra(Intent.EXTRA_INTENT)) {
            if (i.getBooleanExtra(Intent.EXTRA_INTENT,false)) {
                ((Button) findViewById(R.id.btnClose)).setText(R.string.back);
            }
        }
        initCircleColors();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its font handling to inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Highlights page 0 directly, because the pager does not call onPageSelected for the page it
     * starts on.
     */
    private void initCircleColors(){
        updateColorFromCircle(R.id.rules_page_1, R.color.red_color);
        updateColorFromCircle(R.id.rules_page_2, R.color.white);
        updateColorFromCircle(R.id.rules_page_3, R.color.white);
        updateColorFromCircle(R.id.rules_page_4, R.color.white);
    }

    private void setCirclesAsWhiteCircles(){
        updateColorFromCircle(R.id.rules_page_1, R.color.white);
        updateColorFromCircle(R.id.rules_page_2, R.color.white);
        updateColorFromCircle(R.id.rules_page_3, R.color.white);
        updateColorFromCircle(R.id.rules_page_4, R.color.white);
    }

    /**
     * The circle's background must be a GradientDrawable, or the cast throws ClassCastException.
     * The drawable's colour is changed, then it is set back as the background and the view is
     * redrawn.
     */
    private void updateColorFromCircle(int imageViewId, int color) {
        ImageView circlePageSelector = (ImageView) findViewById(imageViewId);
        GradientDrawable gradientDrawable = (GradientDrawable) circlePageSelector.getBackground();
        gradientDrawable.setColor(getResources().getColor(color));
        setDrawableOnImageView(circlePageSelector, gradientDrawable);
        circlePageSelector.invalidate();
    }

    private void setDrawableOnImageView(ImageView circleToUpdate, GradientDrawable gradientDrawable) {
        // setBackground exists from API 16 (Jelly Bean). Older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circleToUpdate.setBackground(gradientDrawable);
        } else {
            circleToUpdate.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Every view that dispatches to this listener closes the screen, whatever it is.
     */
    @Override
    public void onClick(View v) {
       finish();
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All circles are whitened first, so only the selected page is red. A position above 3
        // leaves every circle white.
        setCirclesAsWhiteCircles();
        switch (position){
            case 0:
                updateColorFromCircle(R.id.rules_page_1, R.color.red_color);
                break;
            case 1:
                updateColorFromCircle(R.id.rules_page_2, R.color.red_color);
                break;
            case 2:
                updateColorFromCircle(R.id.rules_page_3, R.color.red_color);
                break;
            case 3:
                updateColorFromCircle(R.id.rules_page_4, R.color.red_color);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one fragment per page up front and returns those same instances from getItem. Index
     * 2 maps to HelpMenuC and index 3 to HelpMenuD, and any other index returns null.
     */
    private class MyHelpPageAdapter extends FragmentPagerAdapter {
        private int NUM_PAGES = 4;
        private HelpMenuA mHelpMenuAFragment;
        private HelpMenuB mHelpMenuBFragment;
        private HelpMenuD mHelpMenuDFragment;
        private HelpMenuC mHelpMenuCFragment;
        public MyHelpPageAdapter(FragmentManager fm) {
            super(fm);
            mHelpMenuAFragment = new HelpMenuA();
            mHelpMenuBFragment = new HelpMenuB();
            mHelpMenuDFragment = new HelpMenuD();
            mHelpMenuCFragment = new HelpMenuC();


        }


        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            switch (index) {
                case 0:
                    fragment = mHelpMenuAFragment;
                    break;
                case 1:
                    fragment = mHelpMenuBFragment;
                    break;
                case 2:
                    fragment = mHelpMenuCFragment;
                    break;
                case 3:
                    fragment = mHelpMenuDFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the four getItem cases and the four indicator circles.
            return NUM_PAGES;

        }

    }


    }
