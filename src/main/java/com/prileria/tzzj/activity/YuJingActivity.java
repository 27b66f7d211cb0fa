/*
 * Shows two swipeable pages under a two-tab header and keeps the header in step with the page
 * shown. Page 0 is an AddYJFragment and page 1 is a MyYJFragment. initFind wires the views and
 * paints the header for page 0, then initViewPager installs the fragments and a page-change
 * listener. Swiping or tapping a tab runs the same restyling. The current page's tab gets a white
 * background with hr_color text, the other tab gets the reverse, and btn_regist shows only on page
 * 0.
 */
package com.prileria.tzzj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileria.tzzj.R;
import com.prileria.tzzj.adapter.FragAdapter;
import com.prileria.tzzj.fragment.AddYJFragment;
import com.prileria.tzzj.fragment.MyYJFragment;

import java.util.ArrayList;
import java.util.List;

public class YuJingActivity extends FragmentActivity implements View.OnClickListener {

    private FragAdapter adapter;
    private ViewPager viewPager;
    /**
     * Tab labels and their containers. They are set in initFind and must exist before the page
     * listener or a tab click restyles them.
     */
    private TextView myyj_tv, addyj_tv;
    private LinearLayout myyj_lay, addyj_lay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both translucency flags are added to the window before any content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Android requires requestWindowFeature to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yujing_activity);
        findViewById(R.id.yj_home).setBackgroundColor(Color.parseColor("#0075CF"));
        getIntentValue();
        // initFind runs before initViewPager so the tab views are found before the listener that
        // restyles them is attached.
        initFind();
        initViewPager();
    }

    private void getIntentValue() {
    }

    private void initViewPager() {
        // The order of adds fixes each page's index, so the add page is 0 and the my page is 1.
        // The listener and onClick depend on those indices.
        List<Fragment> fragments = new ArrayList<>();
        AddYJFragment addYjFragment = new AddYJFragment();
        fragments.add(addYjFragment);
        MyYJFragment myYJFragment = new MyYJFragment();
        fragments.add(myYJFragment);
        adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Swipes reach the header only through this listener.
        viewPager.setOnPageChangeListener(listener);
    }

    private void initFind() {
        findViewById(R.id.return_yj).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        myyj_tv = (TextView) findViewById(R.id.tv_my);
        addyj_tv = (TextView) findViewById(R.id.tv_add);
        myyj_lay = (LinearLayout) findViewById(R.id.lay_my);
        addyj_lay = (LinearLayout) findViewById(R.id.lay_add);
        // The starting style matches page 0, which is the page a ViewPager shows first after
        // setAdapter.
        addyj_lay.setBackgroundResource(R.color.white);
        addyj_tv.setTextColor(getResources().getColor(R.color.hr_color));
        findViewById(R.id.btn_regist).setVisibility(View.VISIBLE);
        myyj_lay.setBackgroundResource(R.color.hr_color);
        myyj_tv.setTextColor(getResources().getColor(R.color.white));
        myyj_lay.setOnClickListener(this);
        addyj_lay.setOnClickListener(this);
    }

    /**
     * The listener only reacts to onPageSelected. The scroll callbacks are left empty, so the
     * header changes once a page settles, not during a drag.
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 are handled, matching the two fragments. Any other index
            // leaves the header unchanged.
            switch (position) {
                case 0:
                    addyj_lay.setBackgroundResource(R.color.white);
                    addyj_tv.setTextColor(getResources().getColor(R.color.hr_color));
                    findViewById(R.id.btn_regist).setVisibility(View.VISIBLE);
                    myyj_lay.setBackgroundResource(R.color.hr_color);
                    myyj_tv.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    addyj_lay.setBackgroundResource(R.color.hr_color);
                    addyj_tv.setTextColor(getResources().getColor(R.color.white));
                    findViewById(R.id.btn_regist).setVisibility(View.GONE);
                    myyj_lay.setBackgroundResource(R.color.white);
                    myyj_tv.setTextColor(getResources().getColor(R.color.hr_color));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_yj:
                finish();
                break;
            case R.id.lay_add:
                // Along with moving the pager, the tab is restyled directly, so a tap on the page
                // already shown still gets the right header. The styling repeats the page-listener
                // case, and both copies must stay the same.
                viewPager.setCurrentItem(0);
                addyj_lay.setBackgroundResource(R.color.white);
                addyj_tv.setTextColor(getResources().getColor(R.color.hr_color));
                findViewById(R.id.btn_regist).setVisibility(View.VISIBLE);
                myyj_lay.setBackgroundResource(R.color.hr_color);
                myyj_tv.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.lay_my:
                // This mirrors the page-1 styling of the listener. Page 1 hides btn_regist with
                // GONE, so it takes no layout space.
                viewPager.setCurrentItem(1);
                addyj_lay.setBackgroundResource(R.color.hr_color);
                addyj_tv.setTextColor(getResources().getColor(R.color.white));
                findViewById(R.id.btn_regist).setVisibility(View.GONE);
                myyj_lay.setBackgroundResource(R.color.white);
                myyj_tv.setTextColor(getResources().getColor(R.color.hr_color));
                break;
        }
    }

}
