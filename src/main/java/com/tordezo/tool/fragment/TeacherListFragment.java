/*
 * Shows a paged list of teachers fetched by one of three server queries, chosen by the "fromWhere"
 * argument: a textbook query for FROM_COLLECT, a bindable-teacher query for
 * FROM_CHOOSE_BIND_TEACHER, or a date-and-filter query when no origin is given. The three load
 * methods share the page, loading and noMoreData state. A pull from the top resets page to 1, and
 * stopping a scroll on the footer row increments page before requesting more. Parsed results go to
 * onTeachersLoaded and failures to onLoadFailed, which replace or extend the list, roll page back
 * on a failed later page, and toggle the empty view and footer spinner. Tapping a row opens a
 * different screen per origin.
 */
package com.tordezo.tool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeacherEntity;
import com.tordezo.http.entity.TeacherListParameters;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.CheckTeacherActivity;
import com.tordezo.tool.activity.ChooseBindTimeActivity;
import com.tordezo.tool.activity.ReservationFormCidActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.tool.widgets.TeacherAdapter;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;

public class TeacherListFragment extends BaseFragment implements AbsListView.OnScrollListener
{

	public static final String TAG = "TeacherListFragment";
	/**
	 * Row clicks index into this list by adapter position, so it must hold the same rows in the
	 * same order as the adapter. Page 1 replaces it with the response's list, and later pages
	 * append to it.
	 */
	private ArrayList<TeacherEntity.Teacher> teachers = new ArrayList<>();

	private LoadingView footerView;
	private View emptyView;
	/**
	 * True from the moment a next-page request starts until its result or failure handling clears
	 * it, so a second idle scroll on the footer cannot start an overlapping request.
	 */
	private Boolean loading = false;
	/**
	 * One-based number of the last requested page. It is raised before a request for more, and
	 * lowered again if that page fails or comes back empty without a 404, so the next scroll asks
	 * for the same page.
	 */
	private int page = 1;

	private ListView listView;
	private TeacherListParameters filterParameters;
	private SwipyRefreshLayout refreshLayout;
	private TeacherAdapter teacherAdapter;

	private String studyType;
	private String categoryName;

	private String textbookName;
	private String moduleName;
	private String moduleId;

	/**
	 * Overwritten in onActivityCreated. Bundle.getInt returns 0 for a missing key, so -1 remains
	 * only when the fragment has no arguments at all.
	 */
	private int timePosition =-1;

	/**
	 * Set only when a page after the first gets error code 404. Pull-to-refresh clears it.
	 */
	private boolean noMoreData;
	/**
	 * Origin value that routes loads to the bindable-teacher query and row taps to the bind-time
	 * screen.
	 */
	public static String FROM_CHOOSE_BIND_TEACHER = "from_choose_can_bind_teacher";


	/**
	 * Factory for the filter flow. It leaves "fromWhere" unset, so the fragment uses the filter
	 * query and row taps open the reservation screen with these lesson fields.
	 */
	public static TeacherListFragment newInstance(int timePosition, TeacherListParameters filterParameters, String stype, String cName, String tName, String mName, String mid)
	{
		TeacherListFragment newFragment = new TeacherListFragment();

		Bundle args = new Bundle();
		args.putSerializable("filterParameters", filterParameters);
		args.putString("stype", stype);
		args.putString("cName", cName);
		args.putString("tName", tName);
		args.putString("mName", mName);
		args.putString("mid", mid);
		args.putInt("timePosition", timePosition);

		newFragment.setArguments(args);

		return newFragment;
	}


	/**
	 * Factory for the origin flows. Only the filter and origin are stored, so the lesson fields
	 * stay null.
	 */
	public static TeacherListFragment newInstance(String whereFrom, TeacherListParameters filterParameters)
	{
		TeacherListFragment newFragment = new TeacherListFragment();
		Bundle args = new Bundle();

		args.putSerializable("filterParameters", filterParameters);
		args.putString("fromWhere", whereFrom);

		newFragment.setArguments(args);

		return newFragment;
	}

	/**
	 * Origin value that routes loads to the textbook query and row taps to the teacher detail
	 * screen.
	 */
	public static String FROM_COLLECT = "from_collect";
	private String fromWhere = null;

	/**
	 * Never changed here, so the detail screen always receives "0".
	 */
	private String isFromReservation = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_teacher_pilipinas, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			fromWhere = args.getString("fromWhere");
			studyType = args.getString("stype");
			categoryName = args.getString("cName");
			textbookName = args.getString("tName");
			moduleName = args.getString("mName");
			moduleId = args.getString("mid");
			timePosition = args.getInt("timePosition");

			filterParameters = (TeacherListParameters) args.getSerializable("filterParameters");

		}

		// Views are looked up through the activity rather than the inflated view, so these ids
		// must be unique in the activity's whole hierarchy.
		emptyView = getActivity().findViewById(R.id.tv_no_data_teacher);

		refreshLayout = (SwipyRefreshLayout) getActivity().findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener()
		{
			@Override public void onRefresh(SwipyRefreshLayoutDirection direction)
			{
				// Only a pull from the top is handled. Paging down is driven by the scroll
				// listener instead.
				if (direction == SwipyRefreshLayoutDirection.TOP)
				{
					// Resetting page to 1 makes the next result replace the list rather than
					// append. Clearing loading and noMoreData lets footer paging start again after
					// the refresh.
					page = 1;
					loading = false;
					noMoreData = false;
					// A non-empty origin that matches neither constant loads nothing.
					if (!TextUtils.isEmpty(fromWhere))
					{
						if (fromWhere.equals(FROM_COLLECT))
						{
							loadTextbookTeachers();
						}
						else if (fromWhere.equals(FROM_CHOOSE_BIND_TEACHER))
						{
							loadBindableTeachers();
						}
					}
					else
					{
						loadFilteredTeachers();
					}
				}
			}
		});

		listView = (ListView) getActivity().findViewById(R.id.list_pilipinas);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The loading footer added with addFooterView has no teacher behind it and reports
				// an id of -1, so taps on it are ignored.
				if (id == -1)
				{
					return;
				}

				// Position maps straight into the list because no header views are added.
				TeacherEntity.Teacher teacher = teachers.get(position);

				if (!TextUtils.isEmpty(fromWhere))
				{
					if (fromWhere.equals(FROM_COLLECT))
					{
						Intent intent = new Intent(TeacherListFragment.this.getActivity(), CheckTeacherActivity.class);
						intent.putExtra("isFromReservationFormCidActivity", isFromReservation);
						intent.putExtra("teacherID", teacher.id);
						intent.putExtra("teacherName", teacher.nickname);
						intent.putExtra("teacherSrcLink", teacher.pic);
						startActivity(intent);
					}
					else if (fromWhere.equals(FROM_CHOOSE_BIND_TEACHER))
					{
						UserProfileManger userProfileManager = UserProfileManger.getInstance(TeacherListFragment.this.getActivity().getApplicationContext());
						// An empty catalog skips both checks and goes straight to binding. A
						// catalog that parses to 1 requires getLsnsPerDay to be set. Any other
						// value, including unparseable text (which gives 0), requires
						// getLsnsPerDayEu. If the required value is empty, a dialog is shown and
						// nothing is opened.
						if(!TextUtils.isEmpty(teacher.catalog))
						{
							if(NumberParser.parseInt(teacher.catalog, 0) == 1)
							{
								if(TextUtils.isEmpty(userProfileManager.getLsnsPerDay()))
								{
									showToast2(getString(R.string.can_not_bind_ph_teacher_remind));
									return;
								}
							}
							else
							{
								if(TextUtils.isEmpty(userProfileManager.getLsnsPerDayEu()))
								{
									showToast2(getString(R.string.can_not_bind_eu_teacher_remind));
									return;
								}
							}
						}

						Intent i = new Intent();
						i.putExtra("tid", teacher.id);
						i.setClass(getActivity(), ChooseBindTimeActivity.class);
						startActivity(i);
					}
				}
				else
				{
					// Filter flow. filterParameters is dereferenced, so it must have been passed
					// in the arguments.
					Intent i = new Intent(TeacherListFragment.this.getActivity(), ReservationFormCidActivity.class);
					i.putExtra("stype", studyType);
					i.putExtra("cName", categoryName);
					i.putExtra("tName", textbookName);
					i.putExtra("mName", moduleName);
					i.putExtra("mid", moduleId);
					i.putExtra("useTool", filterParameters.toolAllow);
					i.putExtra("teacherId", teacher.id);
					i.putExtra("teacherName", teacher.nickname);
					i.putExtra("teacherAvatar", teacher.pic);
					i.putExtra("teacherNum", teacher.studentFaves);
					i.putExtra("teacherPercent", teacher.good_cmt_rate);
					i.putStringArrayListExtra("teacherMarks", teacher.marks);
					i.putExtra("teacherType", filterParameters.teacherClass);
					i.putExtra("isFav", teacher.isMyFave);
					i.putExtra("timePosition", timePosition);
					i.putExtra("isFromTeacherDetail", 1);
					startActivity(i);
				}
			}
		});


		// The footer is added before setAdapter because older ListView versions allow
		// addFooterView only before an adapter is set.
		footerView = new LoadingView(getActivity());
		listView.addFooterView(footerView);

		teacherAdapter = new TeacherAdapter(getActivity());
		listView.setAdapter(teacherAdapter);

		// Initial load uses the same dispatch as the top refresh, with page still at 1.
		if (!TextUtils.isEmpty(fromWhere))
		{
			if (fromWhere.equals(FROM_COLLECT))
			{
				loadTextbookTeachers();
			}
			else if (fromWhere.equals(FROM_CHOOSE_BIND_TEACHER))
			{
				loadBindableTeachers();
			}
		}
		else
		{
			loadFilteredTeachers();
		}
	}

	/**
	 * Despite the name, this shows a confirm dialog rather than a toast.
	 */
	private void showToast2(String content)
	{
		DialogUtil.showConfirmDialog(getActivity(), content);
	}



	private void loadFilteredTeachers()
	{
		// Only the first page shows the pull spinner. It is posted to the list so it runs after
		// the current layout pass, while later pages use the footer spinner instead.
		if (page == 1)
		{
			listView.post(new Runnable()
			{
				@Override public void run()
				{
					LogUtil.log(TAG, "mSwipeLayout.setRefreshing(true)");
					refreshLayout.setRefreshing(true);
				}
			});
		}

		ApiClient.getInstance()
				.loadTeachers(getContext(), filterParameters.date, filterParameters.hh,filterParameters.mm, studyType, filterParameters.teacherClass, filterParameters.toolAllow, filterParameters.gender, filterParameters.marks, page, new AsyncHttpClientUtil.ResponseHandler()
				{

					@Override public void onSuccess(BaseEntity entity)
					{
						// The entity is cast to TeacherEntity, so the API client must parse this
						// response into that type.
						forwardTeachers((TeacherEntity) entity);
					}

					public void forwardTeachers(TeacherEntity tc)
					{
						onTeachersLoaded(tc);
					}

					@Override public void onFailed(BaseEntity entity)
					{
						// Rolls back the paging state first, then lets the base handler run its
						// own failure handling.
						onLoadFailed();
						super.onFailed(entity);

					}
					@Override public void onSuccess(String entity)
					{
						super.onSuccess(entity);
					}
				});
	}

	private void loadTextbookTeachers()
	{
		if (page == 1)
		{
			listView.post(new Runnable()
			{
				@Override public void run()
				{
					refreshLayout.setRefreshing(true);
				}
			});
		}

		// Takes the teacher class, label and textbook fields from filterParameters plus the
		// current page.
		ApiClient.getInstance().loadTeacherList(getContext(), filterParameters.teacherClass, filterParameters.label, filterParameters.textBookClassification, filterParameters.textBookId, page, new AsyncHttpClientUtil.ResponseHandler()
		{
			@Override public void onSuccess(BaseEntity entity)
			{
				forwardTeachers((TeacherEntity) entity);
			}

			public void forwardTeachers(TeacherEntity tc)
			{
				onTeachersLoaded(tc);
			}

			// Unlike the other two loads, this one does not call the base failure handling.
			@Override public void onFailed(BaseEntity entity)
			{
				onLoadFailed();
			}



			@Override public void onSuccess(String entity)
			{
				super.onSuccess(entity);
			}
		});
	}

	private void loadBindableTeachers()
	{
		if (page == 1)
		{
			listView.post(new Runnable()
			{
				@Override public void run()
				{
					refreshLayout.setRefreshing(true);
				}
			});
		}

		// Same parameters as the textbook query, sent to the bind-teacher request.
		ApiClient.getInstance().loadBindTeachers(getContext(), filterParameters.teacherClass, filterParameters.label, filterParameters.textBookClassification, filterParameters.textBookId, page, new AsyncHttpClientUtil.ResponseHandler()
		{
			@Override public void onSuccess(BaseEntity entity)
			{
				forwardTeachers((TeacherEntity) entity);
			}

			public void forwardTeachers(TeacherEntity tc)
			{
				onTeachersLoaded(tc);
			}

			@Override public void onFailed(BaseEntity entity)
			{
				onLoadFailed();
				super.onFailed(entity);
			}
		});
	}

	/**
	 * Applies one page result. Rows present: page 1 replaces the list, while a later page appends,
	 * hides the footer and clears loading. An empty later page with error code 404 stops paging.
	 * For example, if page 3 returns 404, page stays 3 and noMoreData blocks further scrolls. Any
	 * other empty result on page 3 sets page back to 2, so the next scroll asks for 3 again. In
	 * every branch the empty view shows only when the list has no rows.
	 */
	private void onTeachersLoaded(TeacherEntity tc)
	{
		// The response can arrive after the fragment has left its activity, when its views must
		// not be touched.
		if (getActivity() == null)
		{
			return;
		}

		// Stops the pull spinner for every page, including ones that used the footer spinner.
		refreshLayout.setRefreshing(false);

		if (tc == null)
		{
			if (teachers.size() < 1)
				emptyView.setVisibility(View.VISIBLE);
			else
				emptyView.setVisibility(View.GONE);

		}
		else
		{
			if (getActivity() == null)
				return;

			if (tc.data != null && tc.data.size() > 0)
			{
				emptyView.setVisibility(View.GONE);

				if (page == 1)
				{
					// The list reference itself is replaced, dropping all rows from earlier pages.
					teachers = tc.data;
					teacherAdapter.setTeachers(teachers);

				}
				else
				{
					for (TeacherEntity.Teacher teacher : tc.data)
					{
						teachers.add(teacher);
					}
					footerView.setLoading(View.GONE);


					loading = false;

				}
				teacherAdapter.notifyDataSetChanged();
			}
			else if (page > 1 && tc.getErrorCode() == 404)
			{
				// The requested page number is kept, and noMoreData blocks further loads until a
				// top refresh clears it.
				footerView.setLoading(View.GONE);

				loading = false;

				noMoreData = true;
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.have_no_more_teachers, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (page > 1)
				{
					page--;
					loading = false;
					footerView.setLoading(View.GONE);
				}
				if (teachers.size() < 1)
					emptyView.setVisibility(View.VISIBLE);
				else
					emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Undoes what a failed request started. On page 1 only the pull spinner is stopped. On a later
	 * page the increment made on scrolling is reversed, so a failure of page 2 sets page back to
	 * 1, clears loading and hides the footer.
	 */
	private void onLoadFailed()
	{
		if (getActivity() == null)
		{
			return;
		}

		if (page <= 1)
		{
			refreshLayout.setRefreshing(false);
		}
		else
		{
			page--;
			loading = false;
			footerView.setLoading(View.GONE);
		}
		if (teachers.size() < 1)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	/**
	 * Loads the next page only when scrolling stops, never while it is still moving.
	 */
	@Override public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 判断是否滚动到底部
				if (view.getCount() == 1)
					return;
				// With at least one teacher, the last row is the footer. For example, 20 teachers
				// plus the footer give a count of 21, and resting with position 20 visible
				// requests page 2.
				if (view.getLastVisiblePosition() == view.getCount() - 1)
				{
					// 加载更多功能的代码
					if (loading || noMoreData)
						return;

					// The footer spinner shows, and loading is set before page is raised, so a
					// repeat idle event during the request returns early.
					footerView.setLoading(View.VISIBLE);

					loading = true;
					page++;

					if (!TextUtils.isEmpty(fromWhere))
					{
						if (fromWhere.equals(FROM_COLLECT))
						{
							loadTextbookTeachers();
						}
						else if (fromWhere.equals(FROM_CHOOSE_BIND_TEACHER))
						{
							loadBindableTeachers();
						}
					}
					else
					{
						loadFilteredTeachers();
					}
				}
				else
				{
					// Hides the footer spinner whenever scrolling stops above the bottom.
					footerView.setLoading(View.GONE);
				}
				break;
		}
	}

	/**
	 * Paging is decided only in onScrollStateChanged, so nothing is done per scroll frame.
	 */
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

	}
}
