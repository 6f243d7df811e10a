// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), a small working
// replacement: it wraps one content view between a ClassicsHeader and a ClassicsFooter. Pulling
// the content down past the header (while refresh is enabled) calls the refresh listener,
// pulling it up past the footer at its end (while load-more is enabled) calls the load-more
// listener; finishRefresh/finishLoadMore slide the header/footer away again.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;

    private TextView mHeader, mFooter;
    private View mContent;
    private boolean mEnableRefresh = true, mEnableLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private final int mTouchSlop;
    private int mState = IDLE;
    private float mDownY, mOffset;
    private boolean mDragging, mPullDown;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any number of children is accepted, and the last plain child becomes the content, while
        // the library throws when there are more than three children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                mHeader = (TextView) child;
            } else if (child instanceof ClassicsFooter) {
                mFooter = (TextView) child;
            } else {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null) {
            mFooter = new ClassicsFooter(getContext());
            addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (mHeader != null) {
            mHeader.measure(w, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mFooter.measure(w, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, w, h);
        }
        if (mHeader != null) {
            mHeader.layout(0, -mHeader.getMeasuredHeight(), w, 0);
            mFooter.layout(0, h, w, h + mFooter.getMeasuredHeight());
        }
        applyOffset(mOffset);
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public RefreshLayout finishRefresh(boolean success) {
        if (mState == REFRESHING) {
            mHeader.setText(success ? "刷新完成" : "刷新失败");
            finish();
        }
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (mState == LOADING) {
            mFooter.setText("加载完成");
            finish();
        }
        return this;
    }

    private void finish() {
        mState = IDLE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == IDLE) {
                    animateTo(0);
                }
            }
        }, 300);
    }

    /** True when the view or a view inside it can still scroll in that direction. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts a pull when the finger moved past the slop toward an enabled, reachable edge. */
    private boolean startDrag(float dy) {
        if (mState != IDLE || mContent == null || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mEnableRefresh && !canScroll(mContent, -1)) {
            mHeader.setText("下拉可以刷新");
        } else if (dy < 0 && mEnableLoadMore && !canScroll(mContent, 1)) {
            mFooter.setText("上拉加载更多");
        } else {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPullDown = dy > 0;
        mDownY += mPullDown ? mTouchSlop : -mTouchSlop;
        mState = PULLING;
        mDragging = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDrag(ev.getY() - mDownY);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev.getY() - mDownY)) {
                    float offset = (ev.getY() - mDownY) / 2;
                    offset = mPullDown ? Math.max(0, offset) : Math.min(0, offset);
                    if (mPullDown) {
                        mHeader.setText(offset >= mHeader.getHeight() ? "释放立即刷新" : "下拉可以刷新");
                    } else {
                        mFooter.setText(-offset >= mFooter.getHeight() ? "释放立即加载" : "上拉加载更多");
                    }
                    applyOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return mDragging;
    }

    private void release() {
        if (mOffset > 0 && mOffset >= mHeader.getHeight()) {
            mState = REFRESHING;
            mHeader.setText("正在刷新...");
            animateTo(mHeader.getHeight());
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mOffset < 0 && -mOffset >= mFooter.getHeight()) {
            mState = LOADING;
            mFooter.setText("正在加载...");
            animateTo(-mFooter.getHeight());
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            mState = IDLE;
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
