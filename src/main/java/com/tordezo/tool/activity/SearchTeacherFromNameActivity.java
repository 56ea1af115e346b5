/*
 * Searches teachers by the name typed into the input field or tapped in the search history, then
 * shows the results as a list that loads more pages as it scrolls. Each new search resets the
 * paging fields and the teacher list before calling requestTeachers; its response handler fills
 * the list and saves the query to history. History lives in the "teacherNameList" preferences
 * under keys name0 to name8 and is shown in nine clickable views. onScroll raises pageIndex and
 * asks for the next page, with isLoading and noMoreData stopping repeat or useless requests.
 */
package com.tordezo.tool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeacherEntity;
import com.tordezo.http.entity.TeacherEntity.Teacher;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.TeacherAdapter;

import java.util.ArrayList;

public class SearchTeacherFromNameActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	/**
	 * Set when a later page comes back as 404 with no data; blocks further page loads until a new
	 * search clears it.
	 */
	private boolean noMoreData;
	/**
	 * Page number counting from 1; onScroll raises it, and a failed later page lowers it again.
	 */
	private int pageIndex = 1;
	private LoadingView loadingFooter;
	/**
	 * True while a next-page request started by onScroll is running; cleared when that page
	 * succeeds or fails.
	 */
	private Boolean isLoading = false;
	/**
	 * On page 1 this is replaced by the response list and handed to the adapter; later pages are
	 * appended to that list, and item clicks index into it by position.
	 */
	private ArrayList<TeacherEntity.Teacher> teachers = new ArrayList<TeacherEntity.Teacher>();
	private TeacherAdapter teacherAdapter;

	public static int sCount = 0;
	private ProgressDialog loadingDialog;
	private String queryText;
	private EditText searchInput;
	private String moduleId, searchType, moduleName, teacherName, categoryName;
	private TextView nameView1, nameView2, nameView3, nameView4, nameView5, nameView6, nameView7, nameView8, nameView9,
			nameSearchText;
	private TextView clearHistoryButton;
	private LinearLayout thirdLayout, secondLayout, firstLayout, nameSearchLayout, historyNameCard, teacherMainLayout,
			historyTextLayout;
	private TextView[] nameViews;
	/**
	 * Number of filled history keys counted from name0 in onCreate, which is also the number of
	 * name views made visible.
	 */
	private int savedHistoryCount = 0;
	private int timePosition = -1;
	/**
	 * Scratch index for saveSearchHistory; putHistoryName also increments it, so every save path
	 * resets it to 0.
	 */
	private int historyCount = 0;
	private SharedPreferences historyPrefs;
	private ListView teacherListView;
	private int useTool = 0;
	private boolean isFromCollect = false;
	private LinearLayout deleteAllLayout;
	private int actionMode = 0;// 0:cancel, 1:confirm
	private String reservationFormCid = "0";

	/**
	 * After each edit, refreshes the clear button and makes the action button read confirm only
	 * when the field has text and focus; otherwise it reads cancel.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateClearButton();
			boolean hasFocus = searchInput.isFocused();

			if (!TextUtils.isEmpty(searchInput.getText().toString()) && hasFocus) {
				nameSearchText.setText(R.string.dialog_confirm);
				actionMode = 1;
			} else {
				nameSearchText.setText(R.string.dialog_cancel);
				actionMode = 0;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list_from_name);
		deleteAllLayout = (LinearLayout) findViewById(R.id.search_delete_All);
		((LinearLayout) findViewById(R.id.button_back_search)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		searchType = intent.getStringExtra("sType");
		categoryName = intent.getStringExtra("cName");
		teacherName = intent.getStringExtra("tName");
		moduleName = intent.getStringExtra("mName");
		moduleId = intent.getStringExtra("mid");
		isFromCollect = intent.getBooleanExtra("isFromCollect", false);
		initNameViews();
		firstLayout = (LinearLayout) findViewById(R.id.ll1);
		secondLayout = (LinearLayout) findViewById(R.id.ll2);
		thirdLayout = (LinearLayout) findViewById(R.id.ll3);
		teacherListView = (ListView) findViewById(R.id.find_teacher_list);
		teacherMainLayout = (LinearLayout) findViewById(R.id.teacher_main);
		historyTextLayout = (LinearLayout) findViewById(R.id.historytext);
		historyNameCard = (LinearLayout) findViewById(R.id.history_name_card);
		nameSearchLayout = (LinearLayout) findViewById(R.id.teacher_name_search);
		clearHistoryButton = (TextView) findViewById(R.id.clearhistoryname);
		nameSearchText = (TextView) findViewById(R.id.teacher_name_search_tv);

		searchInput = (EditText) findViewById(R.id.editforsearch);
		searchInput.requestFocus();
		searchInput.addTextChangedListener(searchTextWatcher);
		// Starts hidden because the field is still empty.
		setClearButtonVisible(false);
		// Visibility depends on focus as well as text, so a focus change must recheck it.
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateClearButton();
			}
		});

		deleteAllLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteAllLayout == v) {
					// Clearing the text also fires afterTextChanged, which turns the action button
					// back to cancel.
					searchInput.getText().clear();
					setClearButtonVisible(false);
				}
			}
		});

		nameSearchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionMode is 1 only when the focused field has text; otherwise the button
				// closes the screen.
				if (actionMode == 1) {
					loadingDialog = new ProgressDialog(SearchTeacherFromNameActivity.this);
					loadingDialog.setMessage(getString(R.string.wait_teacher_tools));
					loadingDialog.show();
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					// Paging is reset so the new query starts at page 1 and a noMoreData left by
					// the previous query does not block scrolling.
					pageIndex = 1;
					isLoading = false;
					noMoreData = false;
					teachers.clear();
					teacherAdapter.notifyDataSetChanged();
					queryText = searchInput.getText().toString();
					requestTeachers();
				} else {
					finish();
				}
			}
		});
		// 显示最新9条模糊搜索记录
		while (!getHistoryName(savedHistoryCount).equals("")) {
			// Stops at the first empty key, so with name0 to name4 filled savedHistoryCount ends
			// at 5; saveSearchHistory never writes beyond name8, matching the nine views.
			nameViews[savedHistoryCount].setVisibility(View.VISIBLE);
			nameViews[savedHistoryCount].setText(getHistoryName(savedHistoryCount));
			savedHistoryCount++;
		}
		if (savedHistoryCount != 0) {
			historyTextLayout.setVisibility(View.VISIBLE);
			clearHistoryButton.setVisibility(View.VISIBLE);
		}

		// Under 4 entries only firstLayout stays, 4 to 6 keep firstLayout and secondLayout, and 7
		// or more keep all three; for example 5 entries hide only thirdLayout.
		if (savedHistoryCount < 4) {
			secondLayout.setVisibility(View.GONE);
			thirdLayout.setVisibility(View.GONE);
		} else if (savedHistoryCount >= 4 && savedHistoryCount < 7) {
			thirdLayout.setVisibility(View.GONE);
		}
		// 清除模糊搜索历史
		clearHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes every key in the history file and hides the card; the name views keep
				// their text until the screen is rebuilt.
				historyPrefs = getSharedPreferences("teacherNameList", Context.MODE_PRIVATE);
				Editor clearEditor = historyPrefs.edit();
				clearEditor.clear();
				clearEditor.commit();
				historyNameCard.setVisibility(View.GONE);
			}
		});
		teacherListView.setOnScrollListener(this);
		teacherListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer reports id -1; with no header view, every other position is
				// also the index into teachers.
				if (id == -1) {// footer click
					return;
				}
				Teacher teacher = teachers.get(position);
				if (isFromCollect) {// 从收藏列表点击的教师
					Intent intent = new Intent(SearchTeacherFromNameActivity.this, CheckTeacherActivity.class);
					intent.putExtra("isFromReservationFormCidActivity", reservationFormCid);
					intent.putExtra("teacherID", teacher.id);
					intent.putExtra("teacherName", teacher.nickname);
					intent.putExtra("teacherSrcLink", teacher.pic);
					startActivity(intent);
				} else {// 从预约课程列表点击的老师
					Intent intent = new Intent(SearchTeacherFromNameActivity.this, ReservationFormCidActivity.class);
					intent.putExtra("sType", searchType);
					intent.putExtra("cName", categoryName);
					intent.putExtra("tName", teacherName);
					intent.putExtra("mName", moduleName);
					intent.putExtra("mid", moduleId);
					intent.putExtra("teacherId", teacher.id);
					intent.putExtra("teacherName", teacher.nickname);
					intent.putExtra("useTool", useTool);
					intent.putExtra("teacherAvatar", teacher.pic);
					intent.putExtra("teacherNum", teacher.studentFaves);
					intent.putExtra("teacherPercent", teacher.good_cmt_rate);
					intent.putExtra("teacherType", Integer.valueOf(teacher.catalog));
					intent.putStringArrayListExtra("teacherMarks", teacher.marks);
					intent.putExtra("isFav", teacher.isMyFave);
					intent.putExtra("timePosition", timePosition);
					intent.putExtra("isFromTeacherDetail", 2);
					startActivity(intent);
				}
			}
		});

		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		loadingFooter = new LoadingView(this);
		teacherListView.addFooterView(loadingFooter);

		teacherAdapter = new TeacherAdapter(this);
		teacherListView.setAdapter(teacherAdapter);
	}

	/**
	 * Same rule as the text watcher: show the clear button only for non-empty text in a focused
	 * field.
	 */
	private void updateClearButton() {
		String textString = searchInput.getText().toString();
		boolean hasFocus = searchInput.isFocused();

		if (!TextUtils.isEmpty(textString) && hasFocus) {
			setClearButtonVisible(true);
		} else {
			setClearButtonVisible(false);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout; the checks skip setting a
	 * visibility it already has.
	 */
	private void setClearButtonVisible(boolean canShow) {
		if (canShow) {
			if (deleteAllLayout.getVisibility() != View.VISIBLE) {
				deleteAllLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (deleteAllLayout.getVisibility() != View.INVISIBLE) {
				deleteAllLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void saveSearchHistory() {
		while (!getHistoryName(historyCount).equals("")) {
			if (getHistoryName(historyCount).equals(searchInput.getText().toString())) {
				historyCount = 0;
				return;
			}
			historyCount++;
		}
		if (historyCount < 9) {
			putHistoryName(searchInput.getText().toString(), historyCount);
			historyCount = 0;
		} else {
			historyPrefs = getSharedPreferences("teacherNameList", Context.MODE_PRIVATE);
			historyPrefs.edit().remove("name0").commit();
			for (int i = 0; i < 8; i++) {
				String name = getHistoryName(i + 1);
				putHistoryName(name, i);
			}
			putHistoryName(searchInput.getText().toString(), 8);
			historyCount = 0;
		}
	}

	/**
	 * A missing key returns an empty string, which ends the scanning loops in onCreate and
	 * saveSearchHistory.
	 */
	private String getHistoryName(int num) {
		return getSharedPreferences("teacherNameList", Context.MODE_PRIVATE).getString("name" + num, "");
	}

	/**
	 * Commits at once and increments historyCount as a side effect, so callers must reset it
	 * afterwards.
	 */
	private void putHistoryName(String value, int num) {
		historyPrefs = getSharedPreferences("teacherNameList", Context.MODE_PRIVATE);
		Editor historyEdit = historyPrefs.edit();
		historyEdit.putString("name" + num, value);
		historyEdit.commit();
		historyCount++;
	}

	private void initNameViews() {
		nameView1 = (TextView) findViewById(R.id.name1);
		nameView1.setOnClickListener(this);
		nameView2 = (TextView) findViewById(R.id.name2);
		nameView2.setOnClickListener(this);
		nameView3 = (TextView) findViewById(R.id.name3);
		nameView3.setOnClickListener(this);
		nameView4 = (TextView) findViewById(R.id.name4);
		nameView4.setOnClickListener(this);
		nameView5 = (TextView) findViewById(R.id.name5);
		nameView5.setOnClickListener(this);
		nameView6 = (TextView) findViewById(R.id.name6);
		nameView6.setOnClickListener(this);
		nameView7 = (TextView) findViewById(R.id.name7);
		nameView7.setOnClickListener(this);
		nameView8 = (TextView) findViewById(R.id.name8);
		nameView8.setOnClickListener(this);
		nameView9 = (TextView) findViewById(R.id.name9);
		nameView9.setOnClickListener(this);
		// Array order matches the key index, so nameViews[i] shows key name + i.
		nameViews = new TextView[] { nameView1, nameView2, nameView3, nameView4, nameView5, nameView6, nameView7,
				nameView8, nameView9 };
	}

	@Override
	public void onClick(View v) {
		// Each history view starts a search with its own text; other ids are ignored.
		switch (v.getId()) {
			case R.id.name1:
				searchByName(nameView1);
				break;
			case R.id.name2:
				searchByName(nameView2);
				break;
			case R.id.name3:
				searchByName(nameView3);
				break;
			case R.id.name4:
				searchByName(nameView4);
				break;
			case R.id.name5:
				searchByName(nameView5);
				break;
			case R.id.name6:
				searchByName(nameView6);
				break;
			case R.id.name7:
				searchByName(nameView7);
				break;
			case R.id.name8:
				searchByName(nameView8);
				break;
			case R.id.name9:
				searchByName(nameView9);
				break;
			default:
				break;
		}
	}

	/**
	 * Same reset-and-search steps as the confirm button, but the query comes from the tapped view;
	 * setting the text also runs the text watcher.
	 */
	private void searchByName(TextView textName) {
		searchInput.setText(textName.getText().toString());
		searchInput.setSelection(textName.getText().toString().length());
		loadingDialog = new ProgressDialog(SearchTeacherFromNameActivity.this);
		loadingDialog.setMessage(getString(R.string.wait_teacher_tools));
		loadingDialog.show();
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		queryText = textName.getText().toString();
		isLoading = false;
		noMoreData = false;
		pageIndex = 1;
		teachers.clear();
		teacherAdapter.notifyDataSetChanged();
		requestTeachers();
	}

	/**
	 * Sends the current queryText, pageIndex and searchType; the callbacks read and change these
	 * same fields, so they must be set before this call.
	 */
	private void requestTeachers() {
		ApiClient.getInstance().searchTeachers(this, queryText, pageIndex, searchType,
				new ResponseHandler() {

					@Override
					public void onSuccess(BaseEntity baseEntity) {
						handleResult((TeacherEntity) baseEntity);
					}

					private void handleResult(TeacherEntity entity) {
						if (null != entity) {
							if (null != entity.data && entity.data.size() > 0) {
								loadingDialog.cancel();
								teacherMainLayout.setVisibility(View.VISIBLE);
								historyNameCard.setVisibility(View.GONE);
								saveSearchHistory();

								// Page 1 replaces the list and scrolls to the top; later pages
								// append, hide the footer and allow the next scroll load.
								if (pageIndex == 1) {
									teachers = entity.data;
									teacherAdapter.setTeachers(teachers);
									teacherAdapter.notifyDataSetChanged();
									teacherListView.setSelection(0);
								} else {
									for (Teacher teacher : entity.data) {
										teachers.add(teacher);
									}
									loadingFooter.setLoading(View.GONE);
									isLoading = false;
									teacherAdapter.notifyDataSetChanged();
								}
							} else {
								// A 404 with no data means no result: past page 1 it marks the end
								// of the list, on page 1 it reports no such teacher and shows the
								// history card again.
								if (entity.getErrorCode() == 404) {
									loadingDialog.cancel();
									if (pageIndex > 1) {
										loadingFooter.setLoading(View.GONE);
										noMoreData = true;
										Toast.makeText(SearchTeacherFromNameActivity.this,
												R.string.have_no_more_teachers, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(SearchTeacherFromNameActivity.this, R.string.no_such_teacher,
												Toast.LENGTH_SHORT).show();
										teacherMainLayout.setVisibility(View.GONE);
										historyNameCard.setVisibility(View.VISIBLE);
									}

								}
							}
						}
					}

					@Override
					public void onFailed(BaseEntity baseEntity) {
						loadingDialog.cancel();
						// A failed later page rolls pageIndex back, so the next scroll asks for
						// the same page again.
						if (pageIndex > 1) {
							pageIndex--;
							loadingFooter.setLoading(View.GONE);
							isLoading = false;
						}
						super.onFailed(baseEntity);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
					}

				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Loads the next page near the bottom; firstVisibleItem > 0 keeps the list from loading while
	 * still at its top. Example: 20 teachers plus footer gives totalItemCount 21; with
	 * firstVisibleItem 11 and 9 visible, 10 < 11 starts a load.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到底部重新加载下一页
		if (firstVisibleItem > 0 && !isLoading) {
			if (totalItemCount - firstVisibleItem < visibleItemCount + 2) {

				if (!noMoreData) {
					// 设置底部正在加载
					loadingFooter.setLoading(View.VISIBLE);
					isLoading = true;// 滚动屏幕只加载一次
					pageIndex++;
					requestTeachers();
				}
			} else {
				// Hides the footer whenever the list is not near its end.
				loadingFooter.setLoading(View.GONE);
			}
		}
	}
}
