/*
 * Turns an ExpandableListView into a list with pull-to-refresh and tap-to-load-more. Touch events
 * feed a small refresh state machine: a drag that starts while the first item is visible moves a
 * hidden header into view, and releasing past the header height fires onRefresh. The footer runs a
 * separate two-state machine driven by clicks. The caller must end each cycle with finishRefresh
 * or finishLoadMore, or the view stays busy and ignores further pulls or taps.
 */
package com.pelralia.droid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.droid.R;
import com.pelralia.droid.app.BuguApplication;

/**
 * Registers itself as its own scroll listener, so onScroll keeps mFirstItemIndex current and
 * doActionDown/doActionMove can tell whether the list is at the top.
 */
public class PullableExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener{
	
	/**
	 * True once a drag's starting Y has been captured; cleared on ACTION_UP.
	 */
	private boolean mIsRecord = false;
	private int mFirstItemIndex = 0;
	
	private OnPullListener pullListener;
	
	private RefreshState mRefreshState = RefreshState.NORMAL;
	private LoadMoreState mLoadMoreState = LoadMoreState.NORMAL;
	
	/**
	 * Raw touch Y values; their difference, divided by 3, gives how far the header is revealed.
	 */
	private int mStartY;
	private int mMoveY;
	/**
	 * Natural header height, used both to hide the header (negative top padding) and as the
	 * release threshold.
	 */
	private int mHeaderHeight;
	private LinearLayout mHeaderLinearLayout;
	private TextView mHeaderTextView;
	private ImageView mHeaderPullDownImageView;
	private ImageView mHeaderReleaseUpImageView;  
    private ProgressBar mHeaderProgressBar;
    
    private LinearLayout mFooterLinearLayout;
    private TextView mFooterTextView;
    private ImageView mFooterArrowImageView;
    private ProgressBar mFooterProgressBar;
    
    /**
     * When false, onTouchEvent consumes events without passing them to the list, so the list does
     * not scroll while a pull is being pushed back up.
     */
    private boolean isScroller = true;
	
	public PullableExpandableListView(Context context) {
		super(context, null);
		initView(context);
	}
	
	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
    }
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Assumes the application object is a BuguApplication; it picks the pad or phone header
		// and footer layouts.
		BuguApplication app = (BuguApplication) context.getApplicationContext();
		if(app.isPad()) {
			mHeaderLinearLayout = (LinearLayout) inflater.inflate(R.layout.bugu_pullable_header_pad, null);
			mFooterLinearLayout = (LinearLayout) inflater.inflate(R.layout.bugu_pullable_footer_pad, null);
		}
		else{
			mHeaderLinearLayout = (LinearLayout) inflater.inflate(R.layout.bugu_pullable_header_phone, null);
			mFooterLinearLayout = (LinearLayout) inflater.inflate(R.layout.bugu_pullable_footer_phone, null);
		}
    
        mHeaderTextView = (TextView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_text);
        mHeaderTextView.setText("下拉刷新");
        mHeaderPullDownImageView = (ImageView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_pull_down);
        mHeaderReleaseUpImageView = (ImageView) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_release_up);
        mHeaderProgressBar = (ProgressBar) mHeaderLinearLayout.findViewById(R.id.bugu_pullable_header_progressbar);
    
        // The header has not been laid out yet, so it is measured here by hand to get a usable
        // height before hiding it.
        measureView(mHeaderLinearLayout);  
        mHeaderHeight = mHeaderLinearLayout.getMeasuredHeight();   
  
        addHeaderView(mHeaderLinearLayout);  
        // A top padding of minus the header height pushes the header fully out of view until a
        // pull reveals it.
        mHeaderLinearLayout.setPadding(0, mHeaderHeight * (-1), 0, 0);
        
        mFooterTextView = (TextView) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_text);
    	mFooterTextView.setText("点击加载更多");
    	mFooterArrowImageView = (ImageView) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_arrow);
	    mFooterProgressBar = (ProgressBar) mFooterLinearLayout.findViewById(R.id.bugu_pullable_footer_progressbar);
	     
	    addFooterView(mFooterLinearLayout);
	   
	    mFooterLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a load is in progress, so onLoadMore is not fired twice
				// before finishLoadMore is called.
				if(pullListener!=null && mLoadMoreState==LoadMoreState.NORMAL){
					updateLoadMoreState(LoadMoreState.LOAD_ING);
					pullListener.onLoadMore();
				}
			}
		});
	      
	    setOnScrollListener(this);
	}

	/**
	 * Measures a view that has no parent yet. The height is exact if the layout params give a
	 * fixed positive height, otherwise unbounded, so the view reports its natural wrap-content
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
          
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
        int childHeightSpec;  
        int lpHeight = p.height;  
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,  
                    MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,  
                    MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
	}
	
	/**
	 * Updates the footer's text and icons, then records the new state.
	 */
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
			case MotionEvent.ACTION_UP:
				doActionUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				doActionMove(ev);
				break;
			default:
				break;
		}
		// Touch tracking always runs first; the list's own scrolling is bypassed only while
		// isScroller is false.
		return isScroller ? super.onTouchEvent(ev) : true;
	}
	
	/**
	 * Records the start point only when the list is at its first item; otherwise the pull is not
	 * tracked.
	 */
	private void doActionDown(MotionEvent event) {
		if(!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent event) {
		mMoveY = (int) event.getY();
		// Covers drags that began mid-list: recording starts on the first move event after the
		// list reaches the top.
		if(!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}

		// Drag input is ignored while a refresh is running.
		if(mIsRecord && mRefreshState != RefreshState.REFRESH_ING) {	
			// Dividing by 3 damps the pull. With a header height of 60, a 150 px drag gives 50
			// (padding -10, PULL_REFRESH), and a 210 px drag gives 70, which is over 60, so the
			// state becomes RELEASE_REFRESH with padding +10.
			int moveHeight = (mMoveY - mStartY)/3;
			switch(mRefreshState){
				case NORMAL:
					if (moveHeight > 0) {  
						mHeaderLinearLayout.setPadding(0, moveHeight - mHeaderHeight, 0, 0);
						updateRefreshState(RefreshState.PULL_REFRESH);
					}
					break;
				case PULL_REFRESH:
					// Keeps the list pinned at the top while the header is being dragged.
					setSelection(0);
					mHeaderLinearLayout.setPadding(0, moveHeight - mHeaderHeight, 0, 0);
					// Dragging back above the start point resets to NORMAL and stops the list from
					// scrolling until the finger lifts.
					if(moveHeight < 0) {
						isScroller = false;
						updateRefreshState(RefreshState.NORMAL);
					}
					else if(moveHeight > mHeaderHeight) {
						updateRefreshState(RefreshState.RELEASE_REFRESH);
					}
					break;
				case RELEASE_REFRESH:
					setSelection(0);
					mHeaderLinearLayout.setPadding(0, moveHeight - mHeaderHeight, 0, 0);
					// Moving back below the threshold drops back to PULL_REFRESH; moving above the
					// start point drops to NORMAL.
					if(moveHeight >= 0 && moveHeight <= mHeaderHeight) { 
						updateRefreshState(RefreshState.PULL_REFRESH);
					}
					else if(moveHeight < 0) {
						updateRefreshState(RefreshState.NORMAL);
					}
					break;
				case REFRESH_ING:
					break;
			}
		}
	}

	/**
	 * Ends a drag. A pull that did not pass the threshold snaps the header closed; one that did
	 * shows the whole header and starts a refresh.
	 */
	public void doActionUp(MotionEvent event) {
		// Both flags are reset on every release, so the next gesture starts fresh.
		mIsRecord = false; 
		isScroller = true;
		if (mRefreshState != RefreshState.REFRESH_ING) {					
			switch(mRefreshState){
				case PULL_REFRESH:
					mHeaderLinearLayout.setPadding(0, mHeaderHeight * (-1), 0, 0);
					updateRefreshState(RefreshState.NORMAL);
					break;
				case RELEASE_REFRESH:
					// Zero padding shows the header at its full height while refreshing.
					mHeaderLinearLayout.setPadding(0, 0, 0, 0);
					updateRefreshState(RefreshState.REFRESH_ING);
					if (pullListener != null) {
						pullListener.onRefresh();
					}
					break;
				case NORMAL:
				case REFRESH_ING:
					break;
			}
		}
	}
	
	/**
	 * Sets the header text and shows one of the pull arrow, release arrow or progress bar for the
	 * given state. NORMAL and PULL_REFRESH look the same.
	 */
	private void updateRefreshState(RefreshState state){	
		switch(state){
			case NORMAL:
				mHeaderTextView.setText("下拉刷新");
				mHeaderPullDownImageView.setVisibility(View.VISIBLE);
				mHeaderReleaseUpImageView.setVisibility(View.GONE);
				mHeaderProgressBar.setVisibility(View.GONE);
				break;
					
			case PULL_REFRESH:
				mHeaderTextView.setText("下拉刷新");
				mHeaderPullDownImageView.setVisibility(View.VISIBLE);
				mHeaderReleaseUpImageView.setVisibility(View.GONE);
				mHeaderProgressBar.setVisibility(View.GONE);
				break;
				
			case RELEASE_REFRESH:
				mHeaderTextView.setText("松开刷新");
				mHeaderPullDownImageView.setVisibility(View.GONE);
				mHeaderReleaseUpImageView.setVisibility(View.VISIBLE);
				mHeaderProgressBar.setVisibility(View.GONE);
				break;
					
			case REFRESH_ING:
				mHeaderTextView.setText("正在刷新...");
				mHeaderPullDownImageView.setVisibility(View.GONE);
				mHeaderReleaseUpImageView.setVisibility(View.GONE);
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		mRefreshState = state;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Called by the framework as the list scrolls; index 0 means the header row is at the top.
		mFirstItemIndex = firstVisibleItem;
	}
	
	public void setOnPullListener(OnPullListener pullListener) {
		this.pullListener = pullListener;
	}

	/**
	 * Callbacks fired when a refresh is triggered on release and when the footer is tapped.
	 */
	public interface OnPullListener {

		// 监听刷新事件
		void onRefresh();
		
		// 监听加载更多事件
		void onLoadMore();
	}

	private enum LoadMoreState {
		NORMAL, 
		LOAD_ING
	};
	
	private enum RefreshState {
		NORMAL, 				// 正常状态
		PULL_REFRESH, 			// 准备刷新
		RELEASE_REFRESH, 		// 松开刷新
		REFRESH_ING 			// 正在刷新
	};
	
	/**
	 * 刷新成功
	 */
	public void finishRefresh() {
		// Hides the header again and returns to NORMAL so pulls are accepted once more.
		mHeaderLinearLayout.setPadding(0, mHeaderHeight * (-1), 0, 0);
		updateRefreshState(RefreshState.NORMAL);
	}

	/**
	 * 加载成功
	 */
	public void finishLoadMore() {
		// Re-enables footer taps.
		updateLoadMoreState(LoadMoreState.NORMAL);
	}
	
	/**
	 * 隐藏footer
	 */
	public void hideFooter(){
		// Detaches the footer, so load-more taps can no longer happen.
		removeFooterView(mFooterLinearLayout);
	}

}
