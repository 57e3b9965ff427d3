/*
 * Shows a panel of trending search keywords as tappable tags inside a scroll view. onFinishInflate
 * finds the title row, refresh control and ScrollView, and puts a FlowLayout inside the
 * ScrollView. After setData supplies the keyword list and activity, fillTrendingViews takes up to
 * 12 keywords from a circular cursor (startIndex) and adds one bold single-line TextView per
 * keyword. Once the FlowLayout finishes its next layout, the cursor moves back by the shortfall so
 * unplaced keywords lead the next fill. Tapping a tag opens SearchActivity with that keyword;
 * tapping refresh spins the icon, clears the tags and refills them with an animation.
 */
package com.brilevik.musicdownload.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilevik.musicdownload.R;
import com.brilevik.musicdownload.activity.SearchActivity;
import com.brilevik.musicdownload.base.MDApplication;
import com.brilevik.musicdownload.bean.model.TrendingSearchData;
import com.brilevik.musicdownload.util.ActivityLauncher;
import com.brilevik.musicdownload.util.ClickUtils;
import com.brilevik.musicdownload.util.DensityUtil;
import com.brilevik.musicdownload.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowView extends LinearLayout implements View.OnClickListener {
    private ImageView refreshIcon;
    private RotateAnimation refreshAnimation;
    /**
     * When false, onAnimationRepeat stops the icon spin; when true, onClick ignores refresh taps.
     */
    private boolean refreshing = false;

    private TextView titleView;
    private View refreshLayout;

    /**
     * Null until setData; refresh taps are ignored while null.
     */
    private ArrayList<TrendingSearchData> trendingData;


    private ScrollView trendingScroll;
    private FlowLayout flowLayout;

    private int itemVerticalPadding;
    private int itemHorizontalPadding;

    /**
     * Circular cursor into trendingData: getTrendingData advances it, shiftStartIndex moves it
     * back and resetTrending zeroes it.
     */
    private int startIndex;

    Activity activity;

    @Override
    public void onClick(View v) {
        // Acts only for the refresh control and only when ClickUtils.isClickAllowed() returns
        // true.
        if (v == refreshLayout && ClickUtils.isClickAllowed()) {
            if (trendingData == null) {
                return;
            }
            if (refreshing) {
                return;
            }
            refreshIcon.startAnimation(refreshAnimation);
            // Old tags must go first because fillTrendingViews only appends.
            clearFlowLayout();
            fillTrendingViews(true);
        }
    }

    /**
     * For -1 or an empty list, returns the stored list itself. Otherwise it walks from startIndex
     * with wrap-around, skipping null entries, and stops after count keys or one full lap.
     * Example: size 5, startIndex 3, count 3 takes indices 3, 4, 0 and leaves startIndex at 1.
     * trendingData must be non-null.
     */
    public List<TrendingSearchData> getTrendingData(int count) {  // 传入-1获取全部热词
        int size = trendingData.size();
        if (count == -1 || trendingData.size() == 0) {
            return trendingData;
        }
        List<TrendingSearchData> result = new ArrayList<TrendingSearchData>(count);
        int added = 0;
        int visited = 0;
        while (added < count && visited < size) {
            TrendingSearchData key = trendingData.get(startIndex);
            if (key != null) {
                result.add(key);
                added++;
            }
            startIndex++;
            visited++;
            startIndex %= size;
        }
        return result;
    }

    /**
     * Appends without clearing. An empty selection clears the panel instead. Marks the FlowLayout
     * for recoloring and arms the one-shot layout listener.
     */
    public void fillTrendingViews(boolean shouldAnimate) {
        // 12 must match the figure layoutListener subtracts from.
        List<TrendingSearchData> keys = getTrendingData(12);

        if (keys == null || keys.size() == 0) {
            clearFlowLayout();
            return;
        }
        for (int i = 0; i < keys.size(); i++) {
            TrendingSearchData key = keys.get(i);
            if (key != null) {
                LogUtil.log("trendingData: " + key.title);
                addTagView(key, shouldAnimate);
            }
        }
        if (flowLayout != null) {
            flowLayout.pendingRelayout = true;
            flowLayout.setLayoutResultListener(layoutListener);
        }
    }

    /**
     * Removes itself first so the cursor shifts only after the first layout following a fill.
     */
    private FlowLayout.LayoutResultListener layoutListener = new FlowLayout.LayoutResultListener() {
        @Override
        public void onLayoutFinished() {
            flowLayout.setLayoutResultListener(null);
            // Once per fill: if FlowLayout placed fewer than 12 tags, the shortfall is handed back to startIndex.
            int offset = flowLayout.getShowTotalCount() > 0 ? 12 - flowLayout.getShowTotalCount() : 0;
            shiftStartIndex(offset);
        }
    };

    /**
     * Moves the start back by shift so unplaced keywords come first next time. Example: size 20,
     * startIndex 3, shift 5: -2 becomes 20 - 2 = 18.
     */
    public void shiftStartIndex(int shift) {
        if (trendingData != null && trendingData.size() > 0) {
            //circular
            int size = trendingData.size();
            startIndex -= shift;
            startIndex = startIndex < 0 ? size + startIndex : startIndex;
            // Clamps when the shift exceeds the size: size 5, startIndex 1, shift 12 gives -11,
            // then -6, then 0.
            startIndex = startIndex < 0 ? 0 : startIndex;

        }
    }

    /**
     * The next fill starts again from the first keyword.
     */
    public void resetTrending() {
        clearFlowLayout();
        startIndex = 0;
    }

    private void startViewAnimation(View view) {
        // Grows from nothing to full size about the center while fading in, over 500 ms, and holds
        // the end state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        view.setAnimation(animationSet);
        animationSet.startNow();
    }

    public FlowView(Context context) {
        super(context);
        // The only constructor that sets the context field; the two-argument constructor leaves it
        // null.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each init step looks up children by id, so it can run only once inflation has added
        // them.
        initTitleAndRefresh();
        initViews();
        initRefreshAnimation();
    }


    private void initViews() {
        trendingScroll = findViewById(R.id.search_trending_view);
        // Stretches the FlowLayout to at least the ScrollView's height.
        trendingScroll.setFillViewport(true);
        flowLayout = new FlowLayout(getContext());
        // A 6 dp value serves as both the FlowLayout padding and the gaps between tags.
        int offset = (int) DensityUtil.dpToPx(6);
        flowLayout.setPadding(offset, offset, offset, offset);
        flowLayout.setHorizontalSpacing(offset);
        flowLayout.setVerticalSpacing(offset);
        trendingScroll.addView(flowLayout);
        itemVerticalPadding = (int) DensityUtil.dpToPx(8);
        itemHorizontalPadding = (int) DensityUtil.dpToPx(12);
    }

    private void initTitleAndRefresh() {
        View titleView = findViewById(R.id.search_trending_title);
        this.titleView = titleView.findViewById(R.id.title);
        this.titleView.setText(MDApplication.instance.getAppContext().getString(R.string.home_top_search));

        refreshIcon = titleView.findViewById(R.id.refresh);
        refreshIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        refreshIcon.setPadding(0,0,0,0);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setVisibility(VISIBLE);
        refreshLayout.setOnClickListener(this);
    }

    private void initRefreshAnimation() {
        // A full turn about the icon's center, repeating indefinitely at a steady 500 ms per turn.
        refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(500);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // With refreshing false, the first repeat clears the animation, so the icon stops
                // after one turn.
                if (!refreshing) {
                    refreshIcon.clearAnimation();
                }
            }
        });
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearFlowLayout() {
        // Clears each tag's animation, then removes every tag from the FlowLayout.
        int childCount = flowLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = flowLayout.getChildAt(i);
            child.clearAnimation();
        }
        flowLayout.removeAllViews();
    }

    private void addTagView(TrendingSearchData key, boolean shouldAnimate) {

        final String text = key.title;
        // An empty title adds no tag. The shown count is then lower, so the cursor shift returns
        // to this keyword on the next fill.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView textView = new TextView(getContext());

        Paint paint = new Paint();

        textView.setText(text);
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontalFadingEdgeEnabled(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);

        // Measures the text at the view's text size to choose a width before layout.
        paint.setTextSize(textView.getTextSize());
        int textWidth = (int) paint.measureText(textView.getText().toString());
        // Half of the screen width less 38 dp. Example: 1080 px at density 3 gives (1080 - 96 -
        // 18) / 2 = 483.
        int remainWidth = DensityUtil.getScreenWidth() - (int) DensityUtil.dpToPx(32) - (int) DensityUtil.dpToPx(6);
        remainWidth = remainWidth / 2;
        // Text wider than that gets exactly that width with a fading edge. Shorter text may grow
        // to it but is at least 80 dp wide.
        if (textWidth > remainWidth) {
            textView.setWidth(remainWidth);
            textView.setFadingEdgeLength((int) DensityUtil.dpToPx(14));
        } else {
            textView.setMaxWidth(remainWidth);
            textView.setMinWidth((int) DensityUtil.dpToPx(80));
        }

        if (shouldAnimate) {
            startViewAnimation(textView);
        }

        bindTagClick(textView, text);
        flowLayout.addView(textView);
    }

    private void bindTagClick(TextView textView, String text) {
        // The keyword is captured for the click, so it does not depend on the view's text later.
        textView.setOnClickListener(v -> onTagClick(text, v));
    }

    private void onTagClick(String keyword, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("search_key_word", keyword);
        // Passes the keyword to SearchActivity under "search_key_word", launched from the stored
        // activity.
        ActivityLauncher.launch(activity, bundle, SearchActivity.class, false);
    }

    /**
     * Stores the caller's list itself; it must be called before any fill or refresh. The cursor is
     * not reset here.
     */
    public void setData(Activity activity, ArrayList<TrendingSearchData> trending) {
        trendingData = trending;
        this.activity = activity;
    }

    /**
     * Set only by the single-argument constructor.
     */
    private Context context;
}
