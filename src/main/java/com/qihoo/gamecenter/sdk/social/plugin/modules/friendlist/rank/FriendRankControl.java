/*
 * Builds a two-tab ranking screen, with friend ranking at index 0 and global ranking at index 1,
 * where each tab is a paged list over a hidden 40dp bottom bar. onCreateControl builds the views,
 * then refreshLoginState either shows the not-logged-in panel or starts the first load of both
 * tabs. FriendRankTask and GlobalRankTask each fetch 20 rows starting at friendOffset or
 * globalOffset and call back appendFriendRank or appendGlobalRank, which number the rows, append
 * them and advance the offset. The tasks read and write this control's package-private fields
 * directly: offsets, ended and loading flags, countdown, myRank and myScore. Closing or pressing
 * back reports a JSON result to the hosting activity.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil2;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.social.plugin.PluginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendRankLayout;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.GlobalRankLayout;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListSupport;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankUser;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.LoadMoreScrollListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRankControl extends BaseControl {

	/**
	 * Each offset equals the row count already in its adapter. It is sent as the "start" request
	 * parameter and used to number newly appended rows. onRestartControl resets both to 0.
	 */
	int friendOffset = 0;
	int globalOffset = 0;
	/**
	 * The tasks set these when a page returns fewer than 20 rows. Once set, scroll auto-loading
	 * stops and the footer is removed.
	 */
	boolean friendEnded = false;
	boolean globalEnded = false;
	/**
	 * While set, loadFriendRank, loadGlobalRank and loadMore* return at once, so only one request
	 * per tab runs at a time. The tasks set and clear these flags.
	 */
	boolean friendLoading = false;
	boolean globalLoading = false;

	private ViewPagerTabView tabView;
	private ViewPagerTabView.Tab friendTab;
	private ViewPagerTabView.Tab globalTab;
	private ListView friendListView;
	private ListView globalListView;
	/**
	 * Grey full-screen panel laid over the tabs. It is shown when there is no qid, and by the
	 * friend task on error 4001, when its text is replaced with a session-expired message.
	 */
	View emptyLoginView; //未登录提示
	RelativeLayout friendBottomBar;
	RelativeLayout globalBottomBar;

	private FriendRankAdapter friendAdapter;
	private GlobalRankAdapter globalAdapter;

	/**
	 * The global task fills myRank and myScore from the first global page; a myScore of "0" means
	 * not ranked. The friend task copies countdown from its response; the text must contain 天, 小时
	 * and 分钟 for updateFriendCountdown.
	 */
	String myRank = "";
	String myScore = "";
	String countdown = "";

	/**
	 * Grows by the rows of each global page. The global footer click and scroll auto-loading
	 * refuse to load more once it reaches 100.
	 */
	int globalLoadedCount = 0;

	OnlineLoadingView friendLoadingView = null;
	OnlineGlobalLoadingView globalLoadingView = null;

	private View friendFooter;
	private View globalFooter;
	private View friendCountdownView;
	private View globalRankView;

	private String title;

	public FriendRankControl(ActivityContainer activity, Intent intent) {
		super(activity, intent);
	}

	/**
	 * The label TextView gets id 1 so tabColorListener can find it again and recolour it on tab
	 * changes.
	 */
	private View createTabLabel(final Context context, String text) {
		FrameLayout root = new FrameLayout(context);
		TextView txtLabel = new TextView(context);
		txtLabel.setId(1);
		final FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rootLp.gravity = Gravity.CENTER;
		txtLabel.setLayoutParams(rootLp);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TAB_LABEL);
		txtLabel.setTextColor(Color.parseColor("#666666"));
		txtLabel.setText(text);
		root.addView(txtLabel);
		return root;
	}

	/**
	 * Keeps only the "all" array of the response, wrapped as {"data": [...]},
	 * or returns the input unchanged when it cannot be parsed.
	 */
	String extractAllList(String json) {
		// getJSONObject throws when "data" is missing, so that case and any malformed input fall
		// into the empty catch and return json unchanged. A missing "all" array also returns the
		// input as is.
		try {
			JSONObject data = new JSONObject(json).getJSONObject("data");
			if (data != null) {
				JSONArray all = data.optJSONArray("all");
				if (all != null) {
					JSONObject wrapper = new JSONObject();
					wrapper.put("data", all);
					json = wrapper.toString();
				}
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * The list container has weight 1 and takes all the height the bar leaves. The bar stays GONE
	 * until a page arrives and applyFriendResult shows it. The builder's list content holds the
	 * list and loading views that initViews later looks up by id.
	 */
	private View createFriendTab(Context context) {
		// 根布局
		final LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		// 列表区域
		FrameLayout listContainer = new FrameLayout(context);
		listContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(listContainer);

		// 底部条
		friendBottomBar = new RelativeLayout(context);
		final RelativeLayout.LayoutParams footerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SocialUtils.dip2px(context, 40.0f));
		footerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		friendBottomBar.setLayoutParams(footerLp);
		root.addView(friendBottomBar);
		friendCountdownView = FriendRankLayout.Builder.createCountdownBar(context);
		friendBottomBar.addView(friendCountdownView);
		friendBottomBar.setVisibility(View.GONE);

		View listView = FriendRankLayout.Builder.createListContent(context);
		listContainer.addView(listView);

		return root;
	}

	/**
	 * Same layout as the friend tab, but the bottom bar holds the "my rank" bar that
	 * updateMyRankText writes into.
	 */
	private View createGlobalTab(Context context) {
		// 根布局
		final LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		// 列表区域
		FrameLayout listContainer = new FrameLayout(context);
		listContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(listContainer);

		// 底部条
		globalBottomBar = new RelativeLayout(context);
		final RelativeLayout.LayoutParams footerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, SocialUtils.dip2px(context, 40.0f));
		footerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		globalBottomBar.setLayoutParams(footerLp);
		root.addView(globalBottomBar);
		globalRankView = GlobalRankLayout.Builder.createMyRankBar(context);
		globalBottomBar.addView(globalRankView);
		globalBottomBar.setVisibility(View.GONE);

		View listView = GlobalRankLayout.Builder.createListContent(context);
		listContainer.addView(listView);

		return root;
	}

	@Override
	protected View createContentView(Context activity) {
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setBackgroundColor(Color.WHITE);

		tabView = new ViewPagerTabView(activity, 0, tabColorListener);
		tabView.addTab(new ViewPagerTabView.Tab(
				this.createTabLabel(activity, "好友排行"),
				this.createFriendTab(activity)));
		tabView.addTab(new ViewPagerTabView.Tab(
				this.createTabLabel(activity, "全球排行"),
				this.createGlobalTab(activity)));
		tabView.setupTabs();
		// Selecting tab 0 after setupTabs lets tabColorListener colour the first label orange and
		// leave the other grey.
		tabView.setCurrentTab(0);
		rl.addView(tabView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		//未登录提示
		RelativeLayout empty = new RelativeLayout(activity);
		empty.setId(10000019);
		empty.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		empty.setBackgroundColor(Color.parseColor("#e5e5e5"));
		empty.setVisibility(View.GONE);
		rl.addView(empty);

		TextView txtInfo = new TextView(activity);
		txtInfo.setId(10000020);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		lp.topMargin = SocialUtils.dip2px(activity, 136.6f);
		txtInfo.setLayoutParams(lp);
		txtInfo.setCompoundDrawablePadding(SocialUtils.dip2px(activity, 20.0f));
		DrawableLoader.setCompoundDrawables(txtInfo,0,1073741827,0,0);
		txtInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		txtInfo.setText("您还没有登录，不能邀请好友");
		txtInfo.setTextColor(Color.parseColor("#FF666666"));
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
		empty.addView(txtInfo);

		emptyLoginView = empty;

		return rl;
	}

	/**
	 * When the activity has no intent, title stays null and setTitle in onCreateControl receives
	 * null.
	 */
	private void initTitle() {
		if (activity.getIntent() == null) {
			return;
		}

		title = "排行榜";
	}

	/**
	 * This needs tabView from createContentView, since it pulls each tab's list and loading views
	 * out by id. For each tab it attaches the footer, adapter, scroll auto-loading, row-selection
	 * toggling and a retry handler. Footers are added before setAdapter because on older Android
	 * versions ListView only accepts footers added before the adapter is set.
	 */
	private void initViews() {
		friendTab = tabView.getTab(0); // 0:好友排行  1:全球排行
		friendListView = (ListView)friendTab.contentView.findViewById(10000016);
		friendAdapter = new FriendRankAdapter(activity, friendListView, 100, intent);
		friendAdapter.setListState(listState);

		addFriendFooter();

		friendListView.setAdapter(friendAdapter);
		// Auto-loading fires only while the tab has not ended. loadMoreFriend also returns if a
		// request is already running, so repeated scroll callbacks start at most one task.
		friendListView.setOnScrollListener(new LoadMoreScrollListener(friendAdapter) {
			@Override
			protected void onNearBottom() {
				if (!friendEnded) {
					loadMoreFriend();
				}
			}
		});

		globalTab = tabView.getTab(1);
		globalListView = (ListView)globalTab.contentView.findViewById(20000016);
		globalAdapter = new GlobalRankAdapter(activity, globalListView, 100, intent);
		globalAdapter.setListState(listState);

		addGlobalFooter();

		globalListView.setAdapter(globalAdapter);
		globalListView.setOnScrollListener(new LoadMoreScrollListener(globalAdapter) {
			@Override
			protected void onNearBottom() {
				if (!globalEnded && globalLoadedCount < 100) {
					loadMoreGlobal();
				}
			}
		});

		// A tap on a different row selects that row's qid; a tap on the selected row clears the
		// selection. notifyDataSetChanged then redraws the rows. Nothing changes while offline.
		friendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!SocialUtils.checkNetwork(activity,
								PluginStrings.get(PluginStrings.Key.network_not_connected),
								null)) {
							LogUtil.d("TopFriendListActivity", "net work inavailable return");
							return;
						}
						FriendRankAdapter.ViewHolder holder = friendAdapter.getViewHolder(view);
						String currUser = friendAdapter.getSelectedId();

						if (TextUtils.isEmpty(currUser)
								|| !currUser.equals(holder.user.qid)) {
							friendAdapter.setSelectedId(holder.user.qid);
						} else {
							friendAdapter.setSelectedId(null);
						}
						friendAdapter.notifyDataSetChanged();
					}
				});

		// Same toggle logic as the friend list, applied to the global adapter's selection.
		globalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!SocialUtils.checkNetwork(activity,
								PluginStrings.get(PluginStrings.Key.network_not_connected),
								null)) {
							LogUtil.d("TopFriendListActivity", "net work inavailable return");
							return;
						}
						GlobalRankAdapter.ViewHolder holder = globalAdapter.getViewHolder(view);
						String currUser = globalAdapter.getSelectedId();

						if (TextUtils.isEmpty(currUser)
								|| !currUser.equals(holder.user.qid)) {
							globalAdapter.setSelectedId(holder.user.qid);
						} else {
							globalAdapter.setSelectedId(null);
						}
						globalAdapter.notifyDataSetChanged();
					}
				});

		friendLoadingView = (OnlineLoadingView)friendTab.contentView.findViewById(10000021);
		globalLoadingView = (OnlineGlobalLoadingView)globalTab.contentView.findViewById(20000021);

		// init runs before the retry listeners are attached.
		friendLoadingView.init();
		globalLoadingView.init();

		// 加载中点击重试
		friendLoadingView
				.setOnClickListener(new OnlineLoadingView.OnRetryListener() {
					@Override
					public void onRetry() {
						// Retry passes false, so the task reports through the loading view rather
						// than the footer. The request starts at the current friendOffset.
						loadFriendRank(false);
					}
				});

		globalLoadingView
				.setOnClickListener(new OnlineGlobalLoadingView.OnRetryListener() {
					@Override
					public void onRetry() {
						loadGlobalRank(false);
					}
				});
	}

	/**
	 * When offline at setup, no footer is created and friendFooter stays null, so
	 * updateFriendFooter and removeFriendFooter do nothing until a restart after the list ended
	 * adds one. A tap shows the footer spinner first, then starts the load 500 ms later.
	 */
	private void addFriendFooter() {
		if (!SocialUtils.checkNetwork(activity,
				PluginStrings.get(PluginStrings.Key.network_not_connected),
				null)) {
			LogUtil.d("TopFriendListActivity", "net work inavailable return");
			return;
		}
		friendFooter = FriendRankLayout.Builder.createFooter(activity);
		friendListView.addFooterView(friendFooter);

		final View footerView = friendFooter.findViewById(10000034); //点击加载更多

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFriendFooter(true, true);

				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreFriend();
					}
				}, 500L);
			}
		});

		// At setup friendOffset is still 0, so updateFriendFooter returns early and the footer
		// keeps its built state.
		updateFriendFooter(false, false);
	}

	private void addGlobalFooter() {
		if (!SocialUtils.checkNetwork(activity,
				PluginStrings.get(PluginStrings.Key.network_not_connected),
				null)) {
			LogUtil.d("TopFriendListActivity", "net work inavailable return");
			return;
		}
		globalFooter = GlobalRankLayout.Builder.createFooter(activity);
		globalListView.addFooterView(globalFooter);

		final View footerView = globalFooter.findViewById(20000034); //点击加载更多

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//全球排行榜，最多只显示100人
				if (globalLoadedCount >= 100) {
					ToastUtil2.show(activity, "前100名是你前进的动力，后面的不给你看咯～", 1, 80);
				} else {
					updateGlobalFooter(true, true);
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMoreGlobal();
						}
					}, 500L);
				}
			}
		});

		updateGlobalFooter(false, false);
	}

	/**
	 * Shows the footer spinner, then requests the next page with append set, so the task reports
	 * through the footer.
	 */
	private void loadMoreFriend() {
		if (friendLoading) {
			return;
		}

		updateFriendFooter(true, true);
		loadFriendRank(true);
	}

	private void loadMoreGlobal() {
		if (globalLoading) {
			return;
		}

		updateGlobalFooter(true, true);
		loadGlobalRank(true);
	}

	/**
	 * Footer removal arrives as message 1 and runs on a later pass of the looper bound when the
	 * control is constructed, not inside the update call that asked for it.
	 */
	private Handler friendFooterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				removeFriendFooter();
			}
		}
	};

	private Handler globalFooterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				removeGlobalFooter();
			}
		}
	};

	private void removeFriendFooter() {
		if (friendFooter == null || friendListView == null) {
			return;
		}

		friendListView.removeFooterView(friendFooter);
	}

	private void removeGlobalFooter() {
		if (globalFooter == null || globalListView == null) {
			return;
		}

		globalListView.removeFooterView(globalFooter);
	}

	/**
	 * The footer has three states. If the tab has ended, it is removed via the handler. If show is
	 * true, it is made visible with the loading view when loading is true, or the other view
	 * otherwise, so the user can tap again. If show is false, it is hidden. Before the first page
	 * (friendOffset 0), or with no footer, nothing changes.
	 */
	void updateFriendFooter(boolean show, boolean loading) {
		if (friendFooter == null || friendOffset <= 0 || friendListView == null) {
			return;
		}

		if (friendEnded && friendFooterHandler != null) {
			friendFooterHandler.sendEmptyMessage(1);
		} else if (show) {
			friendFooter.setVisibility(View.VISIBLE);
			View loadingView = friendFooter.findViewById(10000030);
			View endedView = friendFooter.findViewById(10000033);
			loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
			endedView.setVisibility(loading ? View.GONE : View.VISIBLE);

		} else {
			friendFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Same three states as updateFriendFooter, without the offset check, so it acts even before
	 * any global page is loaded.
	 */
	final void updateGlobalFooter(boolean show, boolean loading) {
		if (globalFooter == null || globalListView == null) {
			return;
		}

		if (globalEnded && globalFooterHandler != null) {
			globalFooterHandler.sendEmptyMessage(1);
		} else if (show) {
			globalFooter.setVisibility(View.VISIBLE);
			View loadingView = globalFooter.findViewById(20000030);
			View endedView = globalFooter.findViewById(20000033);
			loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
			endedView.setVisibility(loading ? View.GONE : View.VISIBLE);
		} else {
			globalFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: countdown "2天5小时30分钟" splits into ds[0]="2", hs[0]="5" and ms[0]="30", which are
	 * shown in orange inside the reset sentence. An empty countdown leaves the text as it was.
	 */
	private void updateFriendCountdown() {
		TextView txtTime = (TextView)friendCountdownView.findViewById(10000075);
		if (!countdown.equals("")) {
			String[] ds = countdown.split("天");
			String[] hs = ds[1].split("小时");
			String[] ms = hs[1].split("分钟");
			txtTime.setText(Html.fromHtml(String.format("好友排行数据将在 <font color=\"#ff7e00\">%s</font>天<font color=\"#ff7e00\">%s</font>小时<font color=\"#ff7e00\">%s</font>分钟 后重置", ds[0], hs[0], ms[0])));
		}
	}

	/**
	 * A myScore of "0" always shows the not-ranked text. Otherwise myRank is parsed, and the rank
	 * picks the suffix: 1–3, 4–10, 11–20, 21–50, 51–100, or the not-ranked text above 100. For
	 * example, rank 7 shows "No.7" followed by the second message. An empty myRank with a nonzero
	 * score leaves the text unchanged.
	 */
	private void updateMyRankText() {
		TextView myRankText = (TextView)globalRankView.findViewById(20000062);
		if (myScore.equals("0")) {
			myRankText.setText("您尚未上榜，继续努力吧～");
		} else if (!myRank.equals("")) {
			int rank = Integer.parseInt(myRank);
			myRankText.setText(Html.fromHtml(String.format("您的排名：<font color=\"#ff7e00\">%s</font>", "No." + myRank)));
			if (rank <= 3) {
				myRankText.append(" " + "狂拽酷炫吊炸天！");
			} else if (rank <= 10) {
				myRankText.append(" " + "你这么厉害，你爸妈知道吗？！");
			} else if (rank <= 20) {
				myRankText.append(" " + "距离绝世高手，只差一步啦～");
			} else if (rank <= 50) {
				myRankText.append(" " + "小有成就，不能松懈哦～");
			} else if (rank <= 100) {
				myRankText.append(" " + "还不错，向前冲吧！");
			} else {
				myRankText.append(" " + "您尚未上榜，继续努力吧～");
			}
		}
	}

	private ViewPagerTabView.OnTabChangeListener tabColorListener = new ViewPagerTabView.OnTabChangeListener() {
		@Override
		public void onTabSelected(int index, ViewPagerTabView.Tab tab) {
			((TextView) tab.titleView.findViewById(1))
					.setTextColor(Color
							.parseColor("#ff7e00"));
		}

		@Override
		public void onTabUnselected(int index, ViewPagerTabView.Tab tab) {
			((TextView) tab.titleView.findViewById(1))
					.setTextColor(Color
							.parseColor("#666666"));
		}
	};

	/**
	 * Without a qid no request is made, and only the login panel is left visible.
	 */
	private void refreshLoginState() {
		if (TextUtils.isEmpty(AccountInfo.getQid())) {
			emptyLoginView.setVisibility(View.VISIBLE);
			friendLoadingView.setVisibility(View.GONE);
			globalLoadingView.setVisibility(View.GONE);
			friendBottomBar.setVisibility(View.GONE);
			globalBottomBar.setVisibility(View.GONE);
		} else {
			refreshData();
		}
	}

	/**
	 * When offline, both tabs show the network-error view and no task starts. The spinners are
	 * shown after execute, but the results still cannot arrive first, because onPostExecute runs
	 * on the main thread only after this method returns.
	 */
	private void refreshData() {
		emptyLoginView.setVisibility(View.GONE);

		if (!SocialUtils.isNetworkAvailable(activity)) {
			friendLoadingView.showNetworkError();
			globalLoadingView.showNetworkError();
			friendBottomBar.setVisibility(View.GONE);
			globalBottomBar.setVisibility(View.GONE);
		} else {
			loadFriendRank(false);
			loadGlobalRank(false);
			if (friendLoadingView != null) {
				friendLoadingView.showLoading();
			}
			if (globalLoadingView != null) {
				globalLoadingView.showLoading();
			}
		}
	}

	/**
	 * friendLoading is set by the task during its background work and cleared when it applies its
	 * result, so a second call made before the task starts running is not blocked.
	 */
	private void loadFriendRank(boolean append) {
		if (friendLoading) {
			return;
		}

		new FriendRankTask(this, append).execute();
	}

	/**
	 * Rows are numbered from the current offset. With friendOffset 20 and 20 new users, they get
	 * rankNo 21 to 40, and friendOffset then becomes the adapter count, 40. A null list changes
	 * nothing. After appending, the countdown text is refreshed.
	 */
	void appendFriendRank(List list) {
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); ++i) {
			RankUser user = (RankUser) list.get(i);
			if (user != null) {
				user.rankNo = friendOffset + i + 1;
			}
		}

		friendAdapter.appendItems(list);
		friendOffset = friendAdapter.getCount();
		friendAdapter.notifyDataSetChanged();

		updateFriendCountdown();
	}

	private void loadGlobalRank(boolean append) {
		if (globalLoading) {
			return;
		}

		new GlobalRankTask(this, append).execute();
	}

	/**
	 * Numbers rows the same way as appendFriendRank, then refreshes the "my rank" bar from myRank
	 * and myScore.
	 */
	void appendGlobalRank(List list) {
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); ++i) {
			RankUser user = (RankUser) list.get(i);
			if (user != null) {
				user.rankNo = globalOffset + i + 1;
			}
		}

		globalAdapter.appendItems(list);
		globalOffset = globalAdapter.getCount();
		globalAdapter.notifyDataSetChanged();

		updateMyRankText();
	}

	/**
	 * Both adapters share one list state, which onDestroyControl releases after both adapters.
	 */
	private ListSupport.State listState = new ListSupport.State();

	/**
	 * The window style is applied before super.onCreateControl. initViews must run before
	 * refreshLoginState, because the loading views and adapters it sets up are used by the loads
	 * that refreshLoginState starts.
	 */
	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		SocialUtils.applyWindowStyle(activity.getWindow());
		super.onCreateControl(savedInstanceState);

		initTitle();
		initViews();

		setTitle(title);

		View inviteControl = FriendRankLayout.Builder.createInviteButton(activity);
		bindInviteButton(inviteControl);
		addTitleBarView(inviteControl);

		refreshLoginState();
	}

	/**
	 * Launches function 526 through SocialUtils.startFunction and passes on the caller's
	 * screen_orientation extra, default true. The callback ignores the returned data.
	 */
	private void bindInviteButton(View inviteControl) {
		ImageView inviteButton = (ImageView) inviteControl.findViewById(10000072);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inviteIntent = new Intent();
				inviteIntent.putExtra("function_code", 526);
				inviteIntent.putExtra("is_in_sdk_call", true);
				inviteIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
				SocialUtils.startFunction(activity, inviteIntent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {

					}
				});
			}
		});
	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onResumeControl() {
		super.onResumeControl();
	}

	@Override
	public void onDestroyControl() {
		super.onDestroyControl();
		unregisterCloseReceiver();
		if (friendAdapter != null) {
			friendAdapter.release(true);
		}
		if (globalAdapter != null) {
			globalAdapter.release(true);
		}
		listState.release();
	}

	/**
	 * Clears both offsets, the loaded count and adapters, puts back the footer of a tab that had
	 * ended (and clears its ended flag) and hides both bars, then reloads from the first page
	 * through refreshLoginState.
	 */
	@Override
	public void onRestartControl() {
		super.onRestartControl();
		friendOffset = 0;
		globalOffset = 0;
		globalLoadedCount = 0;
		if (friendEnded) {
			friendEnded = false;
			addFriendFooter();
		}
		if (globalEnded) {
			globalEnded = false;
			addGlobalFooter();
		}
		friendAdapter.reset(true);
		globalAdapter.reset(true);
		friendBottomBar.setVisibility(View.GONE);
		globalBottomBar.setVisibility(View.GONE);
		refreshLoginState();
	}

	private void unregisterCloseReceiver() {
		LogUtil
				.d("TopFriendListActivity",
						"unregisterCloseReceiver Entry!");
	}

	/**
	 * Reports {"errno":0,"errmsg":"finish","invite_count":n} to the hosting activity, with n taken
	 * from the global adapter or 0 if there is none. If building the JSON throws, a fixed string
	 * without invite_count is sent. The activity must be a ControllableActivity, or the cast
	 * throws.
	 */
	private void notifyResult() {
		String newjson = "";
		try {
			int inviteCount = 0;
			if (globalAdapter != null) {
				inviteCount = globalAdapter.getInviteCount();
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("errno", 0);
			jsonObject.put("errmsg", "finish");
			jsonObject.put("invite_count", inviteCount);
			newjson = jsonObject.toString();
		} catch (Throwable e) {
			LogUtil.e("TopFriendListActivity", "notifyResult error!", e);
			e.printStackTrace();
			newjson = "{\"errno\":0, \"errmsg\":\"finish\"}";
		}

		((ControllableActivity) activity).execCallback(newjson);
	}

	/**
	 * The result is sent before super closes the control.
	 */
	@Override
	protected void onCloseControl() {
		notifyResult();
		super.onCloseControl();
	}

	@Override
	public void onBackPressedControl() {
		notifyResult();
		super.onBackPressedControl();
	}

	/**
	 * Called by the tasks after any non-empty page. It does nothing here.
	 */
	protected void onRankLoaded() {

	}

}
