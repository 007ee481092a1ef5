/*
 * Keeps the two main pages in a view pager with swiping turned off, so the page changes only
 * through the bottom tabs or the "index" extra. showPage moves the pager and recolours the tabs.
 * The page-change listener recolours them again on any other change of page. Both fragments are
 * created with the activity and handed out by position from the pages array. A logged-in session
 * gets its saved device loaded before the pager is set up.
 */
package com.jaltato.sijixing.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.fragments.CarConditionFragment_new;
import com.jaltato.sijixing.fragments.MineFragment;
import com.jaltato.sijixing.views.NoScrollViewPager;

/**
 * 首页: the car page and the Mine page, switched by the two tabs at the bottom. The extra "index"
 * picks the page (0 car, 1 Mine), both on start and when the screen is opened again.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPager;
    private TextView homeTab;
    private TextView mineTab;
    /**
     * getItem hands out these objects by position, so position 0 must stay the car page and 1 the
     * Mine page to match the tab clicks and selectTab.
     */
    private final Fragment[] pages = {new CarConditionFragment_new(), new MineFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loads the device saved for this login into the session before the pages read it.
        if (mApplication.session.isLoggedIn) {
            mApplication.bindDeviceByLogin(mApplication.getLoginId());
        }

        viewPager = findViewById(R.id.main_viewpager);
        homeTab = findViewById(R.id.main_tab_home);
        mineTab = findViewById(R.id.main_tab_mine);
        homeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        viewPager.setNoScroll(true);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the other
        // is kept at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position. After the activity is recreated, it reuses the
                // restored fragments in place of these array elements.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager clamps the index into range: with 2 it shows the Mine page, but selectTab then
        // highlights neither tab.
        showPage(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras, not the ones the activity was
        // first started with.
        setIntent(intent);
        showPage(intent.getIntExtra("index", 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_home) {
            showPage(0);
        } else if (v.getId() == R.id.main_tab_mine) {
            showPage(1);
        }
    }

    private void showPage(int index) {
        viewPager.setCurrentItem(index);
        selectTab(index);
    }

    private void selectTab(int index) {
        // A tab gets the primary colour when its index is the one shown and the hint colour
        // otherwise, e.g. index 1 greys home and highlights Mine.
        homeTab.setTextColor(ContextCompat.getColor(this, index == 0 ? R.color.colorPrimary : R.color.text_hint));
        mineTab.setTextColor(ContextCompat.getColor(this, index == 1 ? R.color.colorPrimary : R.color.text_hint));
    }
}
