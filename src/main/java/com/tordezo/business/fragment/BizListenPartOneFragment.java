/*
 * Shows the listening items in a ListView whose blank header and footer are each halfHeight tall,
 * so every item can reach the line halfHeight pixels from the list's top. A flag image appears
 * while the user drags and hides two seconds after scrolling stops. ListenTouchListener feeds
 * handleTouch, which keeps the touching flag that the scroll listener reads. A Timer thread asks
 * for the hide as message 1, which ListenHandlerCallback passes to handleMessage. Tapping the flag
 * starts playback of the item on the center line, and selectPosition marks an item as playing and
 * scrolls its middle onto that line using the adapter's row heights.
 */
package com.tordezo.business.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tordezo.business.adapter.ListenDialogAdapter;
import com.tordezo.business.activity.BizListenDialogActivity;
import com.tordezo.business.entity.ListenDataUIEntity;
import com.tordezo.tool.R;

import java.util.Timer;
import java.util.TimerTask;

public class BizListenPartOneFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "BizListenPartOneFragment";

    private static final String KEY_ENTITY = "ListenDataUIEntity";
    private static final String KEY_HEIGHT = "height";

    private ListView listView;
    private ListenDialogAdapter adapter;
    private ImageView scrollFlag;

    private Timer scrollTimer;
    private TimerTask scrollTimerTask;

    /**
     * Set by handleTouch on down and move and cleared on up and cancel, so it is true only while a
     * finger is on the list.
     */
    private boolean touching = false;

    private int height;
    /**
     * The center line used by every scan, and also the height of the header and footer spacers.
     */
    private int halfHeight;
    /**
     * Bounds the child scans; a scan never looks past itemCount children after the header.
     */
    private int itemCount;
    private int scrollOffset;
    /**
     * Written by findCenteredPosition as the gap from the center line to the centered item's
     * bottom, e.g. top 100, bottom 260, halfHeight 200 gives 60.
     */
    private int remainingOffset;
    /**
     * The gap from the centered item's top to the center line, 100 in the same example; both
     * values keep their old values when no child spans the line.
     */
    private int offsetInItem;
    private ListenDataUIEntity entity;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, and that
     * is where handleMessage runs.
     */
    private Handler handler = new Handler(ListenHandlerCallback.create(this));

    public BizListenPartOneFragment() {
    // Required empty public constructor
    }

    public static BizListenPartOneFragment newInstance(ListenDataUIEntity entity, int height) {
        BizListenPartOneFragment fragment = new BizListenPartOneFragment();
        Bundle bundle = new Bundle(3);
        bundle.putSerializable(KEY_ENTITY, entity);
        bundle.putInt(KEY_HEIGHT, height);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, so entity and height are set before onViewCreated sizes and
        // fills the views.
        entity = (ListenDataUIEntity) getArguments().getSerializable(KEY_ENTITY);
        height = getArguments().getInt(KEY_HEIGHT);

        return inflater.inflate(R.layout.fragment_biz_listenpartone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, because the spacer heights use halfHeight.
        initSizes();
        initViews(view);
    }

    private void initSizes() {
        halfHeight = height / 2;
        itemCount = entity.listenData.list.size();
    }

    private void initViews(View rootView) {
        // Header and footer come from the same layout, and each gets a halfHeight spacer so the
        // first and last items can scroll up to the center line.
        LinearLayout headview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.biz_listen_headview, null);
        RelativeLayout space = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, halfHeight);
        headview.addView(space, params);
        LinearLayout footview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.biz_listen_headview, null);
        footview.addView(new RelativeLayout(getActivity()), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, halfHeight));

        scrollFlag = (ImageView) rootView.findViewById(R.id.biz_scroll_flag);
        scrollFlag.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.lv);
        // Passing false makes header and footer unselectable, and the header becomes child 0,
        // which shifts every data child by one.
        listView.addHeaderView(headview, null, false);
        listView.addFooterView(footview, null, false);

        adapter = new ListenDialogAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setListenData(entity.listenData);
        adapter.notifyDataSetChanged();

        setupListeners(listView);
    }

    private void setupListeners(ListView listView) {
        listView.setOnTouchListener(ListenTouchListener.create(this));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // A drag with a hide still pending cancels the pending hide. With a finger
                        // down, or with no hide pending, the flag is shown.
                        if (scrollTimer != null || scrollTimerTask != null) {
                            if (!touching) {
                                cancelTimers();
                            } else {
                                cancelTimers();
                                scrollFlag.setVisibility(View.VISIBLE);
                            }
                        } else {
                            scrollFlag.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Each stop of scrolling restarts the two-second hide; a drag that starts
                    // before it fires cancels it in the branch above.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scheduleHide();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Only records whether a finger is down. Returning false leaves the event to the ListView, so
     * it still scrolls.
     */
    boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return false;
    }

    /**
     * Message 1 hides the flag, keeping its layout space, and clears the timer fields so the
     * scroll listener sees no hide pending. Returning false lets the Handler's own handleMessage
     * run too.
     */
    boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            scrollFlag.setVisibility(View.INVISIBLE);
            cancelTimers();
        }
        return false;
    }

    /**
     * Nulling both fields is what the scroll listener checks to mean no hide is pending. Calling
     * this twice does no harm.
     */
    private void cancelTimers() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        if (scrollTimerTask != null) {
            scrollTimerTask.cancel();
        }
        scrollTimer = null;
        scrollTimerTask = null;
    }

    /**
     * Cancels any earlier hide so only one is pending. A new Timer is made each time because a
     * cancelled Timer cannot schedule again. The task runs on the Timer thread, so it goes through
     * postHide instead of touching the view.
     */
    private void scheduleHide() {
        cancelTimers();
        scrollTimer = new Timer();
        scrollTimerTask = new TimerTask() {
            @Override
            public void run() {
                postHide();
            }
        };
        scrollTimer.schedule(scrollTimerTask, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.biz_scroll_flag:
                // Hides the flag at once, then plays whatever item sits on the center line.
                postHide();
                notifyVisibleItem();
                break;
        }
    }

    private void postHide() {
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * getChildAt indexes visible children, not adapter positions, so the item's position is read
     * from the tag the adapter stores on its view. If no child spans the center line, nothing
     * plays.
     */
    private void notifyVisibleItem() {
        for (int i =0; i < itemCount; i++) {
            // child 0 is the header view
            View v = listView.getChildAt(i + 1);
            if (v != null && v.getTop() <= halfHeight && v.getBottom() >= halfHeight) {
                int position = (int) v.getTag(R.id.tag_listen_biz);
                ((BizListenDialogActivity)getActivity()).startPlayback(position);
                break;
            }
        }
    }

    /**
     * Same scan as notifyVisibleItem, but it also records offsetInItem and remainingOffset for
     * smoothScrollToPosition. It returns 0 when no child spans the line.
     */
    private int findCenteredPosition() {
        int position = 0;
        for (int i = 0; i < itemCount; i++) {
            View v = listView.getChildAt(i + 1);
            if (v != null) {
                int top = v.getTop();
                int bottom = v.getBottom();
                if (top <= halfHeight && bottom >= halfHeight) {
                    offsetInItem = halfHeight - top;
                    remainingOffset = bottom - halfHeight;
                    position = (int) v.getTag(R.id.tag_listen_biz);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * inform listView scroll to playback position
     * we need consider this story:
     * user scroll the listview and now current center item is 5, playing voice is 2
     * once we select 2, the listview will scroll and select the 2 item to center
     *
     * @param currentPlayIndex voice index for playing
     */
    public void selectPosition(int currentPlayIndex) {
        if (adapter != null) {
            adapter.setPlayingPosition(currentPlayIndex);
            adapter.notifyDataSetChanged();
        }
        smoothScrollToPosition(currentPlayIndex);
    }

    /**
     * Scrolls so the target item's middle sits on the center line. getRowHeights() supplies
     * per-item pixel heights. A negative distance scrolls toward earlier items.
     */
    private void smoothScrollToPosition(int position) {
        // A negative index is ignored.
        if (position >= 0) {
            scrollOffset = 0;
            int centered = findCenteredPosition();
            // Target above the center: e.g. centered 5, target 2, rows 100 px, offsetInItem 40
            // gives rows 3 and 4 (200) + 40 + 50 = 290, so the list scrolls by -290.
            if (centered > position) {
                for (int i = position + 1; i < centered; i++) {
                    scrollOffset = scrollOffset + adapter.getRowHeights().get(i);
                }
                scrollOffset = scrollOffset + offsetInItem;
                scrollOffset = -(scrollOffset + adapter.getRowHeights().get(position)/2);
            } else if (centered < position) {
                for (int i = centered + 1; i < position; i++) {
                    scrollOffset = scrollOffset + adapter.getRowHeights().get(i);
                }
                scrollOffset = scrollOffset + remainingOffset;
                scrollOffset = scrollOffset + adapter.getRowHeights().get(position)/2;
            } else {
                // Same item: e.g. row 100 px, offsetInItem 40 gives 50 - 40 = 10 px, which brings
                // its middle to the line.
                scrollOffset = adapter.getRowHeights().get(position)/2 - offsetInItem;
            }
            // The distance is animated over 1000 ms.
            listView.smoothScrollBy(scrollOffset, 1000);
        }
    }
}
