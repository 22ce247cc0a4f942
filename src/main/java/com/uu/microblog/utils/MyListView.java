/*
 * Drives a pull-to-refresh header with a small state machine held in state. DONE hides the header
 * with a top padding of minus its height, PULL and RELEASE let the finger set that padding, and
 * REFRESHING pins it fully shown until onRefreshComplete. onTouchEvent moves between the states
 * and showState applies each state's look. A refresh ends on a data change of the registered
 * adapter, on a new adapter, or after a 15 s timeout. Touch events always reach ListView
 * afterwards, so normal scrolling keeps working.
 */
package com.uu.microblog.utils;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uu.microblog.Activities.R;
import com.uu.microblog.implement.ListViewOver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List with a pull-to-refresh header (layout head) at position 0, so item click handlers use
 * position-1. Dragging the list down from its top past the header's height and letting go asks
 * the ListViewOver for a refresh; the header goes back when the list gets new data.
 */
public class MyListView extends ListView {

    /**
     * DONE is the resting state; RELEASE means a lift now would refresh, PULL that it would not.
     */
    static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    // Finger distance per header pixel.
    static final int RATIO = 2;
    // A refresh whose data never comes (e.g. no network) ends after this many ms.
    static final long REFRESH_TIMEOUT = 15000;

    View headView;
    ImageView arrow;
    ProgressBar progress;
    TextView tips, lastUpdated;
    /**
     * Natural header height measured in init; a padding of -headHeight hides the header exactly
     * and 0 shows it fully.
     */
    int headHeight;
    int state = DONE;
    /**
     * True while the current gesture began at, or has reached, the top of the list; only then does
     * finger movement pull the header.
     */
    boolean tracking;
    float startY;
    Animation up, down;

    ListViewOver lvo;
    Activity act;
    ListAdapter observed;

    /**
     * Any notifyDataSetChanged on the registered adapter ends a refresh, and also snaps back a
     * header that is being pulled at that moment.
     */
    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onRefreshComplete();
        }
    };

    final Runnable timeout = new Runnable() {
        public void run() {
            onRefreshComplete();
        }
    };

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        // Falls back to the hosting context as the refresh target when it implements ListViewOver;
        // setAdapter with a non-null lvo overrides it.
        if (context instanceof ListViewOver) {
            lvo = (ListViewOver) context;
        }
        headView = LayoutInflater.from(context).inflate(R.layout.head, this, false);
        arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // Measured before any layout pass, because the header has not been laid out yet and
        // getHeight would still be 0.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        setHeadPadding(-headHeight);
        addHeaderView(headView, null, false);

        up = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        up.setDuration(250);
        // setFillAfter keeps the arrow rotated after the animation ends, so in RELEASE it stays
        // pointing up until down turns it back.
        up.setFillAfter(true);
        down = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        down.setDuration(200);
        down.setFillAfter(true);
        showState(DONE);
    }

    /**
     * Shows adapter (below the header) and makes lvo the target of pull-to-refresh. Called again
     * with the reloaded data, it also ends a running refresh.
     */
    public void setAdapter(ListAdapter adapter, Activity act, ListViewOver lvo) {
        this.act = act;
        if (lvo != null) {
            this.lvo = lvo;
        }
        setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headView == null) {
            // Still inside ListView's constructor (android:entries).
            super.setAdapter(adapter);
            return;
        }
        // The previous adapter is unregistered so its later changes cannot end a refresh on this
        // list.
        if (observed != null) {
            observed.unregisterDataSetObserver(observer);
        }
        observed = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        onRefreshComplete();
    }

    /** Ends a refresh: hides the header and stamps the update time. */
    public void onRefreshComplete() {
        // Drops any pending timeout so a stale one cannot end a later refresh early; the update
        // time is stamped only when a refresh actually ran.
        removeCallbacks(timeout);
        if (state == REFRESHING && lastUpdated != null) {
            lastUpdated.setText("最近更新: "
                    + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        }
        if (state != DONE) {
            showState(DONE);
        }
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, gestures only scroll the list; the header stays pinned until the
        // refresh ends.
        if (state != REFRESHING) {
            float y = ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = atTop();
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower in the list starts tracking once the list scrolls back
                // to its top, and the pull is measured from that point.
                if (!tracking && atTop()) {
                    tracking = true;
                    startY = y;
                }
                if (tracking) {
                    // Example: with headHeight 60, a finger 150 px below startY gives pull 75, so
                    // the state is RELEASE and the top padding 15; a 100 px drag gives pull 50,
                    // PULL and padding -10.
                    int pull = (int) ((y - startY) / RATIO);
                    if (pull <= 0) {
                        if (state != DONE) {
                            showState(DONE);
                        }
                    } else {
                        showState(pull >= headHeight ? RELEASE : PULL);
                        setHeadPadding(pull - headHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // Only a real lift in RELEASE starts a refresh; a cancel, or a lift in PULL, puts
                // the header back.
                if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                    showState(REFRESHING);
                    postDelayed(timeout, REFRESH_TIMEOUT);
                    if (lvo != null) {
                        lvo.requestUpdateListView(this);
                    }
                } else if (state != DONE) {
                    showState(DONE);
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    boolean atTop() {
        // The first child may sit up to one pixel above the top padding and still count as at the
        // top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop() - 1);
    }

    void setHeadPadding(int top) {
        headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
                headView.getPaddingBottom());
    }

    void showState(int newState) {
        int old = state;
        state = newState;
        if (progress != null) {
            progress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        }
        if (arrow != null) {
            // DONE and REFRESHING reset the arrow. PULL and RELEASE animate it only when the state
            // really changes, so the repeated PULL calls on each move do not restart the rotation.
            if (newState == REFRESHING || newState == DONE) {
                arrow.clearAnimation();
                arrow.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
            } else if (newState != old) {
                arrow.setVisibility(View.VISIBLE);
                if (newState == RELEASE) {
                    arrow.startAnimation(up);
                } else if (old == RELEASE) {
                    arrow.startAnimation(down);
                }
            }
        }
        if (tips != null) {
            tips.setText(newState == RELEASE ? "松开刷新"
                    : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
        }
        // PULL and RELEASE leave the padding to onTouchEvent, which sets it right after calling
        // showState.
        if (newState == DONE) {
            setHeadPadding(-headHeight);
        } else if (newState == REFRESHING) {
            setHeadPadding(0);
        }
    }

}
