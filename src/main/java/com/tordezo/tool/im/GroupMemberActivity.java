/*
 * Lists the members of a group in two stages: the member list is fetched from the NIM team cache,
 * then the app server is asked for the members' profiles, and the returned profiles fill the
 * RecyclerView. The cache result sets the title with the member count and records the owner's
 * account and whether the current NIM user is the owner. It then passes the owner and the other
 * accounts to loadMemberDetails. The loading and noMoreData flags guard loadMembers as in a paged
 * list, but a successful details response sets noMoreData, so the whole list arrives in one round.
 * Each row is styled by the member's role in the server entity.
 */
package com.tordezo.tool.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity2;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeamMembersEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.StudentsDataCardActivity;
import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupMemberActivity extends BaseActivity2 {

	/**
	 * Same string as the announcement screen's key; here it is only passed between createIntent
	 * and onCreate.
	 */
	private static final String GROUP_ID_KEY = "GAP_KEY_GROUP_ID";

	public static Intent createIntent(Context context, String groupId) {
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra(GROUP_ID_KEY, groupId);
		return intent;
	}

	/**
	 * ownerAccount is taken from the team member whose type is Owner; if several members qualify,
	 * the last one in the list wins.
	 */
	private String groupId, ownerAccount;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private MemberAdapter adapter;

	/**
	 * True when the owner account equals the account of the logged-in NIM user.
	 */
	private boolean isOwner;

	private int firstVisiblePosition;
	private int visibleCount;
	private int totalCount;

	private volatile boolean loading = false;

	/**
	 * Only compared with 1, to tell the first details response from later ones.
	 */
	private int page = 1;

	private boolean noMoreData = false;

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Same end-of-list test as a paged list: 8 visible rows starting at position 12 with
			// 20 items loaded gives 8 + 12 >= 20, so loadMembers is called.
			if (dy > 0) {
				visibleCount = layoutManager.getChildCount();
				totalCount = layoutManager.getItemCount();
				firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				// Scrolled down to the last item: load more
				if ((visibleCount + firstVisiblePosition) >= totalCount) {
					loadMembers(groupId);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra(GROUP_ID_KEY);
		recyclerView = $(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MemberAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		loadMembers(groupId);
		// Default title; handleMembers replaces it with a title that includes the member count
		// when the cache returns members.
		setTitle(getString(R.string.title_group_member));
	}

	private void loadMembers(String groupId) {
		if (!noMoreData && !loading) {
			loading = true;
			TeamDataCache.getInstance().fetchTeamMemberList(groupId,
															new SimpleCallback<List<TeamMember>>() {
																@Override
																public void onResult(boolean success,
																					 List<TeamMember> result) {
																	handleMembers(success, result);
																}

																private void handleMembers(boolean success, List<TeamMember> result) {
																	// A failed, null or empty cache result only shows a
																	// toast and requests no details.
																	if (success && result != null && !result.isEmpty()) {
																		setTitle(getString(R.string.format_title_group_member, result.size()));
																		ArrayList<String> accounts = new ArrayList<String>();
																		// The owner is kept out of the accounts list and
																		// sent as a separate argument; all other members go
																		// into accounts.
																		for (TeamMember member : result) {
																			if (member.getType() == TeamMemberType.Owner) {
																				ownerAccount = member.getAccount();
																				if (ownerAccount.equals(NimUIKit.getAccount())) {
																					isOwner = true;
																				}
																			} else {
																				accounts.add(member.getAccount());
																			}
																		}
																		loadMemberDetails(ownerAccount, accounts);
																	} else {
																		Toast.makeText(GroupMemberActivity.this,
																					   R.string.get_team_meber_list_failed,
																					   Toast.LENGTH_SHORT)
																				 .show();
																	}
																}
															});
		}
	}

	/**
	 * Sends a single request to the app server for the profiles of the owner and the listed
	 * accounts, and appends the response to the adapter as one batch.
	 */
	private void loadMemberDetails(final String ownerAccount, final ArrayList<String> accounts) {
		ApiClient.getInstance().loadTeamMembersByAccids(this,
													  ownerAccount,
													  accounts,
													  new AsyncHttpClientUtil.ResponseHandler() {
														  @Override
														  public void onSuccess(BaseEntity baseEntity) {
															  TeamMembersEntity entity = (TeamMembersEntity) baseEntity;
															  handleMemberDetails(entity);
														  }

														  void handleMemberDetails(TeamMembersEntity entity) {
															  if (entity.data != null && entity.data.size() > 0) {
																  adapter.addMembers(entity.data);
															  }

															  // Missing data, or an empty list on the first
															  // response, shows a no-content toast. Otherwise
															  // noMoreData is set, because the whole member list
															  // came back in this one request.
															  if (entity.data == null || (entity.data.size() == 0 && page == 1)) {
																  Toast.makeText(getApplication(), R.string.no_content, Toast.LENGTH_SHORT).show();
															  } else {
																  page++;
																  loading = false;
																  noMoreData = true;
															  }
														  }

														  @Override
														  public void onFailed(BaseEntity baseEntity) {
															  // On failure, loading is cleared but noMoreData is
															  // not, so a later call to loadMembers can run the
															  // whole fetch again, starting with the cache step.
															  Toast.makeText(getApplication(), R.string.network_down, Toast.LENGTH_SHORT).show();
															  loading = false;
														  }
													  });
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_group_members;
	}

	private class MemberAdapter extends RecyclerView.Adapter {
		private List<TeamMembersEntity.TeamMember> members = new ArrayList<TeamMembersEntity.TeamMember>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createMemberHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindMember((MemberViewHolder) holder, position);
		}

		public void addMembers(Collection<TeamMembersEntity.TeamMember> members) {
			this.members.addAll(members);
			notifyDataSetChanged();
		}

		public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
			return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_team_member_list_item, parent, false));
		}

		public void bindMember(MemberViewHolder holder, int position) {
			final TeamMembersEntity.TeamMember member = members.get(position);
			// The click listener is set again on each bind so a recycled row opens the card of its
			// current member; only a tutor viewing a non-tutor member opens a student card.
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NimKit.getInstance().isTutor && !member.isTutor) {
						StudentsDataCardActivity.start(v.getContext(), member.id);
					}
				}
			});
			holder.avatar.loadBuddyAvatar(member.account);
			holder.nameText.setText(member.nickname);
			holder.idText.setText("ID:" + member.id);
			holder.levelText.setText(member.userLevel);

			// A non-tutor with no level shows a placeholder text in place of the empty level.
			if (!member.isTutor && TextUtils.isEmpty(member.userLevel)) {
				holder.levelText.setText(R.string.not_evaluation);
			}

			if (member.isTutor) {
				holder.tutorTag.setVisibility(View.VISIBLE);
				holder.levelText.setVisibility(View.GONE);
			} else {
				holder.tutorTag.setVisibility(View.GONE);
				holder.levelText.setVisibility(View.VISIBLE);
			}

			// The divider is hidden below the owner row (teamRole 1) and below the last row of the
			// list.
			if (member.teamRole == 1 || position == members.size() - 1) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			// Restores the padding captured when the holder was created, because a recycled holder
			// may still carry the owner row's extra padding from an earlier bind.
			holder.root.setPadding(holder.paddingLeft, holder.paddingTop, holder.paddingRight, holder.paddingBottom);
			// teamRole 1 shows the owner label with extra vertical padding, 2 shows the admin
			// label, and 3 shows blank text or the myself label when the member id matches the
			// current user.
			switch (member.teamRole) {
				case 1:
					holder.whoamiText.setText(R.string.team_owner);
					holder.root.setPadding(0, ScreenUtil.dip2px(15f), 0, ScreenUtil.dip2px(15f));
					break;
				case 2:
					holder.whoamiText.setText(R.string.team_admin);
					break;
				case 3:
					holder.whoamiText.setText(R.string.text_blank);
					if (UserSession.currentUser.id.equals(member.id)) {
						holder.whoamiText.setText(R.string.team_item_myself);
					}
					break;
			}
		}

		@Override
		public int getItemCount() {
			return members.size();
		}
	}

	private class MemberViewHolder extends RecyclerView.ViewHolder {
		private View root;
		private RelativeLayout content;
		private HeadImageView avatar;
		private TextView nameText;
		private ImageView deleteTag;
		private TextView tutorTag;
		private TextView levelText;
		private TextView idText;
		private TextView whoamiText;
		private View divider;
		/**
		 * Padding of root as inflated, restored in bindMember before any role-specific padding is
		 * applied.
		 */
		private int paddingLeft, paddingTop, paddingRight, paddingBottom;

		public MemberViewHolder(View itemView) {
			super(itemView);
			root = itemView.findViewById(R.id.nim_member_root);
			paddingLeft = root.getPaddingLeft();
			paddingTop = root.getPaddingTop();
			paddingRight = root.getPaddingRight();
			paddingBottom = root.getPaddingBottom();
			content = (RelativeLayout) itemView.findViewById(R.id.nim_member_content);
			avatar = (HeadImageView) itemView.findViewById(R.id.imageViewHeader);
			nameText = (TextView) itemView.findViewById(R.id.textViewName);
			deleteTag = (ImageView) itemView.findViewById(R.id.imageViewDeleteTag);
			tutorTag = (TextView) itemView.findViewById(R.id.tv_is_tutor);
			levelText = (TextView) itemView.findViewById(R.id.tv_my_level);
			idText = (TextView) itemView.findViewById(R.id.tv_my_id);
			whoamiText = (TextView) itemView.findViewById(R.id.tv_whoiam_info);
			divider = itemView.findViewById(R.id.view_divider);
		}
	}
}
