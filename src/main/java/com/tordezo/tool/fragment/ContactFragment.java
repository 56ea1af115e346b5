/*
 * Shows one scrolling list that merges an activity-zone section, fetched from ApiClient as page 1,
 * with the user's recent NIM chat sessions; both feed a single MultiTypeRecyclerAdapter as
 * separate item types. Pull-to-refresh reloads only the activity section, while the sessions are
 * re-queried on resume, whenever the NIM recent-contact observer fires, and after a long-press
 * delete. Registrations come in lifecycle pairs: EventBus from onViewCreated to onDestroyView,
 * revoke notices from onViewCreated to onDestroy, and the recent-contact and tutor-status
 * listeners from onResume to onPause. Tutors get a pop-up menu and long-press deletion, and other
 * users see and track the tutor's presence status.
 */
package com.tordezo.tool.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TutorStatusEntity;
import com.tordezo.model.Toggle;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.MessageCenterActivity;
import com.tordezo.tool.activity.StudentsAddressBookActivity;
import com.tordezo.tool.activity.TutorStatusSettingActivity;
import com.tordezo.tool.adapter.ActivitiesZoneAdapter2;
import com.tordezo.tool.adapter.ContactAdapter;
import com.tordezo.tool.entity.ContactInfo;
import com.tordezo.tool.im.SessionCustomizationFactory;
import com.tordezo.tool.userdeta.APIs.MessageCenter;
import com.tordezo.tool.widgets.ListDividerDecoration;
import com.tordezo.util.LogUtil;
import com.tordezo.util.recycler.MultiTypeRecyclerAdapter;
import com.tordezo.util.recycler.PullRefreshHelper;
import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.entities.TutorStatusChangedEntity;
import com.netease.nim.uikit.session.helper.MessageHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ContactAdapter.OnItemClickListener, ContactAdapter.OnItemLongClickListener {
    private static final String logTag = "ContactFragment";

    private RecyclerView recyclerView;
    private MultiTypeRecyclerAdapter mergeAdapter;
    private ContactAdapter contactAdapter;
    private ActivitiesZoneAdapter2 eventAdapter;
    private ImageView menuIcon;
    private LinearLayout popMenu;
    private Button addressBookButton;
    private Button setStatusButton;

    /**
     * Pushes each tutor presence change into the contact rows. It is registered only for non-tutor
     * users in observeRecentContacts and removed in unobserveRecentContacts.
     */
    private NimKit.OnTutorStatusChangedListener tutorStatusListener = new NimKit.OnTutorStatusChangedListener() {
        @Override
        public void onTutorStatusChanged(TutorStatusChangedEntity event) {
            contactAdapter.setPresenceState(event.newStatus);
        }
    };

    // 撤回消息被修改的通知
    Observer<IMMessage> revokeObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // A null message is ignored; any other revoked message is handed to MessageHelper's
            // revoke handling.
            if (message != null) {
                MessageHelper.getInstance().onRevokeMessage(message);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        return view;
    }

    /**
     * Holds the wanted top-bar background even before the view exists; onViewCreated applies it
     * once topBar has been found.
     */
    private Drawable toolbarBackground;

    /**
     * Only stores the drawable and does not touch the view, so this is the call that works before
     * onViewCreated.
     */
    public void setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }

    /**
     * Does nothing while topBar or the drawable is null, so a call made before onViewCreated is
     * lost unless setToolbarBackground was used instead.
     */
    public void applyToolbarBackground(Drawable drawable) {
        if (topBar != null && drawable != null) {
            toolbarBackground = drawable;
            // View.setBackground exists only from API 16 (Jelly Bean), so older devices fall back
            // to the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LogUtil.debug(logTag, "setToolbarBg");
                topBar.setBackground(toolbarBackground);
            } else {
                topBar.setBackgroundDrawable(toolbarBackground);
            }
        }
    }

    private RelativeLayout topBar;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        topBar = (RelativeLayout) rootView.findViewById(R.id.contact_rl_topbar);
        if (toolbarBackground != null) {
            applyToolbarBackground(toolbarBackground);
        }

        EventBus.getDefault().register(this);

        // messageCenter must be set before ContactAdapter is built below, because the adapter
        // receives it in its constructor.
        messageCenter = MessageCenter.getInstance(getContext());

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(
                new ListDividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable
                        .divider_contact)));

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        mergeAdapter = new MultiTypeRecyclerAdapter(context, inflater);
        recyclerView.setAdapter(mergeAdapter);

        // activity zone
        eventAdapter = new ActivitiesZoneAdapter2(context, inflater, mergeAdapter);
        // The activity-zone section and the contact section share the single merged adapter under
        // the type keys 1 and 2.
        mergeAdapter.addType(1, eventAdapter);

        // contacts
        contactAdapter = new ContactAdapter(messageCenter, context, inflater, mergeAdapter);
        contactAdapter.setOnItemClickListener(this);
        contactAdapter.setOnItemLongClickListener(this);
        mergeAdapter.addType(2, contactAdapter);

        // refreshController must exist before loadEventData runs, because that request's onFinish
        // calls stopRefreshing on it. startRefreshing shows the spinner until the first load ends.
        refreshController = new PullRefreshHelper((SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefresh), recyclerView, this);
        refreshController.startRefreshing();

        loadEventData();

        // Menu views are only looked up for tutors. For other users menuIcon, popMenu and both
        // buttons stay null, so the menu methods must not be reached for them.
        if (NimKit.getInstance().isTutor) {
            initMenu();
        }

        observeRevokeMessages(true);
    }

    /**
     * Passing true registers and false unregisters the same revokeObserver instance, so both calls
     * must go through this field.
     */
    private void observeRevokeMessages(boolean observe) {
        NIMClient.getService(MsgServiceObserve.class)
                .observeRevokeMessage(revokeObserver, observe);
    }

    private void initMenu() {
        menuIcon = (ImageView) findView(R.id.contant_iv_menu);
        menuIcon.setVisibility(View.VISIBLE);

        popMenu = (LinearLayout) findView(R.id.contact_ll_popmenu);
        addressBookButton = (Button) popMenu.findViewById(R.id.contact_popmenu_btn_addressbook);
        setStatusButton = (Button) popMenu.findViewById(R.id.contact_popmenu_btn_setstatus);

        bindMenuClicks();
    }

    /**
     * One listener serves all four views and picks the action by comparing the clicked view's
     * identity. A tap on the pop-menu area itself, outside the buttons, closes the menu.
     */
    private void bindMenuClicks() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == menuIcon) {
                    toggleMenu();
                } else if (v == addressBookButton) {
                    openAddressBook();
                } else if (v == setStatusButton) {
                    openTutorStatusSetting();
                } else if (v == popMenu) {
                    hideMenu();
                }
            }
        };

        menuIcon.setOnClickListener(onClickListener);
        addressBookButton.setOnClickListener(onClickListener);
        setStatusButton.setOnClickListener(onClickListener);
        popMenu.setOnClickListener(onClickListener);
    }

    /**
     * The menu is hidden right after the screen is launched, so it is already closed when the user
     * comes back.
     */
    private void openTutorStatusSetting() {
        Intent intent = new Intent(getContext(), TutorStatusSettingActivity.class);
        startActivity(intent);
        hideMenu();
    }

    private void openAddressBook() {
        Intent intent = new Intent(getContext(), StudentsAddressBookActivity.class);
        startActivity(intent);
        hideMenu();
    }

    /**
     * Only GONE counts as closed; both VISIBLE and INVISIBLE lead to hideMenu.
     */
    private void toggleMenu() {
        if (popMenu.getVisibility() == View.GONE) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    private void hideMenu() {
        popMenu.setVisibility(View.GONE);
    }

    private void showMenu() {
        popMenu.setVisibility(View.VISIBLE);
    }

    /**
     * On success the section's items are replaced. On failure the previous items stay. In both
     * cases onFinish stops the pull-to-refresh spinner.
     */
    private void loadEventData() {
        LogUtil.debug(logTag, "loadEventData");
        ApiClient.getInstance().loadActivities(getContext(), 1, new AsyncHttpClientUtil
                .ResponseHandler<ActivitiesZoneContentEntity>() {
            @Override
            public void onSuccess(ActivitiesZoneContentEntity entity) {
                LogUtil.debug(logTag, "loadEventData onSuccess");
                eventAdapter.setItems(entity.data);
                eventAdapter.refresh();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.debug(logTag, "loadEventData onFailed");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshController.stopRefreshing();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public static final String sampleResponseJson =
            "{\"data\":[{\"create_time\":1490192375,\"description\":\"英语学习\",\"id\":1,\"image\":\"http://jcodecraeer.com/uploads/20160713/1468403990295671.jpeg\",\"title\":\"学习圈\",\"type\":1,\"url\":\"http://jcodecraeer.com/a/anzhuokaifa/androidkaifa/2016/0713/4498.html\"},{\"create_time\":1490192375,\"description\":\"通知\",\"id\":2,\"image\":\"http://jcodecraeer.com/uploads/20160713/1468403990295671.jpeg\",\"title\":\"官方公告\",\"type\":2,\"url\":\"http://jcodecraeer" +
                    ".com/a/anzhuokaifa/androidkaifa/2016/0713/4498.html\"},{\"create_time\":1490192375,\"description\":\"你的课程已经预约\",\"id\":3,\"image\":\"http://jcodecraeer" +
                    ".com/uploads/20160713/1468403990295671.jpeg\",\"title\":\"课程助手\",\"type\":3,\"url\":\"http://jcodecraeer" +
                    ".com/a/anzhuokaifa/androidkaifa/2016/0713/4498.html\"},{\"create_time\":1490192375,\"description\":\"人们把React" +
                    " Native看作是一次编写随处运行的一个解决方案，理论上可以加快那些需要同时为iOS和Android平台编写的app的开发速度，同时让web开发者也能轻松编写本地应用，但是 React Native是你下个项目的最佳选择吗？\",\"id\":4,\"image\":\"http://jcodecraeer" +
                    ".com/uploads/20160713/1468403990295671.jpeg\",\"title\":\"React Native是原生开发的末日吗？\",\"type\":0,\"url\":\"http://jcodecraeer" +
                    ".com/a/anzhuokaifa/androidkaifa/2016/0713/4498.html\"}],\"errorCode\":200,\"errorMsg\":\"成功\"}";

    /*=============================== IM =============================*/

    public void onEvent(Toggle toggle) {
        // EventBus calls this for every posted Toggle, including the one this fragment posts
        // itself in onResume, and it redraws the contact rows.
        contactAdapter.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sessions are re-read on every resume because the observers below are off while the
        // fragment is paused, so changes made in the meantime would otherwise be missed.
        refreshContacts();
        observeRecentContacts();

        // 设置当前会话
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);

        // Non-tutors fetch the tutor's presence once per resume; later changes arrive through
        // tutorStatusListener. The chatting account set just above to "all" stays in place until
        // onPause resets it to MSG_CHATTING_ACCOUNT_NONE.
        if (!NimKit.getInstance().isTutor) {
            //获取老师的状态
            ApiClient.getInstance().loadTutorStatus(getActivity(), new AsyncHttpClientUtil.ResponseHandler<TutorStatusEntity>() {
                @Override
                public void onSuccess(TutorStatusEntity entity) {
                    contactAdapter.setPresenceState(entity.data.im_status);
                }
            });
        }

        // When the message-center check completes, the rows are redrawn and a Toggle with enabled
        // set to true is posted on EventBus. This fragment's own onEvent(Toggle) then refreshes
        // the adapter a second time. The changed flag is not consulted.
        messageCenter.checkUpdate(new MessageCenter.CheckedListener() {
            @Override
            public void onChecked(boolean changed) {
                contactAdapter.refresh();
                Toggle toggle = new Toggle();
                toggle.enabled = true;
                EventBus.getDefault().post(toggle);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with observeRecentContacts in onResume, so no session-list or presence updates
        // reach the adapter while the fragment is paused.
        unobserveRecentContacts();
        // 取消当前会话
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        observeRevokeMessages(false);
    }

    /**
     * 方法描述：监听 最近联系人(会话)列表
     */
    private void observeRecentContacts() {
        // The tutor listener is added only for non-tutors, but unobserveRecentContacts removes it
        // in every case.
        NIMClient.getService(MsgServiceObserve.class)
                .observeRecentContact(recentContactObserver, true);
        if (!NimKit.getInstance().isTutor)
            NimKit.getInstance().observeTutorStatusChangedListener(tutorStatusListener, true);
    }

    private void unobserveRecentContacts() {
        NIMClient.getService(MsgServiceObserve.class)
                .observeRecentContact(recentContactObserver, false);
        NimKit.getInstance().observeTutorStatusChangedListener(tutorStatusListener, false);
    }

    /**
     * 最近联系人(会话)列表观察者, 有新消息到来时，更新最近联系人列表
     */
    private Observer<List<RecentContact>> recentContactObserver = new
            Observer<List<RecentContact>>() {
                // Ignores the list of changed sessions it receives and instead re-queries the full
                // list through refreshContacts.
                @Override
                public void onEvent(List<RecentContact> list) {
                    refreshContacts();
                }
            };

    /**
     * Staging list filled from one query result and emptied in updateContactList once the adapter
     * has taken the entries. Each query therefore starts from empty, and entries do not pile up
     * across refreshes.
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

    /**
     * Wraps each RecentContact in a ContactInfo, in the order the query returned them.
     */
    private void addContacts(List<RecentContact> contacts) {
        for (RecentContact contact : contacts) {
            addContact(new ContactInfo(contact));
        }
    }

    /**
     * Every call only starts an asynchronous query; the list on screen changes later, in the
     * query's callback.
     */
    private void refreshContacts() {
        prepareContacts();
        queryRecentContacts();
    }

    private void prepareContacts() {
    }

    /**
     * 方法描述：查询最近联系人列表数据 方法
     */
    private void queryRecentContacts() {
        // The query is asynchronous and handleRecentContacts runs when the result arrives. With
        // several refreshes in flight, each successful result in turn replaces the contact
        // section.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> contacts, Throwable e) {
                handleRecentContacts(code, contacts, e);
            }

            private void handleRecentContacts(int code, List<RecentContact> contacts, Throwable
                    e) {
                // 200 is the NIM success code. On any other code the sessions already shown are
                // kept and the code is logged.
                if (code == 200) {
                    addContacts(contacts);
                    updateContactList();
                } else {
                    LogUtil.debug(logTag, "queryRecentContacts failed, code " + code);
                }
            }
        });
    }

    private void addContact(ContactInfo contactInfo) {
        contactInfos.add(contactInfo);
    }

    /**
     * Clears the adapter before adding, so the section holds exactly the latest query's sessions
     * instead of accumulating duplicates.
     */
    private void updateContactList() {
        contactAdapter.clearContacts();
        contactAdapter.addContacts(contactInfos);
        contactInfos.clear();
    }

    /*============================== /IM ===============================*/

    private PullRefreshHelper refreshController;

    /**
     * A pull reloads only the activity section; contacts are refreshed by onResume and the NIM
     * observer instead.
     */
    @Override
    public void onRefresh() {
        loadEventData();
    }

    private MessageCenter messageCenter;

    /**
     * A row with a RecentContact opens a chat for that contact's id and session type. A row
     * without one opens MessageCenterActivity with the argument 4. A null ContactInfo at the
     * position is ignored.
     */
    @Override
    public void onItemClick(int position) {
        ContactInfo contactInfo = contactAdapter.getContact(position);
        if (contactInfo != null) {
            RecentContact contact = contactInfo.getContact();
            if (contact != null) {
                // 跳转到聊天界面
                if (!NimKit.getInstance().isTutor) {
                    // Non-tutors register the status provider before the chat opens, so a
                    // teacher-status request made through NimKit is served by this fragment's
                    // loader.
                    registerTeacherStatusProvider();
                }
                NimUIKit.startChatting(getContext(), contact.getContactId(), contact.getSessionType(),
                        SessionCustomizationFactory.createTeamCustomization(contact.getContactId(),
                                contact.getSessionType()));
            } else {
                startActivity(MessageCenterActivity.newIntent(getActivity(), 4));
            }
        }
    }

    /**
     * Adapts one loadTutorStatus request to NimKit.Callback, forwarding onStart, onSuccess with
     * im_status and msg, onFailed and onFinish one to one. The listener is set again for each chat
     * opened from this list.
     */
    private void registerTeacherStatusProvider() {
        NimKit.getInstance().setOnGetTeacherStatusListener(new NimKit.GetTeacherStatusListener() {
            @Override
            public void getTeacherStatus(final NimKit.Callback callback) {
                ApiClient.getInstance().loadTutorStatus(getActivity(), new AsyncHttpClientUtil.ResponseHandler<TutorStatusEntity>() {
                    @Override
                    public void onSuccess(TutorStatusEntity entity) {
                        callback.onSuccess(entity.data.im_status, entity.data.msg);
                    }

                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    @Override
    public void onItemLongClick(int position) {
        // Only tutors can delete. The dialog appears only when the row has a RecentContact and
        // NimKit has user info for its contact id; the user's name becomes the dialog title.
        if (NimKit.getInstance().isTutor) {
            ContactInfo contactInfo = contactAdapter.getContact(position);
            RecentContact contact = null;
            if (contactInfo != null) contact = contactInfo.getContact();
            if (contact != null) {
                final RecentContact recent = contact;
                UserInfoProvider.UserInfo info = NimKit.getInstance().getUserInfo(recent.getContactId());
                if (info != null) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getContext());
                    alertDialog.setTitle(info.getName());
                    alertDialog.addItem(getContext().getString(R.string.del_contact), new CustomAlertDialog.onSeparateItemClickListener() {

                        @Override
                        public void onClick() {
                            // Deletes the session from NIM, then re-queries so that the row
                            // disappears from the list.
                            NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                            ContactFragment.this.refreshContacts();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }
}
