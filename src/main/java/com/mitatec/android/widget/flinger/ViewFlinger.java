/*
 * Pages horizontally between full-size child screens. onMeasure and onLayout give each child the
 * flinger's own size and place child i at x = i * width, so showing screen i means scrollX = i *
 * width. Touches pass through onInterceptTouchEvent and onTouchEvent, which share the drag state
 * and the velocity tracker. A released drag ends in snapToScreen, which starts the Scroller and
 * keeps posting mSnapStep until endSnap commits mCurrentScreen and tells the listener. mNextScreen
 * is valid only between snapToScreen and endSnap, and stopSnap cancels a step queued on either the
 * handler or the view.
 */
package com.mitatec.android.widget.flinger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as full-size screens laid out side by side, one at a time. The user drags or
 * flings horizontally between them, and snapToScreen moves there programmatically.
 */
public class ViewFlinger extends ViewGroup {

    /**
     * Notified when a snap to a screen starts and when it ends.
     */
    public interface OnScreenChangeListener {

        /**
         * Called once the scroll has ended and newScreenIndex is the current screen.
         */
        void onScreenChanged( View newScreen, int newScreenIndex );

        /**
         * Called when the scroll towards newScreenIndex starts.
         */
        void onScreenChanging( View newScreen, int newScreenIndex );
    }

    /**
     * Marks mNextScreen when no snap runs; it can never clash with a screen, since screen indices
     * start at 0.
     */
    private static final int INVALID_SCREEN = -1;

    /**
     * Duration of a snap over one full screen width, in milliseconds.
     */
    private static final int SNAP_DURATION = 350;

    /**
     * Fling velocity, in dips per second, past which a release moves to the neighbour screen.
     */
    private static final int SNAP_VELOCITY_DIP = 400;

    /**
     * Delay between scroll steps while detached from a window, when there is no frame callback.
     */
    private static final int FRAME_DELAY = 16;

    /**
     * Drives the snap animation; isFinished() is how the rest of the class tells whether a snap is
     * running.
     */
    private final Scroller mScroller;

    /**
     * Bound to the main looper, so snap steps run on the UI thread even while the view is
     * detached.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Pixels a finger must travel sideways before a move counts as a drag.
     */
    private final int mTouchSlop;

    /**
     * Caps the measured fling velocity, in pixels per second.
     */
    private final int mMaximumVelocity;

    /**
     * SNAP_VELOCITY_DIP in pixels, e.g. 800 px/s at density 2.
     */
    private final int mSnapVelocity;

    /**
     * Obtained lazily on a gesture's first event and recycled in endDrag.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Screen the scroll rests on once no snap runs; only endSnap and addView change it.
     */
    private int mCurrentScreen;

    /**
     * Target of the snap in progress, or INVALID_SCREEN.
     */
    private int mNextScreen = INVALID_SCREEN;

    /**
     * X of the last move used for dragging; each move scrolls by the difference from it.
     */
    private float mLastMotionX;

    /**
     * Y of the ACTION_DOWN only, used to tell horizontal movement from vertical.
     */
    private float mLastMotionY;

    /**
     * While true, onInterceptTouchEvent returns true and moves scroll the content.
     */
    private boolean mIsBeingDragged;

    private OnScreenChangeListener mOnScreenChangeListener;

    /**
     * Steps the snap animation. It is posted instead of relying on computeScroll, so a snap also
     * ends when the view is never drawn.
     */
    private final Runnable mSnapStep = new Runnable() {

        public void run() {
            // Applies the next position while the scroll runs; after forceFinished this returns
            // false and the scroll stays where it is.
            if ( mScroller.computeScrollOffset() ) {
                scrollTo(mScroller.getCurrX(), 0);
            }
            // A zero-length scroll already reports finished on its first step, so endSnap runs at
            // once.
            if ( mScroller.isFinished() ) {
                endSnap();
            } else if ( isAttachedToWindow() ) {
                // While attached, the next step runs on the next frame.
                postOnAnimation(this);
            } else {
                mHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public ViewFlinger( Context context, AttributeSet attrs ) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Density converts dips to pixels, e.g. 400 * 1.5 = 600 px/s on a 1.5 density screen.
        mSnapVelocity = (int) ( SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density );
    }

    public void setOnScreenChangeListener( OnScreenChangeListener listener ) {
        mOnScreenChangeListener = listener;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    /**
     * While a snap is in progress this is still the screen it started from.
     */
    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public View getScreenAt( int index ) {
        return getChildAt(index);
    }

    /**
     * Every other addView variant ends up here. A screen inserted at or before the current one
     * moves the current index and the scroll along, so the same screen stays in view.
     */
    @Override
    public void addView( View child, int index, LayoutParams params ) {
        int count = getChildCount();
        // A negative index appends, so the new child lands at count.
        int position = ( index < 0 || index > count ) ? count : index;
        super.addView(child, index, params);
        // E.g. current screen 2 and a child inserted at 0: the old screen 2 is now child 3, so the
        // index becomes 3 and the scroll moves one width right. When there were no children
        // before, nothing shifts.
        if ( count > 0 && position <= mCurrentScreen ) {
            mCurrentScreen++;
            scrollBy(getWidth(), 0);
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Takes the spec sizes whatever their mode, so the flinger fills whatever size it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // EXACTLY makes every child exactly one screen in size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for ( int i = 0; i < getChildCount(); i++ ) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        int width = r - l;
        int height = b - t;
        for ( int i = 0; i < getChildCount(); i++ ) {
            // E.g. width 720: child 2 spans 1440 to 2160.
            getChildAt(i).layout(i * width, 0, ( i + 1 ) * width, height);
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-aligns to the current screen after a resize such as a rotation. A running snap is
        // left alone because endSnap scrolls to the target using the new width anyway.
        if ( mScroller.isFinished() ) {
            scrollTo(mCurrentScreen * w, 0);
        }
    }

    /**
     * Takes the gesture only for horizontal moves past the touch slop, so children keep their
     * clicks and vertical scrolling. A touch during a snap stops it and starts a drag.
     */
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        // Moves seen before the drag starts are also fed to the tracker, so they count towards the
        // fling.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // A running snap means the content is mid-move, so this touch grabs it at once
                // instead of waiting for the slop.
                mIsBeingDragged = !mScroller.isFinished();
                stopSnap();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfHorizontal(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
        }
        // Returning true takes the gesture from the child; the rest of it goes to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            // Reached when no child took the down, e.g. on an empty area.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                stopSnap();
                break;
            case MotionEvent.ACTION_MOVE:
                if ( !mIsBeingDragged ) {
                    startDragIfHorizontal(ev);
                }
                if ( mIsBeingDragged ) {
                    float x = ev.getX();
                    // The farthest scroll puts the last screen in view: 3 children at width 720
                    // give 1440, and no children give 0.
                    int maxScroll = Math.max(0, ( getChildCount() - 1 ) * getWidth());
                    // A finger moving left (x falls) raises scrollX, which brings the next screen
                    // in.
                    int scrollX = (int) ( getScrollX() + mLastMotionX - x );
                    mLastMotionX = x;
                    // Clamping stops the drag from going past the first or last screen.
                    scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    private void trackVelocity( MotionEvent ev ) {
        if ( mVelocityTracker == null ) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN ) {
            // A child may have kept the last gesture to itself, so its moves are stale
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startDragIfHorizontal( MotionEvent ev ) {
        float dx = Math.abs(ev.getX() - mLastMotionX);
        float dy = Math.abs(ev.getY() - mLastMotionY);
        // Needs more horizontal than vertical travel, so a mostly vertical move is left to the
        // children or the parent.
        if ( dx > mTouchSlop && dx > dy ) {
            mIsBeingDragged = true;
            // Moving the anchor to the current x keeps the content from jumping by the slop
            // distance on the first drag move.
            mLastMotionX = ev.getX();
            if ( getParent() != null ) {
                // Keeps an enclosing scrolling parent from taking the gesture back.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * A fast enough fling goes to the neighbour screen, anything else snaps to the nearest one. A
     * gesture that left the scroll between screens (a stopped snap) also snaps back.
     */
    private void endDrag( boolean release ) {
        if ( mIsBeingDragged && release ) {
            // Units of 1000 give pixels per second, capped at mMaximumVelocity.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            float velocityX = mVelocityTracker.getXVelocity();
            // A positive velocity means the finger moved right, towards the previous screen. At
            // the first or last screen the fling falls through to the nearest snap.
            if ( velocityX > mSnapVelocity && mCurrentScreen > 0 ) {
                snapToScreen(mCurrentScreen - 1);
            } else if ( velocityX < -mSnapVelocity && mCurrentScreen < getChildCount() - 1 ) {
                snapToScreen(mCurrentScreen + 1);
            } else {
                snapToDestination();
            }
        } else if ( mNextScreen == INVALID_SCREEN && getScrollX() != mCurrentScreen * getWidth() ) {
            snapToDestination();
        }
        mIsBeingDragged = false;
        if ( mVelocityTracker != null ) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest screen: with width 720, scrollX 1000 gives (1000 + 360) / 720 = 1
        // and scrollX 1100 gives 2.
        snapToScreen(width == 0 ? mCurrentScreen : ( getScrollX() + width / 2 ) / width);
    }

    /**
     * Scrolls to the screen at index, clamped to the valid range. onScreenChanging is called now,
     * onScreenChanged once the scroll has ended, also when index is already the current screen.
     */
    public void snapToScreen( int index ) {
        // A new snap replaces any running one, so only one mSnapStep is ever queued.
        stopSnap();
        // With no children this clamps to 0.
        int whichScreen = Math.max(0, Math.min(index, getChildCount() - 1));
        int width = getWidth();
        int delta = whichScreen * width - getScrollX();
        // Scales with distance, up to a cap: width 1080 and delta 540 give 350 * 540 / 1080 = 175
        // ms, and more than one screen still takes 350 ms. Zero width gives 0.
        int duration = width == 0 ? 0 : Math.min(SNAP_DURATION, SNAP_DURATION * Math.abs(delta) / width);

        mNextScreen = whichScreen;
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        // Posted rather than run, so when called on the main thread the first step comes after
        // onScreenChanging.
        mHandler.post(mSnapStep);

        if ( mOnScreenChangeListener != null ) {
            mOnScreenChangeListener.onScreenChanging(getChildAt(whichScreen), whichScreen);
        }
    }

    /**
     * Stops a snap in progress without ending it, leaving the scroll where it is.
     */
    private void stopSnap() {
        mHandler.removeCallbacks(mSnapStep);
        // The step may be queued on the handler or, through postOnAnimation, on the view, so both
        // queues are cleared.
        removeCallbacks(mSnapStep);
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
    }

    /**
     * The state is final before the listener runs, since it may add screens.
     */
    private void endSnap() {
        mCurrentScreen = mNextScreen;
        mNextScreen = INVALID_SCREEN;
        // Uses the current width, so a resize during the snap still ends aligned.
        scrollTo(mCurrentScreen * getWidth(), 0);
        if ( mOnScreenChangeListener != null ) {
            mOnScreenChangeListener.onScreenChanged(getChildAt(mCurrentScreen), mCurrentScreen);
        }
    }
}
