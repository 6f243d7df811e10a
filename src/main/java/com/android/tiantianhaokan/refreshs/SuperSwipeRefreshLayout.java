/*
 * Pull-to-refresh layout that hands horizontal swipes to its children. onInterceptTouchEvent
 * records the down point. Once a move goes sideways farther than the touch slop and farther than
 * it goes vertically, the layout stops intercepting until the gesture ends. Otherwise, normal
 * refresh interception applies.
 */
package com.android.tiantianhaokan.refreshs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    // 记录手指按下时的屏幕坐标
    private float startY;

    private float startX;

    // 记录是否正在左右拖动
    private boolean mIsVpDragger;

    // 记录手指可以移动最小距离
    private final int mTouchSlop;


    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 记录手指按下时的位置
                startY = ev.getY();
                startX = ev.getX();
                // 初始化标记
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move in it is passed through
                // without being measured again.
                if (mIsVpDragger) {
                    return false;
                }
                // 获取当前手指位置
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 如果是左右滑动
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
