/*
 * Wraps child views into rows and stretches each row to fill the width. onMeasure rebuilds
 * `lines`: each child goes into a FlowLine until the row's width is used up or it holds three
 * children, and no more rows are started once maxLines rows exist. Children left over are measured
 * but never laid out. onLayout may first restyle rows of two or three TextViews, giving one random
 * child a color taken from a queue and the rest a fixed color. It then lets each FlowLine position
 * its children and notifies the listener. getShowTotalCount reports how many children were placed
 * in rows.
 */
package com.brilevik.musicdownload.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevik.musicdownload.util.UiThreadUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FlowLayout extends ViewGroup {

    /**
     * One row: keeps its children in order, the sum of their measured widths, and the tallest
     * measured height.
     */
    class FlowLine {
        int totalWidth = 0;
        int maxHeight = 0;
        List<View> views = new ArrayList<View>();

        /**
         * totalWidth excludes spacing; layoutViews adds horizontalSpacing between children itself.
         */
        public void addView(final View view) {
            views.add(view);
            totalWidth += view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            maxHeight = (maxHeight < height) ? height : maxHeight;
        }

        public int getCount() {
            return views.size();
        }

        public List<View> getViews() {
            return views;
        }

        // 为每一个 view 重新设置宽度以填满整行，基于 totalWidth 计算
        public void layoutViews(int l, int t) {      //(l,t)是这行左上角的坐标
            int cc = getCount();
            // Example: measured width 400, padding 10 and 10, totalWidth 300, spacing 6, three
            // children: 400 - 20 - 300 - 12 = 68.
            int rightToSpace = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth - horizontalSpacing * (cc - 1);     //剩余的横向空间
            if (rightToSpace >= 0) {
                // rightToSpace / cc is integer division before the 0.5 is added: 68 / 3 = 22, so
                // each child gains 22 and 2 px stay unused at the right.
                int averageAdd = (int) (rightToSpace / cc + 0.5);               //每个 view 平均增加的宽度
                for (int i = 0; i < cc; ++i) {
                    View child = views.get(i);
                    int width = child.getMeasuredWidth();
                    int height = child.getMeasuredHeight();
                    // Vertical centering inside the row: maxHeight 60 and height 50 give a top
                    // offset of 5.
                    int padding = (int) ((double) (maxHeight - height) / 2 + 0.5);
                    padding = padding < 0 ? 0 : padding;
                    width += averageAdd;
                    // Writes the stretched width into the child's own LayoutParams.
                    LayoutParams params = child.getLayoutParams();
                    params.width = width;
                    // When averageAdd is 0, the measured width already equals width, so no new
                    // measure is needed.
                    if (averageAdd > 0) {
                        // 重新 measure，averageAdd 必须大于 0
                        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    }
                    child.layout(l, t + padding, l + width, t + height + padding);
                    // Advances the left edge past this child plus one gap, so the next child
                    // starts after it.
                    l += width + horizontalSpacing;
                }
            } else if (cc == 1) {         //如果这一行只有一个 view，那么直接调用 layout 而不需要改变其宽度
                // An oversized lone child keeps its measured width and sits at the row's top, with
                // no centering offset.
                View child = views.get(0);
                child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Pixel gaps between children in a row and between rows. Setters request a layout only when
     * the value changes.
     */
    private int horizontalSpacing = 3;
    private int verticalSpacing = 3;

    /**
     * Pools that refill the color queues when they run empty.
     */
    private static final String[] normalColors = {
            "#e3ebf5",
            "#e3ebf5",
            "#e3ebf5",
            "#e3ebf5"};
    private static final String[] pressedColors = {
            "#d9e1eb",
            "#d9e1eb",
            "#d9e1eb",
            "#d9e1eb"};

    /**
     * Consumed front first by getColor and getPressedColor, so successive highlighted views take
     * successive entries.
     */
    private LinkedList<String> normalColorQueue = new LinkedList<>();
    private LinkedList<String> pressedColorQueue = new LinkedList<>();

    /**
     * Makes onLayout skip positioning on its first call unless the bounds changed.
     */
    boolean firstLayout = true;

    /**
     * Running width of the open row, including one horizontalSpacing after each child placed in
     * it.
     */
    private int currentLineWidth = 0;

    /**
     * Cleared and rebuilt on each measure. onLayout and getShowTotalCount both read it.
     */
    public final List<FlowLine> lines = new ArrayList<FlowLine>();
    public FlowLine currentLine = null;                           //current line

    /**
     * Row cap: startNewLine refuses to open another row once lines.size() reaches this.
     */
    private int maxLines = 4;

    /**
     * Consumed and reset by onLayout, so colors are reassigned once per request.
     */
    public boolean pendingRelayout = true;                  //下次 layout 时重新分配每个 view 的背景色

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayoutSafely();
        }
    }


    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayoutSafely();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayoutSafely();
        }
    }

    /**
     * Sends requestLayout through UiThreadUtil.runOnUiThread instead of calling it directly.
     */
    private void requestLayoutSafely() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public FlowLayout(Context context) {
        super(context);
        // currentLine is never null after construction; resetLines replaces it on each measure.
        currentLine = new FlowLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // w and h are the content sizes inside the padding. Rows are filled against w.
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int h = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);


        resetLines();
        int cc = getChildCount();
        for (int i = 0; i < cc; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // An EXACTLY parent spec becomes AT_MOST for children, so each child takes its
                // natural size up to the content size; other modes pass through unchanged.
                child.measure(MeasureSpec.makeMeasureSpec(w, wMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : wMode),
                        MeasureSpec.makeMeasureSpec(h, hMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : hMode));
                int childWidth = child.getMeasuredWidth();
                // The child's width is added before the fit test, so the check includes this
                // child.
                currentLineWidth += childWidth;
                if (currentLineWidth <= w) {        //在一行的宽度以内
                    currentLine.addView(child);
                    // Example, w 300 and spacing 6: children of 140 and 140 reach 292, and the row
                    // stays open with two children. A third child of 100 makes 392 > 300, so the
                    // else branch starts a new row and the total becomes 100 + 6 = 106.
                    currentLineWidth += horizontalSpacing;
                    if (currentLineWidth >= w) {
                        boolean isStartNewLineSuccess = startNewLine();
                        // A false result means maxLines rows exist; the loop stops and the
                        // remaining children get no row.
                        if (!isStartNewLineSuccess) {
                            break;
                        }
                    } else if (currentLine.getCount() == 3) {
                        boolean isStartNewLineSuccess = startNewLine();
                        if (!isStartNewLineSuccess) {
                            break;
                        }
                    }
                } else {
                    // A child wider than the row that starts an empty row takes the row alone, and
                    // the row closes at once.
                    if (currentLine.getCount() == 0) {          //加上这个元素就超出范围了，但它是该行的唯一一个元素
                        currentLine.addView(child);
                        boolean isStartNewLineSuccess = startNewLine();
                        if (!isStartNewLineSuccess) {
                            break;
                        }
                    } else {
                        // If no new row may be opened, this child is dropped along with all later
                        // ones.
                        boolean isStartNewLineSuccess = startNewLine();
                        if (!isStartNewLineSuccess) {
                            break;
                        }
                        currentLine.addView(child);
                        currentLineWidth += childWidth + horizontalSpacing;
                    }
                }
            }
        }
        if (null != currentLine && currentLine.getCount() > 0) {
            // After a break, startNewLine has already added currentLine, so the contains check
            // stops a second copy.
            if (!lines.contains(currentLine)) {
                lines.add(currentLine);
            }
        }

        // Width is always the full spec size. Height example: three rows of 40, spacing 6, padding
        // 6 and 6 give 120 + 12 + 12 = 144, then resolveSize applies the spec.
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int rowCount = lines.size();
        int maxH = 0;
        for (int i = 0; i < rowCount; ++i) {
            FlowLine line = lines.get(i);
            maxH += line.maxHeight;
        }
        h = verticalSpacing * Math.max(rowCount - 1, 0) + maxH + (getPaddingTop() + getPaddingBottom());
        h = resolveSize(h, heightMeasureSpec);
        setMeasuredDimension(maxW, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Colors are assigned before the firstLayout check, so they apply even on a call that
        // skips positioning.
        if (pendingRelayout) {
            pendingRelayout = false;
            applyRandomColors();
        }
        if (firstLayout && (!changed)) {
            // Skipped calls also skip the listener.
            return;
        }
        firstLayout = false;

        int ll = getPaddingLeft();
        int tt = getPaddingTop();
        int cc = lines.size();
        for (int i = 0; i < cc; ++i) {
            FlowLine line = lines.get(i);
            line.layoutViews(ll, tt);               //重新对每个 view 设置宽度，再次大部分的元素不需要再 measure
            // Rows stack downward by each row's tallest child plus one vertical gap.
            tt += line.maxHeight + verticalSpacing;
        }
        // Called after every layout that positions rows; FlowView's listener unregisters itself on
        // its first call.
        if (null != layoutResultListener) {
            layoutResultListener.onLayoutFinished();
        }
    }

    private void resetLines() {
        lines.clear();
        currentLine = new FlowLine();
        currentLineWidth = 0;
    }

    /**
     * Always records the current row. With maxLines 4, the fourth call makes the size 4 and
     * returns false, leaving currentLine pointing at the row just added.
     */
    private boolean startNewLine() {
        lines.add(currentLine);
        if (lines.size() < maxLines) {
            currentLine = new FlowLine();
            currentLineWidth = 0;
            return true;
        }
        return false;
    }

    /**
     * Counts only children placed in rows; children cut off by maxLines or width are not included.
     */
    public int getShowTotalCount() {
        int count = 0;
        for (int i = 0; i < lines.size(); i++) {
            FlowLine flowLine = lines.get(i);
            count += flowLine.getCount();
        }
        return count;
    }

    /**
     * Rows of one child keep their current colors. Each child in a row of two or three is cast to
     * TextView, so children must be TextViews.
     */
    public void applyRandomColors() {
        if (lines == null || lines.size() == 0) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            FlowLine flowLine = lines.get(i);
            List<View> views = flowLine.getViews();
            if (views.size() < 2 || views.size() > 3) {
                continue;
            }
            // Picks which child in this row gets the queued colors.
            int index = new Random().nextInt(views.size());
            for (int j = 0; j < views.size(); j++) {
                TextView view = (TextView) views.get(j);
                if (j == index) {
                    setOtherBgAndTextColor(view);

                } else {
                    setWhiteBgAndTextColor(view);
                }
            }
        }
    }

    private void setOtherBgAndTextColor(TextView view) {
        // Takes the next entry from each queue, so both queues advance together.
        ViewStyler.applyColors(view, getColor(), getPressedColor(), Color.parseColor("#666666"));
    }

    private void setWhiteBgAndTextColor(TextView view) {
        ViewStyler.applyColors(view, "#e3ebf5", "#d9e1eb", Color.parseColor("#666666"));
    }

    private void fillNormalColors() {
        int size = normalColors.length;
        for (int i = 0; i < size; i++) {
            // i % size equals i here, so each refill appends one copy of the array.
            normalColorQueue.add(normalColors[i % size]);
        }
    }

    private void fillPressedColors() {
        int size = pressedColors.length;
        for (int i = 0; i < size; i++) {
            pressedColorQueue.add(pressedColors[i % size]);
        }
    }

    /**
     * Refills when empty, then takes the first entry, cycling through the pool indefinitely.
     */
    private String getColor() {
        if (normalColorQueue == null || normalColorQueue.size() == 0) {
            fillNormalColors();
        }
        return normalColorQueue.removeFirst();
    }

    private String getPressedColor() {
        if (pressedColorQueue == null || pressedColorQueue.size() == 0) {
            fillPressedColors();
        }
        return pressedColorQueue.removeFirst();
    }

    private LayoutResultListener layoutResultListener;

    public void setLayoutResultListener(LayoutResultListener layoutResultListener) {
        this.layoutResultListener = layoutResultListener;
    }

    public interface LayoutResultListener {
        void onLayoutFinished();
    }


}
