/*
 * Turns touch input on a RecyclerView into swipe-direction events posted on the default EventBus.
 * Every touch event goes to a GestureDetector whose listener claims each gesture on the down
 * event. On a fling it picks a direction code from the start and end points and posts it as a
 * ScrollType.
 */
package com.selbelia.iroot.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selbelia.iroot.ScrollType;

import org.greenrobot.eventbus.EventBus;

public class MyRecyclerView extends RecyclerView {
    private GestureDetector mGestureDetector;

    public MyRecyclerView(@NonNull Context context) {
        super(context);
        // Instance field initializers run right after super(...), so gestureListener already
        // exists when each constructor hands it to the detector.
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the detector sees the events; RecyclerView's own touch handling is not called from
        // here.
        return mGestureDetector.onTouchEvent(event);
    }

    // 手势监听事件
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the later move and up events keep arriving and
            // a fling can be detected.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // 这个方法才是我们要必须要走的，直接按照指定方向如果速度大于0，则执行左右上下的操作
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so code 1 means the finger moved right, 2 left, 3 down and
            // 4 up. For example, a start at x 100 and an end at x 300 gives distanceLeft 200 and
            // code 1.
            float distanceLeft = e2.getX() - e1.getX();
            float distanceRight = e1.getX() - e2.getX();
            float distanceUp = e2.getY() - e1.getY();
            float distanceDown = e1.getY() - e2.getY();

            ScrollType type = new ScrollType();
            // The 120 px threshold applies to every branch, and each tests the velocity along its
            // own axis. Horizontal branches win for diagonal flings.
            if (distanceLeft > 120 && Math.abs(velocityX) > 0) {
                type.setType(1);
            } else if (distanceRight > 120 && Math.abs(velocityX) > 0) {
                type.setType(2);
            } else if (distanceUp > 120 && Math.abs(velocityY) > 0) {
                type.setType(3);
            } else if (distanceDown > 120 && Math.abs(velocityY) > 0) {
                type.setType(4);
            }


            // Posted even when no branch matched, in which case setType was never called.
            EventBus.getDefault().post(type);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
    };
}
