/*
 * Shows the two acting roles of a role-play dialogue as avatars with names, and starts
 * BizRolePlayActivity for a chosen role in plain, redo or listen mode. newInstance packs the
 * dialogue data, unit, lesson and step status into the arguments; onCreateView reads them back and
 * registers on the default EventBus, and onViewCreated then binds the views, the roles and the
 * saved learn state, in that order. Each PartEvent switches one part's learned look on or off and
 * stores a 0/1 flag in the "ROLE_PLAY" preferences, keyed by unit, lesson and user id. When the
 * view is rebuilt, a part shows as learned only if its flag is 1 and its recorded audio files
 * exist on disk. Every launch from here passes isLeft false.
 */
package com.tordezo.business.fragment;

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
import com.tordezo.model.PartEvent;
import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.prepare.widget.CircleImageView;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class BizChooseRoleRightFragment extends Fragment implements View.OnClickListener{
    public static final String TAG="BizChooseRoleRightFragment";
    private static final String KEY_ROLE_PLAY_DATA="RolePlayDataUIEntity";
    private static final String KEY_LESSON_BASE="BizLessonBaseEntity";
    private static final String KEY_STEP_STATUS="stepStatus";
    private static final String KEY_UNIT_ID="extra_data_unit_id";
    private static final String KEY_LESSON_ID="extra_Data_leson_id";
    /**
     * Set to 0 when the top role speaks the first dialogue line and 1 otherwise. It stays -1 if
     * bindRoles returns early, and that value is then passed to the activity as firstDoFlag.
     */
    private int topFirstDoFlag=-1;
    private int bottomFirstDoFlag=-1;
    /**
     * The values 0 and 1 match the literal topAndBottomFlag values the code uses for part one with
     * the top role and part two with the bottom role.
     */
    public static final int PART_ONE = 0;
    public static final int PART_TWO = 1;
    public static final int ROLE_TOP = 0;
    public static final int ROLE_BOTTOM = 1;
    public static final String ROLE_PLAY="ROLE_PLAY";
    private CircleImageView topRoleView;
    private CircleImageView bottomRoleView;
    private ImageView partOneRedoView;
    private ImageView partOneListenView;
    private ImageView partTwoRedoView;
    private ImageView partTwoListenView;
    private ImageView topLearnedView;
    private ImageView bottomLearnedView;
    private BizRolePlayDataEntity.Role topRole;
    private BizRolePlayDataEntity.Role bottomRole;
    private TextView partOneRedoText;
    private TextView partOneListenText;
    private TextView partTwoRedoText;
    private TextView partTwoListenText;
    private TextView topNameView;
    private TextView bottomNameView;
    private RolePlayDataUIEntity rolePlayData;
    private ArrayList<BizRolePlayDataEntity.RolePlayDetail> details;
    private int stepStatus;
    /**
     * Positions in details of the lines spoken by the top role, filled by splitRoleIndexes.
     * isPartCached uses them to check the recorded audio for part one; bottomRoleIndexes does the
     * same for part two.
     */
    private ArrayList<Integer> topRoleIndexes=new ArrayList<>();
    private ArrayList<Integer> bottomRoleIndexes=new ArrayList<>();
    /**
     * Assigned only in restoreLearnState, so onEvent depends on the view having been created
     * first.
     */
    private PreferenceHelper preferences;
    private int unitId;
    private int lessonId;
    private String userId;

    public BizChooseRoleRightFragment() {
    }

    /**
     * Every value goes into the arguments bundle so that onCreateView can read it back. The
     * role-play data therefore has to be Serializable.
     */
    public static BizChooseRoleRightFragment newInstance(RolePlayDataUIEntity baseDataEntity,int unitId,int leasonId,int stepStatus) {

        BizChooseRoleRightFragment fragment = new BizChooseRoleRightFragment();
        Bundle bundle = new Bundle(3);
        bundle.putSerializable(KEY_ROLE_PLAY_DATA, baseDataEntity);
        bundle.putInt(KEY_UNIT_ID,unitId);
        bundle.putInt(KEY_LESSON_ID,leasonId);
        bundle.putInt(KEY_STEP_STATUS,stepStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus finds this method by its onEvent name. topAndBottomFlag 0 means part one and 1
     * means part two; any other value changes nothing. A redoFlag of -1 marks the part learned and
     * stores 1, and any other value clears it and stores 0. For example, unit 3, lesson 7, flag 0
     * and redoFlag -1 store 1 under "partOneLearnFlagRight3_7" followed by the user id.
     */
    public void onEvent(PartEvent mPartEvent) {
        if(mPartEvent.topAndBottomFlag==0){
            if(mPartEvent.redoFlag==-1){
                showPartOneLearned();
                preferences.putInt("partOneLearnFlagRight"+getLessonKey()+userId,1);
            }else{
                hidePartOneLearned();
                preferences.putInt("partOneLearnFlagRight"+getLessonKey()+userId,0);
            }
        }
        if(mPartEvent.topAndBottomFlag==1){
            if(mPartEvent.redoFlag==-1){
                showPartTwoLearned();
                preferences.putInt("partTwoLearnFlagRight"+getLessonKey()+userId,1);
            }else{
                hidePartTwoLearned();
                preferences.putInt("partTwoLearnFlagRight"+getLessonKey()+userId,0);
            }
        }
    }

    /**
     * Unit 3 and lesson 7 give "3_7". The preference keys append the user id to this, so each flag
     * belongs to one lesson and one user.
     */
    private String getLessonKey(){
        return unitId+"_"+lessonId;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on the arguments set by newInstance. A fragment built with the empty constructor
        // and no arguments has nothing to read here.
        Bundle arguments = getArguments();
        rolePlayData = (RolePlayDataUIEntity) arguments.getSerializable(KEY_ROLE_PLAY_DATA);
        stepStatus=arguments.getInt(KEY_STEP_STATUS);
        unitId=arguments.getInt(KEY_UNIT_ID);
        lessonId=arguments.getInt(KEY_LESSON_ID);
        // The fragment can create its view more than once while registration lasts until
        // onDestroy. Registering a subscriber that is already registered throws in this EventBus,
        // so the check is needed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Read here because the preference keys used in onEvent and restoreLearnState end with
        // this id.
        userId= UserProfileManger.getInstance(getActivity()).getId();

        return inflater.inflate(com.tordezo.tool.R.layout.choose_role_left, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        TextView title=(TextView) view.findViewById(com.tordezo.tool.R.id.biz_role_play_tag);
        title.setText(R.string.biz_role_play_tag_right);
        topRoleView = (CircleImageView) view.findViewById(com.tordezo.tool.R.id.role_top);
        bottomRoleView = (CircleImageView) view.findViewById(com.tordezo.tool.R.id.role_bottom);
        partOneRedoView = (ImageView) view.findViewById(com.tordezo.tool.R.id.part_one_redo);
        partOneListenView = (ImageView) view.findViewById(com.tordezo.tool.R.id.part_one_listen);
        partTwoRedoView = (ImageView) view.findViewById(com.tordezo.tool.R.id.part_two_redo);
        partTwoListenView = (ImageView) view.findViewById(com.tordezo.tool.R.id.part_two_listen);
        partOneRedoText = (TextView) view.findViewById(com.tordezo.tool.R.id.part_one_redo_text);
        partOneListenText = (TextView) view.findViewById(com.tordezo.tool.R.id.part_one_listen_text);
        partTwoRedoText = (TextView) view.findViewById(com.tordezo.tool.R.id.part_two_redo_text);
        partTwoListenText = (TextView) view.findViewById(com.tordezo.tool.R.id.part_two_listen_text);
        topNameView = (TextView) view.findViewById(com.tordezo.tool.R.id.role_top_name);
        bottomNameView = (TextView) view.findViewById(com.tordezo.tool.R.id.role_bottom_name);
        topLearnedView=(ImageView)view.findViewById(com.tordezo.tool.R.id.role_top_learned);
        bottomLearnedView=(ImageView)view.findViewById(com.tordezo.tool.R.id.role_bottom_learned);


        topRoleView.setOnClickListener(this);
        bottomRoleView.setOnClickListener(this);
        partOneRedoView.setOnClickListener(this);
        partOneListenView.setOnClickListener(this);
        partTwoRedoView.setOnClickListener(this);
        partTwoListenView.setOnClickListener(this);


        // Must run before restoreLearnState, because isPartCached reads the index lists that
        // bindRoles fills. An empty list would count as cached.
        bindRoles();

        restoreLearnState();

    }

    /**
     * Requires at least two acting roles and at least one dialogue line, because get(0) and get(1)
     * throw otherwise. The names are matched against the speaker of the first line. If the top
     * role speaks first, topFirstDoFlag becomes 0 and bottomFirstDoFlag 1; if neither role speaks
     * first, both become 1.
     */
    private void bindRoles() {
        if(rolePlayData==null||rolePlayData.rolePlayData==null){
            return;
        }
        details=rolePlayData.rolePlayData.list;
        topRole=rolePlayData.rolePlayData.acting_roles.get(0);
        bottomRole=rolePlayData.rolePlayData.acting_roles.get(1);
        BizRolePlayDataEntity.RolePlayDetail dialog=details.get(0);
        // Returning here leaves both first-do flags at -1, leaves the index lists empty and shows
        // no avatars or names.
        if(topRoleView==null||bottomRoleView==null||dialog==null){
            return;
        }
        if(dialog.name.equals(topRole.name)){
            topFirstDoFlag=0;
        }else {
            topFirstDoFlag=1;
        }
        if(dialog.name.equals(bottomRole.name)){
            bottomFirstDoFlag=0;
        }else{
            bottomFirstDoFlag=1;
        }

        splitRoleIndexes();
        ImageLoader.getInstance().displayImage(topRole.avatar, topRoleView, ImageLoaderUtil.defaultOptions());
        ImageLoader.getInstance().displayImage(bottomRole.avatar, bottomRoleView, ImageLoaderUtil.defaultOptions());
        topNameView.setText(topRole.name);
        bottomNameView.setText(bottomRole.name);
    }

    private void splitRoleIndexes() {
        int size=details.size();
        for (int i=0;i<size;i++) {
            if(details.get(i).name.equals(topRole.name)){
                topRoleIndexes.add(i);
            }else if(details.get(i).name.equals(bottomRole.name)){
                bottomRoleIndexes.add(i);
            }
        }
    }

    /**
     * A flag that was never stored reads as 0. Part one is checked against cache position 0 with
     * the top indexes, and part two against position 1 with the bottom indexes.
     */
    private void restoreLearnState() {
        preferences=new PreferenceHelper(getActivity(),"ROLE_PLAY");
        int part1flag=preferences.getInt("partOneLearnFlagRight"+getLessonKey()+userId,0);
        int part2flag=preferences.getInt("partTwoLearnFlagRight"+getLessonKey()+userId,0);
        if(part1flag==1&&isPartCached(0,topRoleIndexes)){
            showPartOneLearned();
        }
        if(part2flag==1&&isPartCached(1,bottomRoleIndexes)){
            showPartTwoLearned();
        }
    }
    /**
     * A part counts as cached only if every line index in indexes has a file at
     * role_play/<unit>_<lesson>_right_<position>/part_<index>. For example, unit 3, lesson 7,
     * position 0 and index 2 give role_play/3_7_right_0/part_2. An empty index list counts as
     * cached.
     */
    private boolean isPartCached(int position,ArrayList<Integer> indexes){
        String str=unitId+"_"+lessonId+"_right_"+position;
        File audioCache = CacheManager.getBizDownloadFile("role_play/"+str);
        boolean isExit=true;
        for(int i=0;i<indexes.size();i++){
            String filePath = new File(audioCache, "part_"+String.valueOf(indexes.get(i))).getAbsolutePath();
            // Returns at the first line whose file is missing, so one missing recording is enough
            // to hide the learned state.
            if(!new File(filePath).exists()) return false;
        }
        return isExit;
    }
     /**
      * Each branch starts BizRolePlayActivity with the lesson id, unit id, role-play data, isLeft
      * false and the step status. Views on the top side send topFirstDoFlag, topAndBottomFlag 0
      * and the top role's name; views on the bottom side send the bottom values. Redo buttons also
      * send doRedo 1 and listen buttons doListen 1, while an avatar tap sends neither.
      */
     @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case com.tordezo.tool.R.id.part_one_redo://右边part_one三种模式
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",topFirstDoFlag);
                intent.putExtra("doRedo",1);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",0);
                intent.putExtra("rolePlayName",topRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
            case com.tordezo.tool.R.id.part_one_listen:
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",topFirstDoFlag);
                intent.putExtra("doListen",1);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",0);
                intent.putExtra("rolePlayName",topRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
            case com.tordezo.tool.R.id.part_two_redo:
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",bottomFirstDoFlag);
                intent.putExtra("doRedo",1);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",1);
                intent.putExtra("rolePlayName",bottomRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
            case com.tordezo.tool.R.id.part_two_listen:
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",bottomFirstDoFlag);
                intent.putExtra("doListen",1);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",1);
                intent.putExtra("rolePlayName",bottomRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
            case com.tordezo.tool.R.id.role_top:
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",topFirstDoFlag);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",0);
                intent.putExtra("rolePlayName",topRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
            case com.tordezo.tool.R.id.role_bottom:
                intent=new Intent(getActivity(),BizRolePlayActivity.class);
                intent.putExtra("extra_data_lesson_id",lessonId);
                intent.putExtra("extra_data_unit_id",unitId);
                intent.putExtra("chooseRole",rolePlayData);
                intent.putExtra("firstDoFlag",bottomFirstDoFlag);
                intent.putExtra("isLeft",false);
				intent.putExtra("topAndBottomFlag",1);
                intent.putExtra("rolePlayName",bottomRole.name);
                intent.putExtra("step_status",stepStatus);
                startActivity(intent);
                break;
        }
    }

    /**
     * Turns off the avatar tap, so a learned part can be restarted only through the redo and
     * listen buttons, which become visible here.
     */
    private void showPartOneLearned() {
        topRoleView.setEnabled(false);
        topLearnedView.setVisibility(View.VISIBLE);

        partOneRedoView.setVisibility(View.VISIBLE);
        partOneListenView.setVisibility(View.VISIBLE);

        partOneRedoText.setVisibility(View.VISIBLE);
        partOneListenText.setVisibility(View.VISIBLE);
    }

    private void showPartTwoLearned() {
        bottomRoleView.setEnabled(false);
        bottomLearnedView.setVisibility(View.VISIBLE);

        partTwoRedoView.setVisibility(View.VISIBLE);
        partTwoListenView.setVisibility(View.VISIBLE);

        partTwoRedoText.setVisibility(View.VISIBLE);
        partTwoListenText.setVisibility(View.VISIBLE);
    }
    /**
     * Uses INVISIBLE rather than GONE so the hidden buttons keep their space and the layout does
     * not shift. The avatar becomes tappable again.
     */
    private void hidePartOneLearned() {
        topRoleView.setEnabled(true);
        topLearnedView.setVisibility(View.INVISIBLE);

        partOneRedoView.setVisibility(View.INVISIBLE);
        partOneListenView.setVisibility(View.INVISIBLE);

        partOneRedoText.setVisibility(View.INVISIBLE);
        partOneListenText.setVisibility(View.INVISIBLE);
    }

    private void hidePartTwoLearned() {
        bottomRoleView.setEnabled(true);
        bottomLearnedView.setVisibility(View.INVISIBLE);

        partTwoRedoView.setVisibility(View.INVISIBLE);
        partTwoListenView.setVisibility(View.INVISIBLE);

        partTwoRedoText.setVisibility(View.INVISIBLE);
        partTwoListenText.setVisibility(View.INVISIBLE);

    }
    /**
     * Matches the registration in onCreateView. Events keep arriving until the fragment itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
