/*
 * Hosts a two-tab pager of submitted and unsubmitted supervision records, with a count shown in
 * each tab title. The unsubmitted count comes from counting SuperviseRecord rows with IS_SUBMIT
 * "0" in the local database. The submitted count comes from a SupervisedQueryComplete event,
 * received on the main thread through EventBus. The fragment registers for events in onCreate and
 * unregisters in onDestroy. The pager is built in onViewCreated if the fragment is already meant
 * to be visible, or later in setUserVisibleHint once it becomes visible.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.alrolix.supervise.gty.special.event.SupervisedQueryComplete;
import com.szboanda.android.platform.db.DbHelper;
import com.szboanda.android.platform.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * 监察记录列表
 */
public class SuperviseListFragment extends Fragment {

    private ViewPager mContainer;
    private List<Fragment> pagerFragments;
    private PagerSlidingTabStrip mTab;
    /**
     * Index 0 is the submitted tab and index 1 the unsubmitted tab; getPageTitle reads these
     * titles by position.
     */
    private ArrayList<String> mTabTitles = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false until the view exists, so the check keeps initPager from running
        // before mContainer and mTab are assigned.
        if(isVisibleToUser && isVisible()){
            initPager();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_supervised_list, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String notSumbmitCount = getNotSumbmitCount();

        mTabTitles.clear();
        mTabTitles.add("已提交");
        // The submitted tab starts without a count until a query-complete event arrives.
        mTabTitles.add("未提交(" + notSumbmitCount + ")");

        mTab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
        mTab.setTabTextSize(16);
        mTab.setIndicatorColorResource(R.color.theme_color);
        mTab.setIndicatorHeight(3);

        mContainer = (ViewPager) view.findViewById(R.id.supervise_container);

        // Covers the case where the fragment was already meant to be visible before its view was
        // created.
        if (getUserVisibleHint()) {
            initPager();
        }
    }

    private void initPager() {

        // Each call creates new child fragments and a new adapter, replacing the ones set before.
        pagerFragments = new ArrayList<>();
        pagerFragments.add(new SupervisedFragment());
        pagerFragments.add(new NotSubmittedFragmemt());

        SupervisedPagerAdapter supervisedPagerAdapter = new SupervisedPagerAdapter(getChildFragmentManager());
        mContainer.setAdapter(supervisedPagerAdapter);
        mTab.setViewPager(mContainer);
    }

    /**
     * 获取监察的未提交记录数
     * @return
     */
    private String getNotSumbmitCount() {
        // 未提交的记录去查询
        String num = "0";
        try {
            // 检索出未提交的数据
            List<SuperviseRecord> all = DbHelper.getDao().selector(SuperviseRecord.class)
                    .where("IS_SUBMIT","=","0")
                    .findAll();
            if(all != null){
                // For example, 3 matching records give "3"; a null result or a DbException leaves
                // the default "0".
                num = all.size() + "";
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return num;
    }

    private class SupervisedPagerAdapter extends FragmentPagerAdapter {

        public SupervisedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the submitted list and position 1 the unsubmitted list, matching the
            // title order.
            return pagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return pagerFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }

    /**
     * 查询完成
     * @param queryComplete
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryComplete(SupervisedQueryComplete queryComplete){

        // 修改titles
        int totalNum = queryComplete.getTotalNum();
        // The total from the event becomes the submitted tab's count.
        updateTitles(totalNum);
    }

    private void updateTitles(int totalNum) {
        // The unsubmitted count is queried again, so both titles are current; a total of 12 with 3
        // unsubmitted gives "已提交(12)" and "未提交(3)".
        String notSumbmitCount = getNotSumbmitCount();
        mTabTitles.clear();
        mTabTitles.add("已提交(" + totalNum + ")");
        mTabTitles.add("未提交(" + notSumbmitCount + ")");
        // The strip rereads the titles from the adapter, which returns the rebuilt mTabTitles.
        mTab.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
