/*
 * A ListView with a pull-down refresh header and a tappable "load more" footer, both inflated from
 * pad or phone layouts depending on the application. Touch events drive a refresh state machine: a
 * press or move records the start Y only while the list is at its top. Moves turn the drag
 * distance into the header's top padding and switch state, and release either collapses the header
 * or commits to refreshing and calls the listener. onScroll keeps the first visible position
 * current for those checks. The caller must call finishRefresh or finishLoadMore to return to
 * NORMAL, and until then further refresh gestures or footer taps are ignored.
 */
package com.pelralia.droid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.droid.R;
import com.pelralia.droid.app.BuguApplication;

public class PullableListView extends ListView implements AbsListView.OnScrollListener {

	private ImageView mHeaderPullDownImageView, mHeaderReleaseUpImageView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private TextView mHeaderTextView, mFooterTextView;
	private ImageView mFooterArrowImageView;
	private LinearLayout mHeaderLinearLayout, mFooterLinearLayout;

	private RefreshState mRefreshState;
	private LoadMoreState mLoadMoreState;

	/***
	 * MotinEvent 按下时候的 Y 值
	 */
	private int mStartY;
	/**
	 * Latest Y seen in ACTION_MOVE, compared with mStartY to get the pull distance.
	 */
	private int mMoveY;
	/***
	 * 是否已经记录了 mStartY
	 */
	private boolean mIsRecord = false;
	/***
	 * 刷新的头VIew 的高度
	 */
	private int mHeaderHeight;
	/***
	 * 当前第一个可见的 item 的位置
	 */
	private int mFirstItemIndex = 0;
	
	/***
	 * 解决Listview 的滑动bug
	 */
	private boolean isScroller = true;
	
	/**
	 * Moves go NORMAL to PULL_REFRESH to RELEASE_REFRESH and back by drag distance; only
	 * finishRefresh leaves REFRESH_ING.
	 */
	private static enum RefreshState {
		/***
		 * 正常状态
		 */
		NORMAL,
		/***
		 * 下拉刷新，箭头朝下
		 */
		PULL_REFRESH,
		/***
		 * 手松刷新，箭头朝上
		 */
		RELEASE_REFRESH,
		/***
		 * 正在刷新
		 */
		REFRESH_ING
	}
	
	private static enum LoadMoreState {
		/***
		 * 正常状态
		 */
		NORMAL,
		/***
		 * 正在载入  更多
		 */
		LOAD_ING;
	}

	private OnPullListener pullListener;

	public PullableListView(Context context) {
		super(context, null);
		initView(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mRefreshState = RefreshState.NORMAL;
		mLoadMoreState = LoadMoreState.NORMAL;
		// The application object must be a BuguApplication, or this cast throws
		// ClassCastException.
		BuguApplication app = (BuguApplication) context.getApplicationContext();
		if(app.isPad()){
			mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bugu_pullable_header_pad, null);
			mFooterLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bugu_pullable_footer_pad, null);
		}else{
			mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bugu_pullable_header_phone, null);
			mFooterLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bugu_pullable_footer_phone, null);
		}

		mHeaderTextView = (TextView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_text);
		mHeaderTextView.setText("下拉刷新");

		mHeaderPullDownImageView = (ImageView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_pull_down);
		mHeaderReleaseUpImageView = (ImageView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_release_up);

		mHeaderProgressBar = (ProgressBar) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_progressbar);

		// The header is not laid out yet, so it is measured by hand to get a real height for
		// hiding it with negative padding.
		measureView(mHeaderLinearLayout);
		mHeaderHeight = mHeaderLinearLayout.getMeasuredHeight();

		addHeaderView(mHeaderLinearLayout);
		// 设置 header 初始隐藏
		mHeaderLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);

		// init footer
		mFooterTextView = (TextView) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_text);
		mFooterTextView.setText("点击加载更多");
		
		mFooterArrowImageView = (ImageView) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_arrow);
		mFooterProgressBar = (ProgressBar) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_progressbar);
		
		addFooterView(mFooterLinearLayout);

		// 添加加载更多的点击事件
		mFooterLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullListener == null)
					return;
				
				// A tap while LOAD_ING does nothing, so onLoadMore fires once per finishLoadMore.
				if(mLoadMoreState == LoadMoreState.NORMAL){
					updateLoadMoreState(LoadMoreState.LOAD_ING);
					pullListener.onLoadMore();
				}
			}
		});

		// The list listens to itself only to keep mFirstItemIndex current.
		setOnScrollListener(this);
	}

	/***
	 * 通知父控件 size, 通过这个方法子控件得到宽高
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		int lpHeight = p.height;
		// A fixed positive layout height is measured exactly; otherwise the height is
		// unconstrained, so the header reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void updateLoadMoreState(LoadMoreState state){
		switch (state) {
		case NORMAL:
			mFooterTextView.setText("点击加载更多");
			mFooterArrowImageView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			break;
			
		case LOAD_ING:
			mFooterTextView.setText("正在加载...");
			mFooterArrowImageView.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		mLoadMoreState = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			doActionMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			doActionUp(ev);
			break;
		default:
			break;
		}
		// While isScroller is false the event is consumed without reaching ListView, so the list
		// does not scroll for the rest of that gesture.
		return isScroller ? super.onTouchEvent(ev) : true ;
	}

	private void doActionDown(MotionEvent event) {
		// A press is ignored if a start point is already held or the list is not at its top.
		if (mIsRecord || mFirstItemIndex != 0) {
			return;
		}
		mStartY = (int) event.getY();
		mIsRecord = true;
	}

	private void doActionMove(MotionEvent event) {
		mMoveY = (int) event.getY();
		//为了防止在滑动过程中下拉导致无法记录 mStartY
		if(!mIsRecord && mFirstItemIndex == 0){
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
		if (!mIsRecord || mRefreshState == RefreshState.REFRESH_ING) {
			return;
		}

		// The drag is damped by 3. With a 60px header, a 150px drag gives offset 50 and padding
		// -10, showing 50px of header. RELEASE_REFRESH needs offset above 60, which is a drag over
		// 180px.
		int offset = (mMoveY - mStartY) / 3;

		switch (mRefreshState) {
		case NORMAL:
			if (offset > 0) {
				mHeaderLinearLayout.setPadding(0, offset - mHeaderHeight, 0, 0);
				updateRefreshState(RefreshState.PULL_REFRESH);
			}
			break;

		case PULL_REFRESH:
			// Keeps the list pinned to its first row while the header grows or shrinks.
			setSelection(0);
			mHeaderLinearLayout.setPadding(0, offset - mHeaderHeight, 0, 0);
			
			// Dragging back above the start point resets to NORMAL and stops ListView scrolling
			// until release.
			if (offset < 0) {
				isScroller = false;
				updateRefreshState(RefreshState.NORMAL);
			} else if (offset > mHeaderHeight) {
				updateRefreshState(RefreshState.RELEASE_REFRESH);
			}
			break;

		case RELEASE_REFRESH:
			setSelection(0);
			mHeaderLinearLayout.setPadding(0, offset - mHeaderHeight, 0, 0);
			// Moving back within 0 to header height returns to PULL_REFRESH, and moving above the
			// start returns to NORMAL.
			if (offset >= 0 && offset <= mHeaderHeight) {
				updateRefreshState(RefreshState.PULL_REFRESH);
			} else if (offset < 0) {
				updateRefreshState(RefreshState.NORMAL);
			}
			break;
		}
	}

	/**
	 * Release always clears the recorded start and re-enables scrolling. A release in NORMAL or
	 * REFRESH_ING leaves the header as it is.
	 */
	public void doActionUp(MotionEvent event) {
		mIsRecord = false;
		isScroller = true;
		if (mRefreshState == RefreshState.REFRESH_ING) {
			return;
		}

		switch (mRefreshState) {
		case PULL_REFRESH:
			mHeaderLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
			updateRefreshState(RefreshState.NORMAL);
			break;
		case RELEASE_REFRESH:
			// Zero padding shows the whole header while the refresh runs.
			mHeaderLinearLayout.setPadding(0, 0, 0, 0);
			updateRefreshState(RefreshState.REFRESH_ING);
			if (pullListener != null) {
				pullListener.onRefresh();
			}
			break;
		}
	}

	/**
	 * Only the labels, arrows and progress bar change here; callers set the header padding
	 * themselves. NORMAL and PULL_REFRESH look the same.
	 */
	private void updateRefreshState(RefreshState state) {
		switch (state) {
		case NORMAL:
			mHeaderTextView.setText("下拉刷新");
			mHeaderPullDownImageView.setVisibility(VISIBLE);
			mHeaderReleaseUpImageView.setVisibility(GONE);
			mHeaderProgressBar.setVisibility(GONE);
			break;

		case PULL_REFRESH:
			mHeaderTextView.setText("下拉刷新");
			mHeaderPullDownImageView.setVisibility(VISIBLE);
			mHeaderReleaseUpImageView.setVisibility(GONE);
			mHeaderProgressBar.setVisibility(GONE);
			break;
		case RELEASE_REFRESH:
			mHeaderTextView.setText("松开刷新");
			mHeaderPullDownImageView.setVisibility(GONE);
			mHeaderReleaseUpImageView.setVisibility(VISIBLE);
			mHeaderProgressBar.setVisibility(GONE);
			break;

		case REFRESH_ING:
			mHeaderTextView.setText("正在刷新...");
			mHeaderPullDownImageView.setVisibility(GONE);
			mHeaderReleaseUpImageView.setVisibility(GONE);
			mHeaderProgressBar.setVisibility(VISIBLE);
			break;
		}
		mRefreshState = state;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the header, so 0 means the list is scrolled to its top.
		mFirstItemIndex = firstVisibleItem;
	}
	
	public void setOnPullListener(OnPullListener pullListener){
		this.pullListener = pullListener;
	}
	
	/**
	 * Hides the header and returns to NORMAL from any state, so a new pull can start.
	 */
	public void finishRefresh(){
		mHeaderLinearLayout.setPadding(0, -1 * mHeaderHeight, 0, 0);
		updateRefreshState(RefreshState.NORMAL);
	}
	
	public void finishLoadMore(){
		updateLoadMoreState(LoadMoreState.NORMAL);
	}
	
	public void hideFooter(){
		removeFooterView(mFooterLinearLayout);
	}

	public static interface OnPullListener{
		public void onRefresh();
		public void onLoadMore();
	}
	
}
