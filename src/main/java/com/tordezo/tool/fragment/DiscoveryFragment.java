/*
 * Drives the discovery tab: three buttons that open other screens, and a banner carousel loaded
 * from ApiClient.loadBannerActivities that pull-to-refresh reloads. Each successful load rebuilds
 * the pager adapter and hides the carousel when there are no banners. With two or more banners it
 * starts a Timer that moves the pager every 4000 ms. The timer thread and the UI share
 * currentPosition, pageCount, reverseScroll and userTouching: the timer computes the next page,
 * pageHandler applies it, and touches and manual swipes update the shared flags and position.
 */
package com.tordezo.tool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ActivitiesZoneActivity;
import com.tordezo.tool.activity.MyCollectionTeachersActivity;
import com.tordezo.tool.activity.StudyCircleActivity;
import com.tordezo.tool.adapter.DiscoveryBannerAdapter;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.CircleIndicator;
import com.tordezo.tool.widgets.ScrollerWithDuration;
import com.tordezo.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发现模块，包括轮播 banner 以及下方的 3 个按钮
 */
public class DiscoveryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private ViewPager bannerPager;
    private DiscoveryBannerAdapter bannerAdapter;

    private CircleIndicator pageIndicator;
    /**
     * Index of the page shown or to be shown next. The timer task and the page-change listener
     * write it, and pageHandler reads it.
     */
    private int currentPosition = 0;
    private boolean userTouching = false;   //是否点下了viewpager, 点下后则不滚动

    /**
     * True while auto-scroll walks backwards. It turns on at the last page and off at page 0, so
     * the carousel moves back and forth instead of jumping from the end to the start.
     */
    private boolean reverseScroll = false;
    private Timer autoScrollTimer;
    /**
     * Number of banners from the last non-empty load; while it is 0 the timer task does nothing.
     */
    private int pageCount = 0;

    private String logTag = "DiscoverFragment";

    UserProfileManger userProfileManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View carouselView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_found, container, false);
        view.findViewById(R.id.tv_study_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StudyCircleActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_collect_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCollectionTeachersActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_activity_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivitiesZoneActivity.class);
                startActivity(intent);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        carouselView = view.findViewById(R.id.rl_carousel);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        bannerPager = (ViewPager) view.findViewById(R.id.vp_activity);
        pageIndicator = (CircleIndicator) view.findViewById(R.id.vp_indicator);
        pageIndicator.setIndicatorStyle(10, 10, 5);
        // Disables pull-to-refresh while a finger is down or moving on the pager, so horizontal
        // swipes are not taken as a refresh, and re-enables it on up or cancel. Returning false
        // leaves the touch to the pager's own swipe handling.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        userTouching = false;
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        userTouching = true;
                        swipeRefreshLayout.setEnabled(false);
                }

                return false;
            }
        });

        //自定义viewpager的滑动速度
        try {
            // Replaces ViewPager's private mScroller field by reflection with a
            // ScrollerWithDuration that uses an accelerate interpolator and a scroll duration of
            // 300. Any failure, such as the field not being found, is only logged, and the default
            // scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            //渐变时间
            ScrollerWithDuration scroller = new ScrollerWithDuration(bannerPager.getContext(), new AccelerateInterpolator());
            mScroller.set(bannerPager, scroller);
            //设置滑动速度
            scroller.setScrollDuration(300);
        } catch (Exception e) {
            LogUtil.error(logTag, "改变viewpager滑动速度出错");
        }

        loadBanners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A repeat call cancels the running timer and resets position and flags, so a reload restarts
     * the carousel at page 0 going forwards, with only one timer running.
     */
    private void startAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            currentPosition = 0;
            userTouching = false;
            reverseScroll = false;
        }

        autoScrollTimer = new Timer();

        // The first tick comes after 4000 ms and then every 4000 ms, on the Timer's own thread.
        autoScrollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // With pageCount 3 the ticks give 1, 2, 1, 0, 1, 2 and so on: at 2 the direction
                // flips to reverse, and at 0 it flips back. While userTouching is true, ticks are
                // skipped and the position does not move.
                if (pageCount > 0 && !userTouching) {
                    if (currentPosition == pageCount - 1)
                        reverseScroll = true;

                    if (currentPosition == 0)
                        reverseScroll = false;

                    if (reverseScroll)
                        currentPosition = (currentPosition - 1) % pageCount;
                    else
                        currentPosition = (currentPosition + 1) % pageCount;

                    // The task only posts message 1. The page change itself runs in pageHandler,
                    // because the pager must be changed on the thread pageHandler belongs to, not
                    // on the timer thread.
                    Message message = new Message();
                    message.what = 1;
                    pageHandler.sendMessage(message);
                }
            }
        }, 4000, 4000);
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * fragment.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both branches move the pager to currentPosition; the page-change listener
                    // then writes the same index back.
                    if (currentPosition == pageCount - 1) {
                        bannerPager.setCurrentItem(pageCount - 1);
                    } else {
                        bannerPager.setCurrentItem(currentPosition);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Stops the timer so that no more ticks post to pageHandler after the fragment is
        // destroyed.
        if (autoScrollTimer != null)
            autoScrollTimer.cancel();

        super.onDestroy();

    }

    @Override
    public void onRefresh() {
        loadBanners();
    }

    private void loadBanners() {
        // Skips loading when the fragment is not attached, because the request needs the activity.
        if (getActivity() == null) {
            return;
        }

        if (swipeRefreshLayout != null) {
            // Posting the setRefreshing call defers it until the view's message queue runs it,
            // instead of applying it straight away inside onCreateView.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        ApiClient.getInstance().loadBannerActivities(getActivity(), new AsyncHttpClientUtil.ResponseHandler<ActivitiesZoneContentEntity>() {
            @Override
            public void onSuccess(ActivitiesZoneContentEntity entity) {
                LogUtil.error(logTag, "load data success");
                // The spinner is stopped before the attachment and null checks, so it stops even
                // when the result is then dropped.
                swipeRefreshLayout.setRefreshing(false);

                if (getActivity() == null) {
                    return;
                }

                //显示数据
                if (entity == null) {
                    return;
                }

                // An empty list hides the whole carousel; pageCount keeps its previous value in
                // that case.
                if (entity.data.size() == 0) {
                    carouselView.setVisibility(View.GONE);
                } else if (entity.data.size() > 0) {
                    carouselView.setVisibility(View.VISIBLE);
                    showBanners(entity);

                    pageCount = entity.data.size();
                    // A single banner hides the indicator and does not start the timer. Two or
                    // more banners show the indicator and restart auto-scroll.
                    if (pageCount <= 1) {
                        //一个banner不显示indicator
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        pageIndicator.setVisibility(View.VISIBLE);
                        startAutoScroll();
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.error(logTag, "load data failed");
                carouselView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a new adapter for every load and binds the indicator to the pager.
     */
    private void showBanners(ActivitiesZoneContentEntity entity) {
        bannerAdapter = new DiscoveryBannerAdapter(getActivity(), R.layout.item_banner, entity);
        bannerPager.setAdapter(bannerAdapter);

        pageIndicator.setViewPager(bannerPager);

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps auto-scroll in step with manual swipes: the next tick continues from the
                // page the user left, not from the timer's old index.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        bannerAdapter.notifyDataSetChanged();
    }
}
