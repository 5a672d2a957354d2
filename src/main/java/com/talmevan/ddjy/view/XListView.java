package com.talmevan.ddjy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmevan.ddjy.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the top of the list down
 * past the header's height and letting go calls onRefresh; pulling the end of the list up, or a tap
 * on the footer, calls onLoadMore while load more is enabled. The owner ends either with
 * stopRefresh / stopLoadMore once its data is in.
 */
public class XListView extends ListView {

	/** Finger travel per pixel the header or footer moves, so a pull feels heavy. */
	private static final float PULL_RATIO = 1.8f;
	/** How far (dp) the end of the list must be pulled up before letting go loads more. */
	private static final int LOAD_MORE_PULL = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no finger is down; the next touch event takes its y as the starting point.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header height held during a refresh, and the pull a release must exceed to start one.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	/**
	 * Pixels the footer is lifted by bottom padding; 0 when not pulled.
	 */
	private int mFooterPull;
	/**
	 * LOAD_MORE_PULL in pixels, e.g. 50 dp at density 2 is 100 px.
	 */
	private int mLoadMorePull;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header's content box starts 0 high (a list measures a 0-high row at its full
		// height, so the box inside it is sized, not the row); what it holds keeps its own height
		// and sits at the box's bottom, so a pull uncovers it from below.
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Must be an exact size in the layout: WRAP_CONTENT would read as -2 and no pull could
		// ever pass it.
		mHeaderHeight = ((View) mHeaderArrow.getParent()).getLayoutParams().height;
		// The header is adapter position 0, so getFirstVisiblePosition() == 0 means it is on
		// screen.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true); the default is load more off.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
		mLoadMorePull = (int) (LOAD_MORE_PULL * context.getResources().getDisplayMetrics().density);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Shows the footer and lets a tap or a pull at the end load the next page. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Hides the header again after a refresh; nothing happens when none is running. */
	public void stopRefresh() {
		// The flag is cleared first so setHeaderHeight shows the arrow and normal hint, not the
		// spinner.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/** Puts the footer back to its tap-to-load state after a load more. */
	public void stopLoadMore() {
		// Restores the hint that startLoadMore hid.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** The time shown under the header's hint as the last refresh. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A row or the footer may take the down event, so the pull is measured from here: the
		// first move this list gets once it takes over still counts from the finger's start.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event reached neither method, so its first delta is 0, not a
		// jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContent.getLayoutParams().height;
			// Once the header is partly open, an upward move shrinks it again even though deltaY
			// is negative.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// Finger travel is divided by PULL_RATIO, e.g. 180 px down opens 100 px; steps
				// under 1.8 px add nothing after the cast.
				setHeaderHeight(headerHeight + (int) (deltaY / PULL_RATIO));
				// Keeps the list pinned at the top while the header grows, instead of scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// deltaY is negative when moving up, so subtracting it increases the pull.
				setFooterPull(mFooterPull - (int) (deltaY / PULL_RATIO));
			}
			break;
		default:
			// Up or cancel: a pull past the header's height refreshes, a shorter one springs back;
			// likewise a long enough pull at the end loads more.
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				// Strictly greater than; a release at exactly mHeaderHeight springs back.
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// Read before setFooterPull(0) resets mFooterPull.
				boolean ready = mFooterPull > mLoadMorePull;
				setFooterPull(0);
				if (ready) {
					startLoadMore();
				}
			}
			break;
		}
		// Always passed on, so the list still scrolls and flings under a pull.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// Set before setHeaderHeight so the header shows the spinner and loading hint and stays
		// open until stopRefresh.
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks a tap during a load, so onLoadMore is called once per load until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** Sets how much of the header shows, and its arrow, spinner and hint to match. */
	private void setHeaderHeight(int height) {
		// Negative layout heights mean MATCH_PARENT or WRAP_CONTENT, so an over-shrunk header
		// would suddenly grow.
		if (height < 0) {
			height = 0;
		}
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.requestLayout();
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			boolean ready = height > mHeaderHeight;
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow flips once letting go would refresh.
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	/** Lifts the footer by the pulled distance and tells whether letting go will load more. */
	private void setFooterPull(int pull) {
		// Bottom padding lifts the footer; a pull pushed back below zero rests at 0.
		mFooterPull = pull < 0 ? 0 : pull;
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		mFooterHint.setText(mFooterPull > mLoadMorePull ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** Told when the user pulls to refresh and when the next page is wanted. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
