/*
 * Shows one role-play dialog of a lesson as two acting roles, top and bottom, and launches
 * BizRolePlayActivity to play, redo or listen to a role's part. onCreateView reads the arguments
 * set by newInstance, registers with EventBus and reads the user id. onViewCreated then binds the
 * views, matches the dialog's lines to the two roles and restores each part's learned state. That
 * state lives in the "ROLE_PLAY" preferences under keys built from part, dialog index, unit,
 * lesson and user id, and a matching PartEvent rewrites it. A learned part disables its avatar and
 * reveals its redo and listen buttons.
 */
package com.tordezo.business.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.activity.BizRolePlayActivity;
import com.tordezo.business.entity.RolePlayDataUIEntity;
import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.model.PartEvent;
import com.tordezo.prepare.widget.CircleImageView;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class BizChooseRoleFragment extends Fragment implements View.OnClickListener {
    public static final String TAG_LEFT_FRAGMENT = "BizChooseRoleLeftFragment";
    public static final String PREF_NAME = "ROLE_PLAY";
    /**
     * PART_ONE and PART_TWO have the same values as TOP_ROLE and BOTTOM_ROLE, so part one is the
     * top role's part and part two the bottom role's, matching how onClick pairs them.
     */
    public static final int PART_ONE = 0;
    public static final int PART_TWO = 1;
    public static final int TOP_ROLE = 0;
    public static final int BOTTOM_ROLE = 1;
    /**
     * These keys are public for this dialog's position and the total dialog count; the keys below
     * stay private to newInstance and onCreateView.
     */
    public static final String EXTRA_DIALOG_INDEX = "extra_dialog_index";
    public static final String EXTRA_DIALOG_COUNT = "extra_dialog_count";
    private static final String EXTRA_ROLE_PLAY_DATA = "RolePlayDataUIEntity";
    private static final String EXTRA_LESSON_BASE = "BizLessonBaseEntity";
    private static final String EXTRA_STEP_STATUS = "stepStatus";
    private static final String EXTRA_UNIT_ID = "extra_data_unit_id";
    private static final String EXTRA_LESSON_ID = "extra_Data_leson_id";
    private RolePlayDataUIEntity rolePlayData;
    /**
     * TOP_ROLE when the top role speaks the dialog's first line, otherwise BOTTOM_ROLE; -1 until
     * loadRoleData sets it. For example, if the first line belongs to the bottom role, this
     * becomes 1 and bottomFirstDoFlag becomes 0.
     */
    private int topFirstDoFlag = -1;
    private int bottomFirstDoFlag = -1;
    private int stepStatus;
    private int unitId;
    private int lessonId;
    private TextView topRoleName;
    private TextView bottomRoleName;
    private CircleImageView topRoleImage;
    private CircleImageView bottomRoleImage;
    private ImageView topLearnedIcon;
    private ImageView bottomLearnedIcon;
    private ImageView partOneRedoButton;
    private ImageView partOneListenButton;
    private ImageView partTwoRedoButton;
    private ImageView partTwoListenButton;
    private TextView partOneRedoText;
    private TextView partOneListenText;
    private TextView partTwoRedoText;
    private TextView partTwoListenText;
    private BizRolePlayDataEntity.Role topRole;
    private BizRolePlayDataEntity.Role bottomRole;
    private ArrayList<BizRolePlayDataEntity.RolePlayDetail> details;
    /**
     * Positions in details spoken by the top role; part one counts as fully cached only if a file
     * exists for each of them. Lines spoken by neither role land in neither list.
     */
    private ArrayList<Integer> topIndexes = new ArrayList<>();
    private ArrayList<Integer> bottomIndexes = new ArrayList<>();
    private PreferenceHelper prefs;
    private int dialogIndex;
    private int dialogCount;
    private String userId;

    public static BizChooseRoleFragment newInstance(RolePlayDataUIEntity rolePlayData, int unitId, int lessonId, int stepStatus, int dialogIndex, int dialogCount) {
        BizChooseRoleFragment fragment = new BizChooseRoleFragment();
        // The 3 is only an initial capacity; the Bundle grows to hold all six entries.
        Bundle bundle = new Bundle(3);
        bundle.putSerializable(EXTRA_ROLE_PLAY_DATA, rolePlayData);
        bundle.putInt(EXTRA_UNIT_ID, unitId);
        bundle.putInt(EXTRA_LESSON_ID, lessonId);
        bundle.putInt(EXTRA_STEP_STATUS, stepStatus);
        bundle.putInt(EXTRA_DIALOG_INDEX, dialogIndex);
        bundle.putInt(EXTRA_DIALOG_COUNT, dialogCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus delivers each PartEvent to every registered instance, so the dialogIndex check
     * keeps other dialogs' fragments out. A redoFlag equal to Activity.RESULT_OK marks the part
     * learned and stores 1; any other value hides the part and stores 0. This uses prefs and the
     * part views, so bindViews must already have run. With this plain onEvent name, EventBus calls
     * it on the posting thread, which must therefore be the main thread.
     */
    public void onEvent(PartEvent event) {
        if (event.dialogIndex == dialogIndex) {
            if (event.topAndBottomFlag == PART_ONE) {
                if (event.redoFlag == Activity.RESULT_OK) {
                    showPartOne();
                    // Key example: part one, dialog 0, unit 3, lesson 7 gives
                    // "partOneLearnFlag03_7" followed by the user id, the same key
                    // restoreLearnFlags reads first.
                    prefs.putInt("partOneLearnFlag" + event.dialogIndex + buildKeySuffix() + userId, 1);
                } else {
                    hidePartOne();
                    prefs.putInt("partOneLearnFlag" + event.dialogIndex + buildKeySuffix() + userId, 0);
                }
            }
            if (event.topAndBottomFlag == PART_TWO) {
                if (event.redoFlag == Activity.RESULT_OK) {
                    showPartTwo();
                    prefs.putInt("partTwoLearnFlag" + event.dialogIndex + buildKeySuffix() + userId, 1);
                } else {
                    hidePartTwo();
                    prefs.putInt("partTwoLearnFlag" + event.dialogIndex + buildKeySuffix() + userId, 0);
                }
            }
        }

    }

    /**
     * Joins unit and lesson with an underscore, so 3 and 7 give "3_7"; every learn-flag key uses
     * it.
     */
    private String buildKeySuffix() {
        return unitId + "_" + lessonId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments from newInstance; a fragment built another way gets a null bundle
        // here.
        Bundle bundle = getArguments();
        rolePlayData = (RolePlayDataUIEntity) bundle.getSerializable(EXTRA_ROLE_PLAY_DATA);
        stepStatus = bundle.getInt(EXTRA_STEP_STATUS);
        unitId = bundle.getInt(EXTRA_UNIT_ID);
        lessonId = bundle.getInt(EXTRA_LESSON_ID);
        dialogIndex = bundle.getInt(EXTRA_DIALOG_INDEX);
        dialogCount = bundle.getInt(EXTRA_DIALOG_COUNT);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // userId must be set before restoreLearnFlags and onEvent build their keys with it.
        userId = UserProfileManger.getInstance(getActivity()).getId();
        View view = inflater.inflate(R.layout.choose_role_left, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        TextView roleTag = (TextView) view.findViewById(R.id.biz_role_play_tag);
        // Shows a 1-based position: index 0 of 3 dialogs passes 1 and 3 to the format string.
        roleTag.setText(getString(R.string.biz_role_play_tag, dialogIndex + 1, dialogCount));

        topRoleImage = (CircleImageView) view.findViewById(R.id.role_top);
        bottomRoleImage = (CircleImageView) view.findViewById(R.id.role_bottom);
        partOneRedoButton = (ImageView) view.findViewById(R.id.part_one_redo);
        partOneListenButton = (ImageView) view.findViewById(R.id.part_one_listen);
        partTwoRedoButton = (ImageView) view.findViewById(R.id.part_two_redo);
        partTwoListenButton = (ImageView) view.findViewById(R.id.part_two_listen);
        partOneRedoText = (TextView) view.findViewById(R.id.part_one_redo_text);
        partOneListenText = (TextView) view.findViewById(R.id.part_one_listen_text);
        partTwoRedoText = (TextView) view.findViewById(R.id.part_two_redo_text);
        partTwoListenText = (TextView) view.findViewById(R.id.part_two_listen_text);
        topRoleName = (TextView) view.findViewById(R.id.role_top_name);
        bottomRoleName = (TextView) view.findViewById(R.id.role_bottom_name);
        topLearnedIcon = (ImageView) view.findViewById(R.id.role_top_learned);
        bottomLearnedIcon = (ImageView) view.findViewById(R.id.role_bottom_learned);

        // Every clickable view routes to onClick, which switches on the view id.
        topRoleImage.setOnClickListener(this);
        bottomRoleImage.setOnClickListener(this);
        partOneRedoButton.setOnClickListener(this);
        partOneListenButton.setOnClickListener(this);
        partTwoRedoButton.setOnClickListener(this);
        partTwoListenButton.setOnClickListener(this);
        // Order matters: loadRoleData fills topIndexes and bottomIndexes, which restoreLearnFlags
        // checks against the cache, and restoreLearnFlags creates the prefs that onEvent later
        // uses.
        loadRoleData();
        restoreLearnFlags();
    }

    private void loadRoleData() {
        // Assumes at least two acting roles and one line, because get throws on a shorter list.
        // The first acting role is shown on top and the second at the bottom.
        details = rolePlayData.rolePlayData.list;
        topRole = rolePlayData.rolePlayData.acting_roles.get(0);
        bottomRole = rolePlayData.rolePlayData.acting_roles.get(1);
        BizRolePlayDataEntity.RolePlayDetail detail = details.get(0);
        // If either role or the first line is null, the flags stay -1, the index lists stay empty
        // and no names or avatars are shown.
        if (topRole != null && bottomRole != null && detail != null) {
            // Compares speaker names by value, so detail.name must be non-null.
            if (detail.name.equals(topRole.name)) {
                topFirstDoFlag = TOP_ROLE;
            } else {
                topFirstDoFlag = BOTTOM_ROLE;
            }
            if (detail.name.equals(bottomRole.name)) {
                bottomFirstDoFlag = TOP_ROLE;
            } else {
                bottomFirstDoFlag = BOTTOM_ROLE;
            }
            collectMatchingIndexes();
            // Universal Image Loader fetches each avatar asynchronously into its view, using the
            // shared default options.
            ImageLoader.getInstance().displayImage(topRole.avatar, topRoleImage, ImageLoaderUtil.defaultOptions());
            ImageLoader.getInstance().displayImage(bottomRole.avatar, bottomRoleImage, ImageLoaderUtil.defaultOptions());
            topRoleName.setText(topRole.name);
            bottomRoleName.setText(bottomRole.name);
        }
    }

    /**
     * Appends to the index lists without clearing them. Example: speakers A, B, A, C with top A
     * and bottom B give topIndexes [0, 2] and bottomIndexes [1]; C is skipped.
     */
    private void collectMatchingIndexes() {
        for (int i = 0, size = details.size(); i < size; i++) {
            if (details.get(i).name.equals(topRole.name)) {
                topIndexes.add(i);
            } else if (details.get(i).name.equals(bottomRole.name)) {
                bottomIndexes.add(i);
            }
        }
    }

    private void restoreLearnFlags() {
        prefs = new PreferenceHelper(getActivity(), PREF_NAME);
        String tag;
        // Dialog 0 maps to "Left" and any other index to "Right", giving a second key that is
        // tried when the numbered key does not hold 1.
        tag = dialogIndex == 0 ? "Left" : "Right";
        int partOneLearnFlag = prefs.getInt("partOneLearnFlag" + dialogIndex + buildKeySuffix() + userId, 0);
        // Example: dialog 0, unit 3, lesson 7 reads "partOneLearnFlag03_7" plus the user id, then
        // falls back to "partOneLearnFlagLeft3_7" plus the user id; only a stored 1 counts.
        partOneLearnFlag = partOneLearnFlag == 1 ? 1 : prefs.getInt("partOneLearnFlag" + tag + buildKeySuffix() + userId, 0);

        // A learned part is shown only if all its part files are cached; otherwise its views keep
        // their inflated state.
        if (partOneLearnFlag == 1 && hasAllPartFiles(PART_ONE, topIndexes)) {
            showPartOne();
        }
        int partTwoLearnFlag = prefs.getInt("partTwoLearnFlag" + dialogIndex + buildKeySuffix() + userId, 0);
        partTwoLearnFlag = partTwoLearnFlag == 1 ? 1 : prefs.getInt("partTwoLearnFlag" + tag + buildKeySuffix() + userId, 0);
        // Part two is checked against the bottom role's line positions.
        if (partTwoLearnFlag == 1 && hasAllPartFiles(PART_TWO, bottomIndexes)) {
            showPartTwo();
        }
    }

    // true when every listed part file of this dialog part exists in the cache
    private boolean hasAllPartFiles(int part, ArrayList<Integer> indexes) {
        // Example: unit 3, lesson 7, dialog 0, part 1 looks in "role_play/3_7_0_1" for files named
        // part_<index>, such as part_1. It returns false at the first missing file; an empty index
        // list skips the loop and yields true.
        boolean flag = false;
        String dialog = "_" + dialogIndex + "_";
        String mainDirName = unitId + "_" + lessonId + dialog + part;
        File mainDir = CacheManager.getBizDownloadFile("role_play/" + mainDirName);
        for (int i = 0; i < indexes.size(); i++) {
            String filePath = new File(mainDir, "part_" + indexes.get(i)).getAbsolutePath();
            File file = new File(filePath);
            if (!file.exists()) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Every case starts BizRolePlayActivity with the lesson, unit, dialog index, role-play data,
     * the chosen role's first-do flag, isLeft true, its topAndBottomFlag and its role name. Avatar
     * taps add nothing more, redo buttons add doRedo 1 and listen buttons add doListen 1. Extra
     * keys are matched as literal strings, case included.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Top avatar; it is disabled once part one is learned, which leaves redo and listen as
            // the only way back in.
            case R.id.role_top:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("firstDoFlag", topFirstDoFlag);
                intent.putExtra("isLeft", true);
                intent.putExtra("topAndBottomFlag", TOP_ROLE);
                intent.putExtra("rolePlayName", topRole.name);
                startActivity(intent);
                break;
            case R.id.role_bottom:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("firstDoFlag", bottomFirstDoFlag);
                intent.putExtra("isLeft", true);
                intent.putExtra("topAndBottomFlag", BOTTOM_ROLE);
                intent.putExtra("rolePlayName", bottomRole.name);
                startActivity(intent);
                break;
            case R.id.part_one_redo:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("firstDoFlag", topFirstDoFlag);
                intent.putExtra("isLeft", true);
                intent.putExtra("doRedo", 1);
                intent.putExtra("topAndBottomFlag", TOP_ROLE);
                intent.putExtra("rolePlayName", topRole.name);
                startActivity(intent);
                break;
            case R.id.part_two_redo:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("firstDoFlag", bottomFirstDoFlag);
                intent.putExtra("doRedo", 1);
                intent.putExtra("isLeft", true);
                intent.putExtra("topAndBottomFlag", BOTTOM_ROLE);
                intent.putExtra("rolePlayName", bottomRole.name);
                startActivity(intent);
                break;
            case R.id.part_one_listen:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("firstDoFlag", topFirstDoFlag);
                intent.putExtra("isLeft", true);
                intent.putExtra("doListen", 1);
                intent.putExtra("topAndBottomFlag", TOP_ROLE);
                intent.putExtra("rolePlayName", topRole.name);
                startActivity(intent);
                break;
            case R.id.part_two_listen:
                intent = new Intent(getActivity(), BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id", lessonId);
                intent.putExtra("Extra_data_dialog_index", dialogIndex);
                intent.putExtra("extra_data_unit_id", unitId);
                intent.putExtra("chooseRole", rolePlayData);
                intent.putExtra("firstDoFlag", bottomFirstDoFlag);
                intent.putExtra("doListen", 1);
                intent.putExtra("isLeft", true);
                intent.putExtra("topAndBottomFlag", BOTTOM_ROLE);
                intent.putExtra("rolePlayName", bottomRole.name);
                startActivity(intent);
                break;
        }
    }

    /**
     * Disabling the avatar blocks a fresh start of a learned part; the learned icon and both
     * buttons with their labels appear.
     */
    private void showPartOne() {
        topRoleImage.setEnabled(false);
        topLearnedIcon.setVisibility(View.VISIBLE);
        partOneRedoButton.setVisibility(View.VISIBLE);
        partOneListenButton.setVisibility(View.VISIBLE);
        partOneRedoText.setVisibility(View.VISIBLE);
        partOneListenText.setVisibility(View.VISIBLE);
    }

    private void showPartTwo() {
        bottomRoleImage.setEnabled(false);
        bottomLearnedIcon.setVisibility(View.VISIBLE);
        partTwoRedoButton.setVisibility(View.VISIBLE);
        partTwoListenButton.setVisibility(View.VISIBLE);
        partTwoRedoText.setVisibility(View.VISIBLE);
        partTwoListenText.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, so the screen does not reflow; the avatar
     * becomes clickable again.
     */
    private void hidePartOne() {
        topRoleImage.setEnabled(true);
        topLearnedIcon.setVisibility(View.INVISIBLE);
        partOneRedoButton.setVisibility(View.INVISIBLE);
        partOneListenButton.setVisibility(View.INVISIBLE);
        partOneRedoText.setVisibility(View.INVISIBLE);
        partOneListenText.setVisibility(View.INVISIBLE);
    }

    private void hidePartTwo() {
        bottomRoleImage.setEnabled(true);
        bottomLearnedIcon.setVisibility(View.INVISIBLE);
        partTwoRedoButton.setVisibility(View.INVISIBLE);
        partTwoListenButton.setVisibility(View.INVISIBLE);
        partTwoRedoText.setVisibility(View.INVISIBLE);
        partTwoListenText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView so the bus stops holding this fragment.
        EventBus.getDefault().unregister(this);
    }
}
