/*
 * Shows one material type's units and lessons in a sectioned list that grows page by page in both
 * directions as the user scrolls. loadData fetches the page the server chooses, fills the header
 * card and seeds the three page counters from it. Scrolling to the top or bottom calls
 * goToLoading, which moves upPage or downPage; loadPage then merges the result into materialData
 * through dealWithData, so a unit split across pages becomes one section. Tapping a lesson either
 * saves it as the textbook of courseId or opens TeacherListActivity with the lesson's details. A
 * collect button toggles a favourite flag on the server.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MaterialTypeEntity;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.model.Node;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.CollectionFragment;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.userdeta.MaterialAdapter;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UIUtil;

import de.greenrobot.event.EventBus;

/**
 * Registers itself as the list's scroll and touch listener; only the idle scroll state triggers
 * any work.
 */
public class MaterialListActivity extends BaseToolBarActivity implements View.OnTouchListener, AbsListView.OnScrollListener {
	private final static String TAG = "MaterialListActivity";

	private PinnedHeaderListView listView;
	private LoadingView footerLoadingView;
	private LoadingView headerLoadingView;
	private MaterialAdapter adapter;
	// 参数
	private Intent intent;
	/**
	 * Value sent to saveMaterialFlag on the next toggle: "2" while the material is collected, "1"
	 * while it is not; it stays null until showCollectState sees "1" or "-1".
	 */
	private String collectState;
	private String favoriteState;
	private String sType;
	private String topicName;
	private String courseName;
	private String courseId;
	private String isRecommend;
	private String lastSType = null;
	private String teacherId;
	private String teacherName;
	/**
	 * Lowest and highest page numbers merged into materialData so far; both start from the page p
	 * of the first response, and currentPage mirrors whichever one the pending request used.
	 */
	private int upPage = 0;
	private int downPage = 0;
	private MaterialTypeEntity materialData;
	/**
	 * Blocks new bottom loads while a request runs; loadPage also leaves it true once the end is
	 * reached, so the bottom branch stays off.
	 */
	private boolean isLoading = false;
	private int currentPage = 0;

	/**
	 * Passed to loadMaterialsByType on every call until the first non-empty response arrives.
	 */
	private boolean isFristLoad = true;
	private boolean isReachedEnd = false;//数据到底了，不需要再请求数据。
	/**
	 * Set when the initial loadData request fails; while set, reaching the list edge repeats
	 * loadData instead of paging.
	 */
	private boolean isLoadFailed = false;

	/**
	 * Section and row of the last tapped lesson, as mapped by the adapter.
	 */
	private int sectionIndex;
	private int positionInSection;

	private boolean isChange;
	private boolean isFromTeacherDetail;

	private View placeHodlerView;
	private View headerView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list handle every touch as usual.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();

		topicName = intent.getStringExtra("tName");
		sType = intent.getStringExtra("stype");
		courseName = intent.getStringExtra("cName");
		isRecommend = intent.getStringExtra("isRecmd");
		// With isChange the screen picks a replacement textbook for courseId instead of browsing
		// to teachers.
		isChange = intent.getBooleanExtra("isChange", false);
		isFromTeacherDetail = intent.getBooleanExtra("isFromTeacherDetail", false);
		if (isChange) {
			courseId = intent.getStringExtra("courseId");
		}
		if (isFromTeacherDetail) {
			teacherId = intent.getStringExtra("teacherId");
			teacherName = intent.getStringExtra("teacherName");
		}

		footerLoadingView = new LoadingView(this);
		headerLoadingView = new LoadingView(this);

		listView = (PinnedHeaderListView) findViewById(R.id.list_material);
		listView.setOnScrollListener(this);
		listView.addFooterView(footerLoadingView);
		// Headers keep the order they are added in, so list positions 0 and 1 are the two header
		// views and adapter rows start at position 2.
		listView.addHeaderView(headerLoadingView);
		headerView = LayoutInflater.from(this).inflate(R.layout.list_header_view_material_list, null);
		listView.addHeaderView(headerView);
		collectButton = (TextView) findViewById(R.id.collection);

		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollect();
			}
		});

		adapter = new MaterialAdapter(this, lastSType);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.debug(TAG, "onItemClick,position:" + position + ",id:" + id);
				if (position < 2) {
					LogUtil.debug(TAG, "clicked header view");
				} else {
					sectionIndex = adapter.getSectionForPosition(position - 2);
					positionInSection = adapter.getPositionInSectionForPosition(position - 2);
					// A negative positionInSection means the tap hit a section header rather than
					// a lesson, so it is ignored.
					if (positionInSection >= 0) {
						final String mName = materialData.data.data.get(sectionIndex).data.get(positionInSection).name;
						final String mId = materialData.data.data.get(sectionIndex).data.get(positionInSection).id;
						LogUtil.debug(TAG, "mName:" + mName);
						LogUtil.debug(TAG, "mId:" + mId);

						View containerView = view.findViewById(R.id.container_lock);
						LogUtil.debug(TAG, "containerView:" + containerView);
						// A visible lock overlay on the row marks the lesson as not unlocked; such
						// taps only show a toast.
						if (containerView.getVisibility() == View.VISIBLE) {
							Toast.makeText(MaterialListActivity.this, R.string.this_part_have_not_been_unlocked, Toast.LENGTH_SHORT).show();
						} else {
							if (isChange) {
								// Saving resets the preview status, opens the course detail screen
								// and posts a refresh event for it.
								ApiClient.getInstance().saveTextbook(MaterialListActivity.this, courseId, mId, new LoadingResponseHandler<BaseEntity>
										(MaterialListActivity.this, true) {
									@Override
									public void onSuccess(BaseEntity entity) {
										savePreviewStatus();
										Toast.makeText(MaterialListActivity.this, R.string.change_succeed, Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(MaterialListActivity.this, CourseDetailActivity.class);
										startActivity(intent);
										EventBus.getDefault().post("refresh.courseDetail");
									}

									@Override
									public void onFailed(BaseEntity entity) {
										super.onFailed(entity);
										// Error code 201 is handled like success, except that no
										// success toast is shown.
										if (entity.getErrorCode() == 201) {
											savePreviewStatus();
											Intent intent = new Intent(MaterialListActivity.this, CourseDetailActivity.class);
											startActivity(intent);
											EventBus.getDefault().post("refresh.courseDetail");
										}
									}
								});
							} else {
								Intent intent = new Intent(MaterialListActivity.this, TeacherListActivity.class);
								intent.putExtra("stype", sType);
								intent.putExtra("cName", courseName);
								intent.putExtra("tName", topicName);
								intent.putExtra("mName", mName);
								intent.putExtra("mid", mId);
								startActivity(intent);
							}
						}
					}
				}
			}
		});

		listView.setOnTouchListener(this);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_material_list;
	}

	private TextView collectButton;

	private void toggleCollect() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(this.getResources().getString(R.string.progress_waitting));
		progressDialog.show();

		// The request carries the current collectState; only on success is it flipped and the
		// label swapped, so a failed call leaves both as they were.
		ApiClient.getInstance().saveMaterialFlag(this, sType, collectState, new ResponseHandler<BaseEntity>() {

			@Override
			public void onSuccess(BaseEntity data) {
				progressDialog.cancel();
				if (collectState.equals("1")) {
					collectButton.setText(R.string.cancel_collect);
					collectState = "2";
					EventBus.getDefault().post(CollectionFragment.refreshEvent);
				} else if (collectState.equals("2")) {
					collectButton.setText(R.string.collect_course);
					collectState = "1";
					EventBus.getDefault().post(CollectionFragment.refreshEvent);
				}
			}

			@Override
			public void onFailed(BaseEntity responseData) {
				progressDialog.cancel();
				super.onFailed(responseData);
			}
		});
	}

	/**
	 * Maps the server's isMyFave value to the next toggle value: "1" gives collectState "2" with
	 * the cancel label, "-1" gives "1" with the collect label; any other value leaves the button
	 * as it was.
	 */
	private void showCollectState(String faveState) {
		if (faveState != null) {
			if (faveState.equals("1")) {
				collectState = "2";
				collectButton.setVisibility(View.VISIBLE);
				collectButton.setText(R.string.cancel_collect);
			} else if (faveState.equals("-1")) {
				collectState = "1";
				collectButton.setVisibility(View.VISIBLE);
				collectButton.setText(R.string.collect_course);
			}
		}
	}

	private void loadData() {
		// The dialog is shown in onStart and cancelled in onFinish, so it closes after success and
		// failure alike.
		final Dialog pd = DialogUtil.createProgressDialog(this, this.getResources().getString(R.string.progress_waitting), true);
		ApiClient.getInstance().loadMaterialsByType(this, sType, isRecommend, currentPage, isFristLoad, new ResponseHandler<MaterialTypeEntity>() {
			@Override
			public void onStart() {
				pd.show();
			}

			@Override
			public void onSuccess(MaterialTypeEntity data) {
				onDataLoaded(data);
			}

			public void onDataLoaded(MaterialTypeEntity data) {
				// An empty or missing unit list is ignored: nothing is shown and isLoadFailed
				// stays unchanged.
				if (null != data && data.data != null && data.data.data != null && !data.data.data.isEmpty()) {
					isLoadFailed = false;
					showHeader(data.data);
					materialData = data;
					// All three counters start from the server-chosen page p, or 0 if it does not
					// parse.
					currentPage = NumberParser.parseInt(materialData.data.p, 0);
					upPage = NumberParser.parseInt(materialData.data.p, 0);
					downPage = NumberParser.parseInt(materialData.data.p, 0);
					isFristLoad = false;
					if ("-1".equals(materialData.data.stype)) {
						lastSType = intent.getStringExtra("lastStype");
					}

					int itemCount = countItems(data);    //如果总条数不足20，就向前多取一页数据填满20个item
					// For example, with p = 3 and 12 lessons, upPage becomes 2 and loadPage(true)
					// prepends page 2 when its response arrives.
					if (itemCount != 20) {
						upPage--;
						currentPage = upPage;
						loadPage(true);
					}
					adapter.setData(materialData);
					adapter.notifyDataSetChanged();
					// Recommended lists jump to the user's saved lesson after a 500 ms delay,
					// giving the list time to lay out; other lists show the collect button
					// instead.
					if (isRecommend.equals("1")) {
						LogUtil.debug(TAG, "setListViewSelection");
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollToUserSort(materialData);
							}
						}, 500);
					} else {
						favoriteState = materialData.data.isMyFave;
						showCollectState(favoriteState);
					}
				}
			}

			@Override
			public void onFailed(BaseEntity responseData) {
				isLoadFailed = true;
				super.onFailed(responseData);
			}

			@Override
			public void onFinish() {
				pd.cancel();
			}
		});
	}

	private void showHeader(MaterialTypeEntity.Data data) {
		if (data != null) {
			LogUtil.debug(TAG, "header info -> tName:" + data.tName + ", tPic:" + data.tPic + ", tLevel:" + data.tLevel + ", unit_count:" + data.unit_count +
					", lesson_count:" + data.lesson_count);
			$(R.id.container_header).setVisibility(View.VISIBLE);
			ImageView imageView = $(R.id.image_cover);
			TextView textTitle = $(R.id.text_title);

			ImageLoaderUtil.displayImageWithDefault(imageView, data.tPic);
			UIUtil.setTextOrHide(textTitle, data.tName);
			showLevelInfo(data);
		}
	}

	/**
	 * Two layouts exist for the counts, one beside a level label and one without; whether tLevel
	 * is empty picks the visible container and which unit and lesson text views get filled.
	 */
	private void showLevelInfo(MaterialTypeEntity.Data data) {
		boolean isLevelInfoEmpty = TextUtils.isEmpty(data.tLevel);
		int idTextUnit = isLevelInfoEmpty ? R.id.text_unit_no_level : R.id.text_unit;
		int idTextLesson = isLevelInfoEmpty ? R.id.text_lesson_no_level : R.id.text_lesson;

		$(R.id.container_numbers).setVisibility(isLevelInfoEmpty ? View.GONE : View.VISIBLE);
		$(R.id.container_numbers_no_level).setVisibility(!isLevelInfoEmpty ? View.GONE : View.VISIBLE);

		if (!isLevelInfoEmpty) {
			UIUtil.setTextOrHide((TextView) $(R.id.text_level), data.tLevel);
		}

		TextView textUnit = $(idTextUnit);
		TextView textLesson = $(idTextLesson);
		UIUtil.setTextOrHide(textUnit, "" + data.unit_count);
		UIUtil.setTextOrHide(textLesson, "" + data.lesson_count);
	}

	/**
	 * Totals the lessons across all units; the units themselves are not counted.
	 */
	private int countItems(MaterialTypeEntity data) {
		int itemCount = 0;
		int unitSize = data.data.data.size();
		for (int i = 0; i < unitSize; i++) {
			int lessonSize = data.data.data.get(i).data.size();
			for (int j = 0; j < lessonSize; j++) {
				itemCount++;
			}
		}
		return itemCount;
	}

	// 加载数据
	private void loadPage(final boolean isUp) {
		LogUtil.debug(TAG, "loadDataPage");
		// Requests currentPage, which the caller has already moved; isUp decides whether the
		// result is merged at the top or the bottom.
		ApiClient.getInstance().loadMaterialsByType(this, sType, isRecommend, currentPage, isFristLoad, new ResponseHandler<MaterialTypeEntity>() {

			@Override
			public void onSuccess(MaterialTypeEntity data) {
				onDataLoaded(data);
			}

			public void onDataLoaded(MaterialTypeEntity data) {
				LogUtil.debug(TAG, "loadDataPage  success");
				hideLoadingViews();
				isLoading = false;
				if (data != null && data.data != null && data.data.data != null && !data.data.data.isEmpty()) {
					int itemCount = countItems(data);

					// A page with fewer than 20 lessons is taken as the last one: isReachedEnd and
					// isLoading stay true, so the bottom branch of onScrollStateChanged stops
					// firing, even when the short page was fetched upward.
					if (itemCount < 20) {
						isLoading = true;
						isReachedEnd = true;
						hideLoadingViews();
					}
					LogUtil.debug(TAG, "data != null");
					dealWithData(data, isUp);
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.debug(TAG, "data == null");
					isLoading = true;
					isReachedEnd = true;
					hideLoadingViews();
				}
			}

			@Override
			public void onFailed(BaseEntity responseData) {
				LogUtil.debug(TAG, "loadDataPage  failed ");
				hideLoadingViews();
				isLoading = false;

				// The page counter advanced for this request is stepped back, so a retry asks for the same page.
				if (isUp) {
					upPage++;
					currentPage = upPage;
				} else {
					downPage--;
					currentPage = downPage;
				}
				// Error code 101 is treated as having run past the last page.
				if (responseData.getErrorCode() == 101) {
					isLoading = true;
					isReachedEnd = true;
				}

			}

			@Override
			public void onSuccess(String responseString) {
				super.onSuccess(responseString);
			}
		});
	}

	private void hideLoadingViews() {
		// Only views currently shown are collapsed.
		if (footerLoadingView.getVisibility() == View.VISIBLE)
			footerLoadingView.setLoading(View.GONE);
		if (headerLoadingView.getVisibility() == View.VISIBLE)
			headerLoadingView.setLoading(View.GONE);
	}

	private void dealWithData(MaterialTypeEntity newData, boolean isUp) {
		LogUtil.debug(TAG, "dealWithData  isUp :" + isUp);
		// With no initial data, the page simply becomes the whole list.
		if (materialData == null) {
			LogUtil.error(TAG, "dealWithData  datas==null");
			materialData = newData;
			adapter.setData(materialData);
			adapter.notifyDataSetChanged();
		} else {
			int lastDataSize = materialData.data.data.size();// 已有的数据
			int nowDataSize = newData.data.data.size(); // 新获取的数据

			if (nowDataSize != 0) {
				if (isUp) {
					dealWithUpData(newData, nowDataSize, lastDataSize);
				} else {
					dealWithDownData(newData, nowDataSize, lastDataSize);
				}
			}
		}
	}

	/**
	 * Appends a later page. If the new first unit has the same unit value as the current last one,
	 * its lessons join that section; for example, existing units [A, B] and new units [B, C] give
	 * [A, B with old then new lessons, C].
	 */
	private void dealWithDownData(MaterialTypeEntity newData, int nowDataSize, int lastDataSize) {
		LogUtil.debug(TAG, "dealWithDownData nowDataSize=" + nowDataSize + ",lastDataSize=" + lastDataSize);
		MaterialTypeEntity.TotalMaterial totalTypelast = materialData.data.data.get(lastDataSize - 1);
		MaterialTypeEntity.TotalMaterial totalTypeNow = newData.data.data.get(0);
		if (totalTypeNow.unit.equals(totalTypelast.unit)) {
			materialData.data.data.get(lastDataSize - 1).data.addAll(totalTypeNow.data);
			for (int i = 1; i < nowDataSize; i++) {
				materialData.data.data.add(newData.data.data.get(i));
			}
		} else {
			for (int i = 0; i < nowDataSize; i++) {
				materialData.data.data.add(newData.data.data.get(i));
			}
		}
	}

	/**
	 * Prepends an earlier page: the new units come first, the existing ones follow, and newData's
	 * list replaces materialData's. For example, new [A, B] before existing [B, C] gives [A, B
	 * with new then old lessons, C].
	 */
	private void dealWithUpData(MaterialTypeEntity newData, int nowDataSize, int lastDataSize) {
		LogUtil.debug(TAG, "dealWithUpData nowDataSize=" + nowDataSize + ",lastDataSize=" + lastDataSize);
		MaterialTypeEntity.TotalMaterial totalTypelast = materialData.data.data.get(0);
		MaterialTypeEntity.TotalMaterial totalTypeNow = newData.data.data.get(nowDataSize - 1);
		if (totalTypelast.unit.equals(totalTypeNow.unit)) {  //相等的话，就连接到一起
			newData.data.data.get(nowDataSize - 1).data.addAll(totalTypelast.data);
			//之后下一个大类的子标题连上之前的。因为totalTypelast.data的第一个就不再继续追加了
			for (int i = 1; i < lastDataSize; i++) {
				newData.data.data.add(materialData.data.data.get(i));
			}
			materialData.data.data = newData.data.data;
		} else {
			for (int i = 0; i < lastDataSize; i++) {
				newData.data.data.add(materialData.data.data.get(i));
			}
			materialData.data.data = newData.data.data;
		}


	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Reaching the top asks for an earlier page only while upPage is above 1;
				// otherwise reaching the bottom asks for a later one unless a load is running or
				// the end was seen.
				if (upPage > 1 && listView.getChildCount() > 0 &&
						// 处理第一条完全显示
						listView.getFirstVisiblePosition() == 0) {
					if (isLoadFailed) {
						loadData();
					} else {
						LogUtil.debug(TAG, listView.getChildCount() + "    " + listView.getFirstVisiblePosition());
						goToLoading(view, true);
					}
				} else if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading
						&& !isReachedEnd) {
					LogUtil.debug(TAG, "position :" + view.getLastVisiblePosition() + "     isLoading :" + isLoading);
					// After a failed initial load, reaching the bottom repeats loadData instead of
					// paging.
					if (isLoadFailed) {
						loadData();
					} else {
						goToLoading(view, false);
					}
				}

				break;
		}
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


	}

	/**
	 * Moves the counter for the chosen direction before requesting, so currentPage names the new
	 * page, and loadPage's failure path undoes the move. For example, with upPage 3, reaching the
	 * top shows the header spinner and requests page 2.
	 */
	private void goToLoading(AbsListView view, boolean isUp) {
		isLoading = true;
		if (isUp) {
			headerLoadingView.setLoading(View.VISIBLE);
			LogUtil.debug(TAG, "goToLoadingUp");
			upPage--;
			currentPage = upPage;
		} else {
			footerLoadingView.setLoading(View.VISIBLE);
			LogUtil.debug(TAG, "goToLoadingDown");
			downPage++;
			currentPage = downPage;
		}
		LogUtil.debug(TAG, "isLoading :" + isLoading + "page :" + currentPage);
		loadPage(isUp);
	}

	/**
	 * Sends "-1" as the preview status for courseId; on success posts a new Node on the EventBus,
	 * and failures are ignored.
	 */
	private void savePreviewStatus() {

		ApiClient.getInstance().savePreviewStatus(this, courseId, "-1", new ResponseHandler<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity data) {
				Node node = new Node();
				EventBus.getDefault().post(node);
			}

			@Override
			public void onFailed(BaseEntity responseData) {
			}

		});
	}

	/**
	 * scroll to userSort position
	 */
	private void scrollToUserSort(MaterialTypeEntity data) {
		if (!data.data.stype.equals(data.data.data.get(0).data.get(0).stype)) {
			LogUtil.debug(TAG, "return");
			return;
		}
		int unitSize = data.data.data.size();

		// i counts lessons from 1 up to the one whose sort equals userSort, then adds unitIndex
		// and owerTopHeight (0 here). For example, unit 0 with 3 lessons and a match on the second
		// lesson of unit 1 gives i = 6 + 1 + 0 = 7 and setSelection(6).
		int i = 1;
		int owerTopHeight = 0;
		boolean isGetPosition = true;
		for (int unitIndex = 0; unitIndex < unitSize; unitIndex++) {
			int lessonSize = data.data.data.get(unitIndex).data.size();
			if (isGetPosition) {
				for (int lessonIndex = 0; lessonIndex < lessonSize; lessonIndex++) {
					i++;
					if (data.data.userSort.equals(data.data.data.get(unitIndex).data.get(lessonIndex).sort)) {
						isGetPosition = false;
						i = i + unitIndex + owerTopHeight;
						break;
					}
				}
			}
		}

		LogUtil.debug(TAG, "position :" + i);
		// If isGetPosition is still true, no lesson matched, so the list stays where it is.
		if (!isGetPosition && i > 1) {
			LogUtil.debug(TAG, "go to scroll");
			listView.setSelection(i - 1);
		}
	}
}
