/*
 * Shows two signing lists, Workflow and PLM, as pages of a ViewPager with a matching TabLayout. A
 * tab selection moves the pager to that page and refreshes it; a swipe moves the tab through
 * TabLayoutOnPageChangeListener, which in turn fires the tab listener. tabIndex holds the current
 * page so a result coming back from a child screen can refresh just that page.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletec.ecsmobileoffice.Common.PageView;
import com.torletec.ecsmobileoffice.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SigningItemActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private TabLayout mTablayout;
    private SamplePagerAdapter samplePagerAdapter;
    private List<PageView> pageList;
    /**
     * Shared by the tab listener and onActivityResult; it is only updated on tab selection.
     */
    private int tabIndex = 0;

    private static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_item);

        mActivity = this;

        // initData must run first, because the adapter set in initView reads pageList for its
        // count and pages.
        initData();
        initView();
    }

    private void initData() {
        pageList = new ArrayList<>();
        PageView workflowView = new WorkflowPageView(this);
        PageView plmView = new PLMPageView(this);
        // Order here must match the tab order in initView: index 0 is Workflow, index 1 is PLM.
        pageList.add(workflowView);
        pageList.add(plmView);
    }

    private void initView() {
        mTablayout = (TabLayout) findViewById(R.id.tabs);
        mTablayout.addTab(mTablayout.newTab().setText("Workflow"));
        mTablayout.addTab(mTablayout.newTab().setText("PLM"));

        mViewPager = (ViewPager) findViewById(R.id.pager);
        samplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(samplePagerAdapter);

        initListener();
    }

    private void initListener() {
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                mViewPager.setCurrentItem(tabIndex);
                // Refreshes on every selection, so each switch reloads the page that is shown.
                pageList.get(tabIndex).refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTablayout));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Leaves the activity alone unless it is already finishing.
        if(mActivity.isFinishing()){
            finish();
            return;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(mActivity.isFinishing())
        {
            return;
        }

        // Ignores cancelled results and results without data.
        if(intent==null || resultCode != RESULT_OK) {
            return;
        }

        Bundle extras = intent.getExtras();
        if(extras==null) {
            return;
        }

        String from = extras.getString("FromActivity");

        // Only results tagged "WVA" or "SET" under FromActivity refresh the current page; other
        // tags are ignored.
        if (from.equals("WVA") || from.equals("SET")) {
            pageList.get(tabIndex).refresh();
        }
    }

    /**
     * Serves the two prebuilt PageView objects as pages instead of creating new ones.
     */
    private class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same page object is added back each time the pager needs it; destroyItem removes
            // it from the container, so it is never attached twice.
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return object == view;
        }
    }
}
