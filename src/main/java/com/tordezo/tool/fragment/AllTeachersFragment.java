/*
 * Shows a filter bar of four drop-down menus above a teacher list, and rebuilds the list fragment
 * whenever a filter changes. The chosen filters are kept in one shared TeacherListParameters.
 * onSelect maps each menu pick into its fields, then calls loadListFragment, which replaces the
 * child in R.id.teacher_main with a new TeacherListFragment built from fromWhere and those
 * parameters. fromWhere comes from the arguments in onCreate and decides which teacher types and
 * labels are offered. Loading is deferred: load() fetches textbooks and shows the list only after
 * onCreateView has set ready; otherwise it sets postLoad, and onCreateView does that work later.
 */
package com.tordezo.tool.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeacherListParameters;
import com.tordezo.http.entity.TextbookNameEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.MenuAdapter;
import com.tordezo.tool.widgets.MenuItem2;
import com.tordezo.tool.widgets.TeacherMenuButton;
import com.tordezo.util.ConstantUtil;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;

public class AllTeachersFragment extends BaseFragment implements MenuAdapter.SelectListener {

	/**
	 * Titles for the label menu. They are replaced whenever the teacher type changes, because each
	 * type offers its own set of labels.
	 */
	private String[] options;
	private View anchorView;
	/**
	 * The menu that is open or was opened last. Clicking the same button again toggles that menu,
	 * and the value is passed to MenuAdapter so onSelect knows which list a position belongs to.
	 */
	private ConstantUtil.SelectType selectType;
	private PopupWindow popupWindow;
	private String fromWhere;
	private ArrayList<TextbookNameEntity.TextbookName> textbooks;

	private TeacherMenuButton teacherTypeButton, labelButton,
			classificationButton, textbookNameButton;
	private ArrayList<MenuItem2> teacherTypeItems = new ArrayList<MenuItem2>();
	private ArrayList<MenuItem2> labelItems = new ArrayList<MenuItem2>();
	private ArrayList<MenuItem2> classificationItems = new ArrayList<MenuItem2>();
	private ArrayList<MenuItem2> textbookItems = new ArrayList<MenuItem2>();

	private FragmentManager fragmentManager;
	/**
	 * Ensures load() does its work only once.
	 */
	private boolean loaded;
	private TeacherListParameters parameters;
	/**
	 * Set at the end of onCreateView; until then load() only records the request in postLoad.
	 */
	private boolean ready = false;
	private boolean postLoad = false;
	private TeacherListFragment listFragment;

	/**
	 * The popup is closed first. Picking the item that is already selected does nothing, so the
	 * list is not rebuilt when nothing changed.
	 */
	@Override
	public void onSelect(ConstantUtil.SelectType selectType, int pos) {
		popupWindow.dismiss();
		switch (selectType) {
		case teacherType:
			if (!teacherTypeItems.get(pos).selected) {
				selectItem(teacherTypeItems, pos, teacherTypeButton);
				// From the bind-teacher screen, the type menu has two entries: pos 0 maps to
				// teacherClass 1 and pos 1 to 2. Everywhere else a leading "all" entry maps pos 0
				// to class 0 and shifts the other entries by one.
				if (fromWhere.equals(TeacherListFragment.FROM_CHOOSE_BIND_TEACHER)) {

					if (pos == 0) {
						parameters.teacherClass = 1;
						options = new String[] { getString(R.string.unlimited),
								"TEFL/TESOL",
								getString(R.string.teacher_little_chinese),
								getString(R.string.teacher_top50),
								getString(R.string.teacher_star) };
					} else if (pos == 1) {
						parameters.teacherClass = 2;
						options = new String[] {
								getString(R.string.unlimited),
								"TEFL/TESOL",
								getString(R.string.teacher_little_chinese),
								getString(R.string.national_board_certification) };
					}
				} else {
					if (pos == 0) {
						parameters.teacherClass = 0;
						options = new String[] {
								getString(R.string.unlimited),
								"TEFL/TESOL",
								getString(R.string.teacher_little_chinese),
								getString(R.string.teacher_top50),
								getString(R.string.teacher_star),
								getString(R.string.national_board_certification) };
					} else if (pos == 1) {
						parameters.teacherClass = 1;
						options = new String[] { getString(R.string.unlimited),
								"TEFL/TESOL",
								getString(R.string.teacher_little_chinese),
								getString(R.string.teacher_top50),
								getString(R.string.teacher_star) };
					} else {
						parameters.teacherClass = 2;
						options = new String[] {
								getString(R.string.unlimited),
								"TEFL/TESOL",
								getString(R.string.teacher_little_chinese),
								getString(R.string.national_board_certification) };
					}
				}
				// A new teacher type rebuilds the label menu from options and clears the label
				// filter and button title, because the label positions differ between types.
				if (options.length != 0 && labelItems != null) {
					labelItems.clear();
					fillItems(options, labelItems);
					labelButton.setTitle(getString(R.string.label_for_search));
					parameters.label = null;
				}
				loadListFragment();

			}
			break;
		case teacherLabel:
			if (!labelItems.get(pos).selected) {
				selectItem(labelItems, pos, labelButton);
				// Positions 0 to 2 mean the same for every type, and 0 clears the label. Higher
				// positions depend on teacherClass because the label lists differ. For example,
				// the national board entry is pos 5 for class 0 but pos 3 for class 2, and both
				// send "12".
				if (pos == 0) {
					parameters.label = null;
				} else if (pos == 1) {
					parameters.label = "1";
				} else if (pos == 2) {
					parameters.label = "13";
				}
				if (parameters.teacherClass == 0) {
					if (pos == 3) {
						parameters.label = "14";
					} else if (pos == 4) {
						parameters.label = "15";
					} else if (pos == 5) {
						parameters.label = "12";
					}
				} else if (parameters.teacherClass == 2) {
					if (pos == 3) {
						parameters.label = "12";
					}
				} else {
					if (pos == 3) {
						parameters.label = "14";
					} else if (pos == 4) {
						parameters.label = "15";
					}
				}
				loadListFragment();
			}
			break;
		case textBookClassification:
			if (!classificationItems.get(pos).selected) {
				selectItem(classificationItems, pos, classificationButton);
				// Positions 0 to 2 are sent as "1" to "3". No position sets this field back to
				// null.
				if (pos == 0) {
					parameters.textBookClassification = "1";
				} else if (pos == 1) {
					parameters.textBookClassification = "2";
				} else if (pos == 2) {
					parameters.textBookClassification = "3";
				}
				loadListFragment();
			}
			break;
		case textBookName:
			if (!textbookItems.get(pos).selected) {
				selectItem(textbookItems, pos, textbookNameButton);
				// Position 0 is the "unlimited" entry that fillTextbooks puts first, and it clears
				// the filter. Any other position sends that item's value, which is the textbook
				// id.
				if (pos == 0) {
					parameters.textBookId = null;
				} else {
					parameters.textBookId = textbookItems.get(pos).value;
				}
				loadListFragment();
			}
			break;
		}
	}

	/**
	 * Clears every selected flag, then marks pos and copies its title to the button. A negative
	 * pos only clears the flags.
	 */
	private void selectItem(ArrayList<MenuItem2> items, int pos,
			TeacherMenuButton button) {
		int len = items.size();
		for (int i = 0; i < len; i++) {
			items.get(i).selected = false;
		}
		if (pos >= 0) {
			items.get(pos).selected = true;
			button.setTitle(items.get(pos).title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView so the starting teacherClass matches the type menu's first
		// entry: 1 on the bind-teacher screen, where the first entry is a specific type, and 0
		// elsewhere, where it is "all".
		parameters = new TeacherListParameters();
		fragmentManager = getActivity().getSupportFragmentManager();

		Bundle bundle = getArguments();
		if (bundle != null) {
			fromWhere = bundle.getString("fromWhere");
		}
		if (!TextUtils.isEmpty(fromWhere)) {
			if (fromWhere.equals(TeacherListFragment.FROM_CHOOSE_BIND_TEACHER)) {
				parameters.teacherClass = 1;
			} else {
				parameters.teacherClass = 0;
			}
		} else {
			// An empty or missing fromWhere falls back to FROM_COLLECT, so later fromWhere.equals
			// calls always have a value.
			fromWhere = TeacherListFragment.FROM_COLLECT;
			parameters.teacherClass = 0;
		}
	}

	/**
	 * Stores fromWhere in the arguments bundle; onCreate reads it back from there.
	 */
	public static AllTeachersFragment newInstance(String fromWhere) {
		AllTeachersFragment f = new AllTeachersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromWhere", fromWhere);
		f.setArguments(bundle);
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_teachers, container,
				false);

		// Every popup drops down below this view.
		anchorView = view.findViewById(R.id.topShadow);
		teacherTypeButton = (TeacherMenuButton) view
				.findViewById(R.id.txt_teacher_type);
		teacherTypeButton.setTitle(getString(R.string.teacher_type));
		labelButton = (TeacherMenuButton) view.findViewById(R.id.txt_label);
		labelButton.setTitle(getString(R.string.label_for_search));
		classificationButton = (TeacherMenuButton) view
				.findViewById(R.id.txt_textbook_classification);
		classificationButton.setTitle(getString(R.string.classification_for_search));
		textbookNameButton = (TeacherMenuButton) view
				.findViewById(R.id.txt_textbook_name);
		textbookNameButton.setTitle(getString(R.string.textbook_name_for_search));
		bindButtons(teacherTypeButton, labelButton, classificationButton,
				textbookNameButton);

		// The type and label lists built here must match the position-to-value mapping in
		// onSelect.
		String[] type;
		if (fromWhere.equals(TeacherListFragment.FROM_CHOOSE_BIND_TEACHER)) {
			type = new String[] { getString(R.string.pilipinas_teacher),
					getString(R.string.europe_teacher) };
		} else {
			type = new String[] { getString(R.string.all),
					getString(R.string.pilipinas_teacher),
					getString(R.string.europe_teacher) };
		}
		if (fromWhere.equals(TeacherListFragment.FROM_CHOOSE_BIND_TEACHER)) {
			options = new String[] { getString(R.string.unlimited),
					"TEFL/TESOL", getString(R.string.teacher_little_chinese),
					getString(R.string.teacher_top50),
					getString(R.string.teacher_star) };
		} else {
			options = new String[] {
					getString(R.string.unlimited),
					"TEFL/TESOL", getString(R.string.teacher_little_chinese),
					getString(R.string.teacher_top50),
					getString(R.string.teacher_star),
					getString(R.string.national_board_certification) };
		}
		String[] classify = { getString(R.string.major),
				getString(R.string.minor),
				getString(R.string.individual)
		};
		// The first type entry starts selected, so picking it again in onSelect is ignored. The
		// label and classification menus start with nothing selected and keep their placeholder
		// titles.
		fillItems(type, teacherTypeItems);
		teacherTypeButton.setTitle(teacherTypeItems.get(0).title);
		teacherTypeItems.get(0).selected = true;
		fillItems(options, labelItems);

		fillItems(classify, classificationItems);

		// From here on, load() runs directly instead of deferring.
		ready = true;

		// Carries out a load() call that arrived before the view existed.
		if (postLoad) {
			loadListFragment();
			loadTextbooks();
			postLoad = false;
		}

		return view;
	}

	/**
	 * Fetches textbook names from the server. The reply is ignored if the fragment is detached,
	 * and an empty or failed reply leaves the textbook menu empty.
	 */
	private void loadTextbooks() {
		ApiClient.getInstance().loadTextbookNames(getContext(),
				new AsyncHttpClientUtil.ResponseHandler() {
					@Override
					public void onSuccess(BaseEntity entity) {
						handleTextbooks((TextbookNameEntity) entity);
					}

					public void handleTextbooks(TextbookNameEntity entity) {
						if (getActivity() == null) {
							return;
						}
						if (entity != null && entity.data != null
								&& entity.data.size() != 0) {
							textbooks = entity.data;
							fillTextbooks(textbooks, textbookItems);
						}
					}

					@Override
					public void onFailed(BaseEntity entity) {
					}
				});
	}

	/**
	 * Appends to dstItems without clearing it; onSelect clears the label list before refilling it.
	 */
	private void fillItems(String[] srcItems, ArrayList<MenuItem2> dstItems) {
		int len = srcItems.length;
		for (int i = 0; i < len; i++) {
			MenuItem2 item = new MenuItem2();
			item.selected = false;
			item.title = srcItems[i];
			dstItems.add(item);
		}
	}

	/**
	 * Puts an "unlimited" entry with a null value first, so position 0 means no textbook filter.
	 * Null entries from the server are skipped.
	 */
	private void fillTextbooks(ArrayList<TextbookNameEntity.TextbookName> textbooks,
			ArrayList<MenuItem2> items) {

		int len = textbooks.size();
		MenuItem2 item = new MenuItem2();
		item.selected = false;
		item.title = getString(R.string.unlimited);
		item.value = null;

		items.add(item);

		for (int i = 0; i < len; i++) {
			MenuItem2 menuItem = new MenuItem2();
			TextbookNameEntity.TextbookName tname = textbooks.get(i);
			if (tname == null) {
				continue;
			}
			menuItem.selected = false;
			menuItem.title = tname.cName;
			menuItem.value = tname.cId;
			items.add(menuItem);
		}
	}

	/**
	 * Each click highlights only the tapped button, then picks a menu from the button's tag parsed
	 * as an int: 0 for type, 1 for label, 2 for classification, 3 for textbook. A tag that doesn't
	 * parse gives -1, which falls to the default branch and does nothing. Tapping the same button
	 * while its popup is showing closes the popup; any other tap opens that button's menu.
	 */
	private void bindButtons(TeacherMenuButton... buttons) {
		final ArrayList<TeacherMenuButton> btns = new ArrayList<TeacherMenuButton>();
		for (TeacherMenuButton b : buttons) {
			b.setHit(false);
			btns.add(b);
		}
		final int len = btns.size();
		for (int i = 0; i < len; i++) {
			final int index = i;
			TeacherMenuButton button = btns.get(i);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (int j = 0; j < len; j++) {
						if (j == index) {
							btns.get(j).setHit(true);
						} else {
							btns.get(j).setHit(false);
						}
					}
					switch (NumberParser.parseIntOrMinusOne(
							btns.get(index).getTag().toString()))
                       {
						case 0:
							if (selectType == ConstantUtil.SelectType.teacherType) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									showMenu(teacherTypeItems);
								}
							} else {
								selectType = ConstantUtil.SelectType.teacherType;
								showMenu(teacherTypeItems);
							}
							break;

						case 1:
							if (selectType == ConstantUtil.SelectType.teacherLabel) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									showMenu(labelItems);
								}
							} else {
								selectType = ConstantUtil.SelectType.teacherLabel;
								showMenu(labelItems);
							}
							break;
						case 2:
							if (selectType == ConstantUtil.SelectType.textBookClassification) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									showMenu(classificationItems);
								}
							} else {
								selectType = ConstantUtil.SelectType.textBookClassification;
								showMenu(classificationItems);
							}
							break;
						case 3:
							if (selectType == ConstantUtil.SelectType.textBookName) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									showTextbookMenu(textbookItems);
								}
							} else {
								selectType = ConstantUtil.SelectType.textBookName;
								showTextbookMenu(textbookItems);
							}
							break;
						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * Dismisses any current popup first, so at most one is open. Tapping the content area closes
	 * the popup, and every dismissal clears all button highlights through resetButtons.
	 */
	private void showPopup(View contentView) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		popupWindow = new PopupWindow(contentView, width, height, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(anchorView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				resetButtons();
			}
		});

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * The adapter gets the current selectType and reports picks back to onSelect.
	 */
	private void showMenu(ArrayList<MenuItem2> items) {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.activity_teacher_menu, null);
		ListView lvMenuList = (ListView) contentView
				.findViewById(R.id.list_menu);

		MenuAdapter adapter = new MenuAdapter(getActivity(), items, selectType);
		lvMenuList.setAdapter(adapter);
		adapter.setOnSelectListener(this);

		showPopup(contentView);
	}

	/**
	 * Works like showMenu but uses a separate layout for the textbook list.
	 */
	private void showTextbookMenu(ArrayList<MenuItem2> items) {
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.all_teacher_textbook_name_menu, null);
		ListView lvMenuList = (ListView) contentView
				.findViewById(R.id.list_menu);

		MenuAdapter adapter = new MenuAdapter(getActivity(), items, selectType);
		lvMenuList.setAdapter(adapter);
		adapter.setOnSelectListener(this);

		showPopup(contentView);
	}

	private void resetButtons() {
		teacherTypeButton.setHit(false);
		labelButton.setHit(false);
		classificationButton.setHit(false);
		textbookNameButton.setHit(false);
	}

	/**
	 * The host's entry point. It runs once and waits for onCreateView if the view is not ready
	 * yet.
	 */
	public void load() {
		if (!loaded) {
			if (ready) {
				loadTextbooks();
				loadListFragment();
			} else {
				postLoad = true;
			}
			loaded = true;
		}
	}

	/**
	 * Every call builds a new list fragment from the same shared parameters object and replaces
	 * the previous fragment.
	 */
	private void loadListFragment() {
		listFragment = TeacherListFragment.newInstance(fromWhere, parameters);
		fragmentManager.beginTransaction()
				.replace(R.id.teacher_main, listFragment).commit();
	}

	/**
	 * Lets the host close an open popup from outside this fragment.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
