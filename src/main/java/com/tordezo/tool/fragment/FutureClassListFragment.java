/*
 * Shows the user's upcoming booked classes in a list grouped under pinned date headers, with
 * pull-to-refresh, paging at the end of the list and a floating button that hides while the finger
 * drags the list upward. loadFirstPage clears the shared sectionTitles, sectionDayOffsets and
 * sections lists and rebuilds them from page one. loadNextPage builds each later page into fresh
 * lists and merges its groups onto the end of sections. The adapter renders sections directly, so
 * each change is followed by notifyDataSetChanged, and the lists must exist before initUi runs.
 * Taps open class details by course type, long presses offer cancellation, and EventBus events
 * trigger a refresh.
 */
package com.tordezo.tool.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.business.activity.BizBookClassInfoActivity;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.model.Anchor;
import com.tordezo.model.Node;
import com.tordezo.model.Quota;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.BookedClassEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.BookingClassActivity;
import com.tordezo.tool.activity.ClassHistoryActivity;
import com.tordezo.tool.activity.CourseDetailActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.ClassItem;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.PinnedHeader.CourseScheduleAdapter;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.tool.widgets.ScheduleGroup;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DimenUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PagingState;
import com.tordezo.util.TopBottomPullRefresh;
import com.tordezo.util.UserAcoinManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程表页面
 */
public class FutureClassListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, AbsListView.OnScrollListener {
	private static final String TAG = "MainFragment";
	private SwipeRefreshLayout refreshLayout;
	private PinnedHeaderListView listView;
	private LoadingView footerView;
	/**
	 * sectionTitles and sectionDayOffsets line up by index: entry i holds the date title and the
	 * day offset of the same group. All three lists are created once in onCreate and only cleared
	 * in place, because the adapter keeps the sections list it was given.
	 */
	private ArrayList<String> sectionTitles;
	private ArrayList<Integer> sectionDayOffsets;
	private ArrayList<ScheduleGroup> sections;
	private CourseScheduleAdapter adapter;
	private View rootView;
	/**
	 * Number of the last page requested: reset to 1 on refresh, raised before each next-page load
	 * and lowered again if that load fails.
	 */
	private int page = 1;
	/**
	 * This flag stops next-page requests from overlapping. It is set before
	 * loadNextPage and cleared when a page arrives, on pull-to-refresh and on touch moves. It
	 * stays set when a page comes back without data.
	 */
	private Boolean loadMoreBlocked = false;
	/**
	 * True while a first-page load is queued or running; requestRefresh ignores calls while it is
	 * set.
	 */
	private boolean loading;
	private PagingState pagingState = new PagingState();
	private UserProfileManger userProfileManager;
	/**
	 * Minimum vertical drag in pixels before the floating button reacts; with 0, any movement
	 * counts.
	 */
	private int touchSlop = 0;
	private float touchDownY = 0;
	private float touchLastY = 0;
	private int prevScrollDelta = 0;
	private int scrollDelta = 0;
	private ObjectAnimator showAnimator;
	private ObjectAnimator hideAnimator;
	private int fabBottomMargin = 0;
	private RelativeLayout toolbarLayout;
	private FloatingActionButton fab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		return rootView;
	}

	private void showFab(){
		fab.show();
	}
	private void hideFab(){
		fab.hide();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.debug(TAG, "onViewCreated");
		initUi(rootView);
		// The network-down view may be absent; clicking it hides it and retries a full refresh.
		if(helper.networkDownView != null){
			helper.networkDownView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.debug(TAG, "click network down view");
					helper.hideNetworkDown();
					requestRefresh();
				}
			});
		}
	}

	/**
	 * 设置标题栏背景和悬浮按钮的颜色
	 *
	 * @param toolbarDrawable 标题栏背景
	 * @param colorKey 悬浮按钮的颜色
	 */
	public void setToolbarBackground(Drawable toolbarDrawable, String colorKey) {
		LogUtil.debug(TAG, "setToolbarBgAndFab");
		// setBackground exists from API 16 on, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			toolbarLayout.setBackground(toolbarDrawable);
		else
			toolbarLayout.setBackgroundDrawable(toolbarDrawable);
		// Needs initUi to have found toolbarLayout and fab first; Color.parseColor throws
		// IllegalArgumentException when colorKey is not a colour string it accepts, such as
		// "#FF8800".
		fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorKey)));
	}

	private void initUi(View view) {
		LogUtil.debug(TAG, "initUi");
		if (getActivity() != null) {
			refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
			// Without the refresh layout the method stops here, leaving the list, adapter and
			// button fields null.
			if (refreshLayout == null) {
				return;
			}
			toolbarLayout = (RelativeLayout)view.findViewById(R.id.rl_toolbar);
			fab = (FloatingActionButton)view.findViewById(R.id.go_to_book_class);
			fabBottomMargin = DimenUtil.dimenToInt(getActivity(), getResources().getDimension(R.dimen.fab_margin_bottom));
			
			refreshLayout.setColorSchemeResources(R.color.primaryColor);
			refreshLayout.setOnRefreshListener(this);
			listView = (PinnedHeaderListView) view.findViewById(R.id.list_course);
			// The adapter keeps this sections list, so later code changes the list in place
			// instead of replacing it.
			adapter = new CourseScheduleAdapter(getContext(), sections);
			listView.setOnTouchListener(this);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setPinHeaders(true);

			footerView = new LoadingView(getActivity());
			// Two footers follow the rows, the loading indicator and a fixed bottom view;
			// onScrollStateChanged counts them when it checks for the end of the list.
			listView.addFooterView(footerView);
			View mainFootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_footview, null, false);
			listView.addFooterView(mainFootView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
					openClassItem(view);
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {
					// Rows are recognised by their tvPrepare view, whose tag carries the
					// ClassItem; rows without it are ignored, as are items with an empty id, and
					// course 0 items only get a dialog saying they cannot be cancelled.
					TextView tvPrepare = (TextView) view.findViewById(R.id.tvPrepare);
					if (tvPrepare != null) {
						ClassItem itemData = (ClassItem) tvPrepare.getTag();
						if (!TextUtils.isEmpty(itemData.id)){
							if (itemData.course == 0) {
								// 不能取消该课程
								showCannotCancelDialog(itemData);
							} else {
								confirmCancelClass(itemData);
							}
						}

					}
					// Returning true consumes the long press, so the normal item click does not
					// fire as well.
					return true;
				}
			});
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(v.getContext(), "home_go_to_book_class");
					startActivity(new Intent(getActivity(), BookingClassActivity.class));
				}
			});
			view.findViewById(R.id.go_to_class_history).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ClassHistoryActivity.class));
				}
			});
			// This listener replaces the one set earlier with setOnTouchListener(this), so it
			// forwards to onTouch first to keep clearing loadMoreBlocked on moves.
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					FutureClassListFragment.this.onTouch(v, event);
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN : {
							touchDownY = event.getY();
							touchLastY = event.getY();
							scrollDelta = 0;
							prevScrollDelta = 0;
						} break;
						case MotionEvent.ACTION_UP : {
							scrollDelta = 0;
							prevScrollDelta = 0;
						} break;
						case MotionEvent.ACTION_MOVE : {
							// The button reacts only once the list has scrolled past its first
							// row.
							if(listView.getFirstVisiblePosition() > 0) {
								float curY = event.getY();
								if(Math.abs(curY - touchDownY) > touchSlop) {
									touchLastY = curY;
									// Example: touchDownY 300 and curY 280 give scrollDelta -20,
									// so the finger moved up and the button hides, while curY 320
									// gives 20 and shows it; prevScrollDelta is only ever set to
									// 0, so any non-zero delta acts and a move that truncates to 0
									// does nothing.
									scrollDelta = (int)(touchLastY - touchDownY);
									if(prevScrollDelta != scrollDelta) {
										if(scrollDelta < 0)
											hideFab();
										else
											showFab();
									}
									// Moving the origin to the latest point makes each check
									// measure only the distance since the last handled move.
									touchDownY = touchLastY;
								}
							}
						} break;
					}
					// Returning false leaves scrolling and clicks to the list.
					return false;
				}
			});

			requestRefresh();

			// Posts an Anchor event over EventBus once the list is set up.
			EventBus.getDefault().post(new Anchor());
		}
	}


	private void openClassItem(View view) {
		TextView tvPrepare = (TextView) view.findViewById(R.id.tvPrepare);
		if (tvPrepare != null) {
			ClassItem itemData = (ClassItem) tvPrepare.getTag();
			if (TextUtils.isEmpty(itemData.id)) return;
			// 0: 测试课, 2: business 课程
			if (itemData.course == 0) {
				showToast(getResources().getString(R.string.test_class_no_course_detail));
			} else if (itemData.course == 2) {
				view.getContext().startActivity(BizBookClassInfoActivity.newIntent(view.getContext(), NumberParser.parseLongOrZero(itemData.id)));
			} else {
				// Any course value other than 0 and 2 opens the detail screen, passing the item's
				// teacher, material, tool and start-time fields as extras.
				Intent intent = new Intent(getActivity().getApplicationContext(), CourseDetailActivity.class);
				intent.putExtra("id", itemData.id);
				intent.putExtra("mid", itemData.mid);
				intent.putExtra("teacherId", itemData.teacherId);
				intent.putExtra("teacherName", itemData.teacherName);
				intent.putExtra("teacherSrcLink", itemData.teacherPic);
				intent.putExtra("pdf", itemData.pdf);
				intent.putExtra("tx_identifier", itemData.txIdentifier);
				intent.putExtra("isChange", false);
				intent.putExtra("useTool", itemData.useTool);
				intent.putExtra("begin_time", itemData.beginTime);
				startActivity(intent);
			}

		}
	}

	private void confirmCancelClass(final ClassItem item) {

		// The class is cancelled only when the positive button is pressed; the other button just
		// closes the dialog.
		DialogUtil.showWarnDialogWithButtons(getActivity(),
				getString(R.string.title_cancel_class),
				getString(R.string.sure_or_no_cancel_class),
				getString(R.string.sure_to_do),
				getString(R.string.back),
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						cancelClass(item);
					}
				}, true);
	}

	private void showCannotCancelDialog(final ClassItem item) {
		// Only informs the user; its positive callback does nothing beyond the default behaviour.
		DialogUtil.showWarnDialogWithCancel(getActivity(),
				getString(R.string.test_can_not_cancel), null,
				getString(R.string.sure_to_do),
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
					}
				}, true);

	}

	private void cancelClass(final ClassItem item) {
		LogUtil.debug(TAG, "cancelClass  itemData" + item);
		// The loading dialog is closed by both callbacks, unless the fragment has lost its
		// activity by then.
		final Dialog dialog = DialogUtil.showLoadingDialog(getActivity());
		dialog.show();
		AsyncHttpClientUtil.ResponseHandler h = new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity response) {
				LogUtil.debug(TAG, "cancelClass  onSuccess");
				// The response can arrive after the fragment is detached; getActivity is null then
				// and nothing is touched.
				if (getActivity() == null) {
					return;
				}
				dialog.cancel();
				// On success, the coin balance is refreshed only for non-business courses, while
				// error 201 below refreshes it for every course.
				if (item.course != 2) {
					UserAcoinManager.getInstance(getActivity().getApplicationContext()).refreshAcoin();
				}
				showToast(getString(R.string.cancel_success));

				// Reloads page one, so the cancelled class disappears and paging starts over.
				loadFirstPage();
			}

			@Override
			public void onFailed(BaseEntity response) {
				LogUtil.debug(TAG, "cancelClass  onFailed");
				super.onFailed(response);
				if (getActivity() == null) {
					return;
				}
				dialog.cancel();
				// 错误码201也按取消成功处理
				if (response.getErrorCode() == 201) {
					UserAcoinManager.getInstance(getActivity().getApplicationContext()).refreshAcoin();
					showToast(getString(R.string.cancel_success));
					loadFirstPage();
				}

			}
		};
		// Business classes (course 2) are cancelled by a numeric id; an id that fails to parse
		// becomes 0 through parseLongOrZero.
		if (item.course == 2) {
			ApiClient.getInstance().cancelBizClass(getContext(), NumberParser.parseLongOrZero(item.id), h);
		} else {
			ApiClient.getInstance().cancelClass(getContext(), item.id, h);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listView != null) {
			// Detaching the adapter means the old list no longer references it once the view is
			// gone.
			listView.setAdapter(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onViewCreated, because initUi hands sections to the adapter; the
		// lists live as long as the fragment, across view recreation.
		sections = new ArrayList<>();
		sectionTitles = new ArrayList<>();
		sectionDayOffsets = new ArrayList<>();
		userProfileManager = UserProfileManger.getInstance(getActivity().getApplicationContext());
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void requestRefresh() {
		// The flag drops repeated requests, such as several EventBus events in a row, until the
		// running first-page load finishes.
		if (!loading) {
			loading = true;
			page = 1;
			// Posting to the list runs the load on the UI thread at a later turn of the message
			// loop, which also covers onEvent calls delivered on a background thread.
			listView.post(new Runnable() {
				@Override
				public void run() {
					loadFirstPage();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Turns sticky headers off in the adapter while the fragment is paused.
		adapter.setStickyEnabled(false);
	}

	private void loadFirstPage() {
		showFab();
		refreshLayout.setRefreshing(true);
		page = 1;
		// A fresh first page lifts any block left by an empty next page.
		loadMoreBlocked = false;
		helper.hideNetworkDown();
		helper.hideEmpty();

		// loading is set in onStart and cleared in onFinish, so requestRefresh stays blocked for
		// the whole request; onRefresh calls this method directly, without that check.
		ApiClient.getInstance().loadBookedClasses(getContext(), page, new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity response) {
				handleBookedClasses((BookedClassEntity) response);
			}

			@Override
			public void onStart() {
				super.onStart();
				loading = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
			}

			private void handleBookedClasses(BookedClassEntity response) {
				// Skipped once the fragment is detached.
				if (getActivity() != null) {
					refreshLayout.setRefreshing(false);
					// page is 1 here, so an empty or missing list shows the empty view.
					updateEmptyState(response.data);

					List<BookedClassEntity.BookedClass> result = response.data;
					if (result != null) {
						// The size of the page goes to pagingState, whose getHasMore decides
						// whether reaching the end of the list asks for another page.
						pagingState.updateHasMore(result.size());
					} else {
						result = null;
					}


					ArrayList<ClassItem> items = new ArrayList<>();
					if (result != null) {
						// Clearing first makes a refresh replace the shown groups instead of
						// appending to them; for example, classes on two days give two titles, two
						// offsets and, through buildSections, two groups.
						sectionTitles.clear();
						sections.clear();
						sectionDayOffsets.clear();
						buildClassItems(result, items, sectionTitles);
						buildSections(items);
						adapter.notifyDataSetChanged();
					} else {
						sectionTitles.clear();
						sections.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}

			@Override
			public void onFailed(BaseEntity response) {
				handleLoadError(response);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void updateEmptyState(List<BookedClassEntity.BookedClass> data) {
		// On later pages an empty result does not show the empty view; handleNextPage shows a
		// toast instead.
		if ((data == null || data.isEmpty()) && page == 1) {
			helper.showEmpty();
		}
	}


	private void handleLoadError(BaseEntity response) {
		boolean need = true;
		// Error -1234 with an empty list tries the network-down view, and if that view is shown
		// the toast is skipped; code 401 never gets a toast here.
		if (response.getErrorCode() == -1234 && adapter != null && adapter.getCount() <= 0) {
			if(helper.showNetworkDown()){
				need = false;
			}
		}
		if (response.getErrorCode() != 401 && need) {
			showToast(response.getErrorMsg());
		}
	}


	/**
	 * Every entry needs a non-null teacher. Titles are deduplicated in the order first seen.
	 * Offsets always go to the field sectionDayOffsets, even when titles go to a caller's list.
	 */
	private void buildClassItems(List<BookedClassEntity.BookedClass> result, ArrayList<ClassItem> items, ArrayList<String> sectionTitles) {
		for (BookedClassEntity.BookedClass tmp : result) {
			ClassItem item = new ClassItem();
			item.id = tmp.id;
			item.lessonId = tmp.less_id;
			item.teacherId = tmp.teacher.tid;
			item.teacherName = tmp.teacher.nickname;
			item.teacherPic = tmp.teacher.pic;
			item.txIdentifier = tmp.teacher.tx_identifier;
			item.qq = tmp.teacher.qq;
			item.skype = tmp.teacher.skype;
			item.voiceUrl = tmp.voiceUrl;

			item.startTime = tmp.begin_time;
			item.dateTitle = DateUtil.formatDateFromSeconds(tmp.begin_time);

			item.tool = tmp.use_tool;
			item.mid = tmp.mid;
			item.cname = tmp.cname;
			item.tname = tmp.tname;
			item.mname = tmp.mname;
			item.course = tmp.course;
			item.freeTry = tmp.free_try;
			item.classType = tmp.class_type;
			item.pdf = tmp.pdf;
			item.acoin = tmp.acoin;
			item.acoinFree = tmp.acoin_free;
			item.previewStatus = tmp.preview_status;
			item.levelId = tmp.levelId;
			item.stype = tmp.stype;
			item.useTool = tmp.use_tool;
			item.isUnitTest = tmp.is_unit_test;
			item.beginTime = tmp.begin_time;
			item.soundFiles = tmp.soundFiles;
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			// begin_time holds seconds and Date takes milliseconds, so "90" becomes 90000 ms, and
			// an unparseable value gives 0; the 24-hour "HH:mm" text uses the device's default
			// time zone.
			Date curDate = new Date(NumberParser.parseLongOrZero(tmp.begin_time) * 1000);
			item.timeText = df.format(curDate);
			item.dayOffset = DateUtil.getDayOffset(tmp.begin_time);
			items.add(item);
			// An offset is added only together with a new title, which keeps the two lists aligned
			// by index.
			if (!sectionTitles.contains(item.dateTitle)) {
				sectionTitles.add(item.dateTitle);
				sectionDayOffsets.add(item.dayOffset);
			}
		}
	}

	/**
	 * Builds groups from the field lists. Each group's dayOffset gets the day offset stored at the
	 * same index. Groups without items are dropped, and the work grows with titles times items.
	 */
	public void buildSections(ArrayList<ClassItem> items) {
		int total = items.size();
		int numSections = sectionTitles.size();

		for (int i = 0; i < numSections; i++) {
			ScheduleGroup group = new ScheduleGroup();
			group.title = sectionTitles.get(i);
			group.dayOffset = sectionDayOffsets.get(i);
			for (int j = 0; j < total; j++) {
				if (items.get(j).dateTitle.equals(sectionTitles.get(i))) {
					group.items.add(items.get(j));
				}
			}

			if (group.items.size() > 0) {
				sections.add(group);
			}
		}


	}

	/**
	 * Groups items the same way as buildSections, but reads titles from and writes groups to its
	 * parameters, and does not assign dayOffset.
	 */
	public void groupItemsByDate(ArrayList<ClassItem> newItems, ArrayList<String> sectionTitles, ArrayList<ScheduleGroup> sections) {
		int total = newItems.size();
		int numSections = sectionTitles.size();

		for (int i = 0; i < numSections; i++) {
			ScheduleGroup group = new ScheduleGroup();
			group.title = sectionTitles.get(i);
			for (int j = 0; j < total; j++) {
				if (newItems.get(j).dateTitle.equals(sectionTitles.get(i))) {
					group.items.add(newItems.get(j));
				}
			}

			if (group.items.size() > 0) {
				sections.add(group);
			}
		}
	}

	private void loadNextPage() {
		// page was already raised by onScrollStateChanged before this call.
		ApiClient.getInstance().loadBookedClasses(getContext(), page, new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity response) {
				handleNextPage((BookedClassEntity) response);
			}

			private void handleNextPage(BookedClassEntity response) {
				// Any page arriving lifts the block; the empty-page branch below sets it again.
				loadMoreBlocked = false;
				footerView.setLoading(View.GONE);
				refreshLayout.setRefreshing(false);
				updateEmptyState(response.data);

				// The new page is grouped in fresh lists, so its titles are not deduplicated
				// against earlier pages; the merge step below joins a day that spans both pages.
				ArrayList<String> newSectionTitles = new ArrayList<>();
				ArrayList<ScheduleGroup> newSections = new ArrayList<>();
				List<BookedClassEntity.BookedClass> array = response.data;
				if (array != null) {
					pagingState.updateHasMore(array.size());
				} else {
					array = null;
				}

				ArrayList<ClassItem> newItems = new ArrayList<>();

				if (array != null) {

					buildClassItems(array, newItems, newSectionTitles);
					groupItemsByDate(newItems, newSectionTitles, newSections);

					// With an empty sections list there is nothing to merge into, so all new
					// groups are appended.
					if (newSections != null && newSections.size() > 0) {
						int numNewSections = newSections.size();
						int numSections = sections.size();
						ScheduleGroup newFirst = newSections.get(0);
						ScheduleGroup lastSection = numSections > 0 ? sections.get(numSections - 1) : null;
						// 新一页的第一组与已有的最后一组同一天时合并
						if (lastSection != null && newFirst.title.equals(lastSection.title)) {
							// Example: if the last shown group "A" has 2 items and the new first
							// group is also "A" with 3, the shown group ends with 5 and the new
							// "A" group is not added.
							int numNewItems = newFirst.items.size();
							for (int i = 0; i < numNewItems; i++) {
								lastSection.items.add(newFirst.items.get(i));
							}
						} else {
							sections.add(newFirst);
						}
						// The remaining new groups are appended in order, skipping any with an
						// empty title.
						for (int i = 1; i < numNewSections; i++) {
							if (!TextUtils.isEmpty(newSections.get(i).title)) {
								sections.add(newSections.get(i));
							}
						}
					}

					adapter.notifyDataSetChanged();
				} else {
					// An empty or missing page blocks further loads until a touch move or a
					// refresh clears the flag, and a toast reports that there are no more classes.
					loadMoreBlocked = true;
					footerView.setLoading(View.GONE);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getString(R.string.not_course), Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(BaseEntity response) {
				handleLoadError(response);
				refreshLayout.setRefreshing(false);
				// Undoes the page increment, so the next attempt asks for the same page again;
				// page 1 is never lowered.
				if (page > 1) {
					page--;
					footerView.setLoading(View.GONE);
				}
			}
		});


		// Runs as soon as the request is sent, not when the response arrives.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes both footers, so this holds when the last footer is visible;
				// with 10 other rows the count is 12 and the check needs position 11.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					helper.hideEmpty();
					if (!loadMoreBlocked) {
						// With no more pages the indicator is hidden and no request is made.
						if (!pagingState.getHasMore()) {
							footerView.setLoading(View.GONE);
							return;
						}
						footerView.setLoading(View.VISIBLE);
						// The block is set before the request, so further idle events at the end
						// cannot start a second load.
						loadMoreBlocked = true;
						page++;
						loadNextPage();
					}
				} else {
					footerView.setLoading(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		TopBottomPullRefresh.updateTopRefreshStateForList(listView, firstVisibleItem, refreshLayout);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				// A move with positive Y clears the block, so dragging again after an empty page
				// allows another try.
				if (event.getY() > 0) {
					loadMoreBlocked = false;
				}
				break;
		}
		return false;
	}




	/**
	 * 收到刷新课程列表的EventBus消息
	 *
	 * @param notification 刷新课程列表的通知
	 */
	public void onEvent(Quota notification) {
		// EventBus calls onEvent on the posting thread; requestRefresh moves the load to the UI
		// thread through listView.post.
		LogUtil.info(TAG, "recv RefreshFutureClassListEvent");
		requestRefresh();
	}

	/**
	 * 收到学习圈的EventBus消息
	 */
	public void onEventMainThread(BizLearnCircleActivity.LearnCircleEvent notification) {
		// onEventMainThread is delivered on the main thread.
		requestRefresh();
	}
	/**
	 * 收到备课状态变化的EventBus消息
	 *
	 * @param notification 备课状态发生变化的通知
	 */
	public void onEvent(Node notification) {
		// Also delivered on the posting thread, like the Quota handler.
		LogUtil.info(TAG, "recv PrepareStatusChangedEvent");
		requestRefresh();
	}

}
