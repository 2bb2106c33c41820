/*
 * Draws a thin horizontal video progress bar with a thumb and no touch handling, so callers push
 * progress, max, colours and a play, pause or drag state into it. State changes resize the bar
 * through StateConfig; colour setters store values in fields and copy them into the Drawer's
 * paints. Every setter that changes what is shown calls invalidate, and onDraw then rebuilds the
 * bounds from the current fields in a fixed layer order. onMeasure reserves enough height for the
 * tallest dragging thumb, and the bar stays vertically centred inside that space.
 */
package com.example.uniplugin_component.azvideoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BottomProgressBar extends View {

    // ==================== 枚举 ====================
    public enum ProgressState {
        /**
         * Each state sets the bar thickness in pixels: PLAYING 4, PAUSED 10, DRAGGING 16. Only
         * DRAGGING swaps the round thumb for a rounded rectangle.
         */
        PLAYING, PAUSED, DRAGGING
    }

    // ==================== 状态配置 ====================
    private static class StateConfig {
        final float height;
        final boolean showThumb;

        StateConfig(float height, boolean showThumb) {
            this.height = height;
            this.showThumb = showThumb;
        }
    }

    // ==================== 绘制层管理 ====================
    private class Drawer {
        /**
         * The rectangles and path are reset on each frame rather than allocated per draw, and each
         * one is only valid during the draw call that sets it.
         */
        final RectF bgRect = new RectF();
        final RectF progressRect = new RectF();
        final RectF thumbRect = new RectF();
        final Path progressPath = new Path();
        final Paint bgPaint, progressPaint, thumbPaint;

        Drawer() {
            // The constructor reads the outer colour fields. This works because the drawer field
            // is declared after them, and Java runs field initialisers in textual order; if drawer
            // were moved above them, the paints would be built from zero colours.
            bgPaint = createPaint(bgColor, bgAlpha, Paint.Style.FILL);
            progressPaint = createPaint(progressColor, progressAlpha, Paint.Style.FILL);
            thumbPaint = createPaint(thumbColor, 255, Paint.Style.FILL);
        }

        private Paint createPaint(int color, int alpha, Paint.Style style) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Paint.setColor also replaces alpha with the colour int's own alpha, so setAlpha must
            // come after it or the configured alpha is lost.
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStyle(style);
            return paint;
        }

        /**
         * The thumb paint gets only its colour here, so its alpha becomes the colour's own alpha
         * (opaque for the default white) rather than thumbAlpha.
         */
        void updateColors() {
            bgPaint.setColor(bgColor);
            bgPaint.setAlpha(bgAlpha);
            progressPaint.setColor(progressColor);
            progressPaint.setAlpha(progressAlpha);
            thumbPaint.setColor(thumbColor);
        }

        void updateThumbAlpha(float alpha) {
            // Maps 0..1 to 0..255 by truncation, for example 0.5 gives 127.
            thumbPaint.setAlpha((int) (alpha * 255));
        }
    }

    // ==================== 核心属性 ====================
    private int currentProgress = 0;
    private int maxProgress = 100;
    private ProgressState currentState = ProgressState.PLAYING;

    private float currentHeight = Constants.PLAYING_HEIGHT;
    /**
     * The radius is half the height, so both ends of the bar are full semicircles.
     */
    private float currentCornerRadius = Constants.PLAYING_HEIGHT / 2f;
    /**
     * Only 1 or 0 is ever assigned; isThumbVisible treats anything above 0.01 as visible.
     */
    private float thumbAlpha = 1f;

    // 颜色配置 - 白色为主进度条,半透明白色为背景
    private int bgColor = Constants.DEFAULT_BG_COLOR;
    private int progressColor = Constants.DEFAULT_PROGRESS_COLOR;
    private int thumbColor = Constants.DEFAULT_THUMB_COLOR;
    private int bgAlpha = Constants.DEFAULT_BG_ALPHA;
    private int progressAlpha = Constants.DEFAULT_PROGRESS_ALPHA;

    // 功能开关
    private boolean enableRoundCorner = true;

    private final Drawer drawer = new Drawer();

    // ==================== 构造函数 ====================
    public BottomProgressBar(Context context) {
        this(context, null);
    }

    public BottomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    // ==================== 初始化 ====================
    private void initialize() {
        resetToPlayingState();
    }

    private void resetToPlayingState() {
        currentState = ProgressState.PLAYING;
        currentHeight = Constants.PLAYING_HEIGHT;
        currentCornerRadius = Constants.PLAYING_HEIGHT / 2f;
        thumbAlpha = 1f;
        // The thumb paint must match thumbAlpha, because drawThumb checks the field but paints
        // with the paint's alpha.
        drawer.updateThumbAlpha(1f);
    }

    // ==================== 状态管理 ====================
    public void setState(ProgressState state) {
        // A repeated state is ignored without repainting, which is why reset calls invalidate
        // itself.
        if (currentState == state) return;

        currentState = state;
        // Every config has showThumb true, so any real state change restores thumbAlpha to 1 and
        // undoes an earlier setThumbVisible(false).
        applyStateConfig(getStateConfig(state));
        invalidate();
    }

    private StateConfig getStateConfig(ProgressState state) {
        switch (state) {
            case PLAYING:
                return new StateConfig(Constants.PLAYING_HEIGHT, true);
            case PAUSED:
                return new StateConfig(Constants.PAUSED_HEIGHT, true);
            case DRAGGING:
                return new StateConfig(Constants.DRAGGING_HEIGHT, true);
            default:
                return new StateConfig(Constants.PLAYING_HEIGHT, true);
        }
    }

    private void applyStateConfig(StateConfig config) {
        currentHeight = config.height;
        currentCornerRadius = currentHeight / 2f;
        thumbAlpha = config.showThumb ? 1f : 0f;
        drawer.updateThumbAlpha(thumbAlpha);
    }

    public void setPaused(boolean isPaused) {
        // Unpausing goes to PLAYING even when the current state is DRAGGING; setDragging(false)
        // likewise leaves PAUSED for PLAYING.
        setState(isPaused ? ProgressState.PAUSED : ProgressState.PLAYING);
    }

    public void setDragging(boolean isDragging) {
        setState(isDragging ? ProgressState.DRAGGING : ProgressState.PLAYING);
    }

    // ==================== 属性设置 ====================
    public void setMax(int max) {
        // A positive max also keeps calculateProgressWidth from dividing by zero.
        if (max <= 0) {
            throw new IllegalArgumentException("maxProgress must be greater than 0");
        }
        this.maxProgress = max;
        // Progress is pulled down to the new max: max 50 with progress 80 gives 50. Progress is
        // never below 0 here, because setProgress already clamps it.
        this.currentProgress = Math.min(currentProgress, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so with max 100, 150 becomes 100 and -5 becomes 0.
        this.currentProgress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public int getProgress() {
        return currentProgress;
    }

    public int getMax() {
        return maxProgress;
    }

    // ==================== 颜色设置 ====================
    public void setColors(int progressColor, int bgColor, int thumbColor) {
        this.progressColor = progressColor;
        this.bgColor = bgColor;
        this.thumbColor = thumbColor;
        drawer.updateColors();
        invalidate();
    }

    public void setProgressColor(int color, int alpha) {
        this.progressColor = color;
        // Only the low 8 bits are kept: 255 stays 255, and 300 becomes 44.
        this.progressAlpha = alpha & 0xFF;
        drawer.progressPaint.setColor(color);
        drawer.progressPaint.setAlpha(progressAlpha);
        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
        drawer.thumbPaint.setColor(color);
        invalidate();
    }

    public void setBackgroundColor(int color, int alpha) {
        this.bgColor = color;
        this.bgAlpha = alpha & 0xFF;
        drawer.bgPaint.setColor(bgColor);
        drawer.bgPaint.setAlpha(bgAlpha);
        invalidate();
    }

    // ==================== 显示控制 ====================
    public void setThumbVisible(boolean visible) {
        // The hidden thumb stays hidden only until the next state change, because applyStateConfig
        // sets alpha back to 1.
        thumbAlpha = visible ? 1f : 0f;
        drawer.updateThumbAlpha(thumbAlpha);
        invalidate();
    }

    public void setEnableRoundCorner(boolean enable) {
        if (enableRoundCorner != enable) {
            enableRoundCorner = enable;
            invalidate();
        }
    }

    // ==================== 状态查询 ====================
    public ProgressState getState() {
        return currentState;
    }

    public boolean isPlaying() {
        return currentState == ProgressState.PLAYING;
    }

    public boolean isPaused() {
        return currentState == ProgressState.PAUSED;
    }

    public boolean isDragging() {
        return currentState == ProgressState.DRAGGING;
    }

    public boolean isThumbVisible() {
        // Uses a small threshold instead of comparing exactly with zero.
        return thumbAlpha > 0.01f;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    public float getThumbAlpha() {
        return thumbAlpha;
    }

    public boolean isRoundCornerEnabled() {
        return enableRoundCorner;
    }

    // ==================== 绘制逻辑 ====================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until layout gives the view a non-zero size.
        if (!validateDrawConditions()) return;

        // The order sets the stacking: the track first, the fill over it, then the thumb on top.
        drawBackground(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
    }

    private boolean validateDrawConditions() {
        return getWidth() > 0 && getHeight() > 0 && maxProgress > 0;
    }

    private void drawBackground(Canvas canvas) {
        float[] bounds = calculateBounds();
        // The track spans the full view width, ignoring horizontal padding, while its vertical
        // band comes from calculateBounds.
        drawer.bgRect.set(0, bounds[0], getWidth(), bounds[1]);

        if (enableRoundCorner && currentCornerRadius > 0) {
            canvas.drawRoundRect(drawer.bgRect, currentCornerRadius, currentCornerRadius, drawer.bgPaint);
        } else {
            canvas.drawRect(drawer.bgRect, drawer.bgPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        float progressWidth = calculateProgressWidth();
        // At zero progress no fill is drawn, but the thumb is still drawn afterwards.
        if (progressWidth <= 0) return;

        float[] bounds = calculateBounds();
        if (enableRoundCorner && currentCornerRadius > 0) {
            drawRoundedProgress(canvas, progressWidth, bounds[0], bounds[1]);
        } else {
            drawer.progressRect.set(0, bounds[0], progressWidth, bounds[1]);
            canvas.drawRect(drawer.progressRect, drawer.progressPaint);
        }
    }

    private void drawRoundedProgress(Canvas canvas, float progressWidth, float top, float bottom) {
        // When the fill is no wider than the bar is tall, a circle is drawn instead. For example,
        // with height 4 and width 1 the radius is 2 and the centre is at x=1, so the circle
        // reaches from -1 to 3 and is clipped on the left.
        if (progressWidth <= currentHeight) {
            float radius = currentHeight / 2f;
            canvas.drawCircle(Math.min(progressWidth, radius), getContentCenterY(), radius, drawer.progressPaint);
        } else if (currentProgress >= maxProgress) {
            drawer.progressRect.set(0, top, progressWidth, bottom);
            canvas.drawRoundRect(drawer.progressRect, currentCornerRadius, currentCornerRadius, drawer.progressPaint);
        } else {
            // For partial progress the left end is rounded and the right end is square, so the
            // fill looks cut off at the play position.
            createRoundedProgressPath(progressWidth, top, bottom);
            canvas.drawPath(drawer.progressPath, drawer.progressPaint);

            if (progressWidth - currentCornerRadius > 0) {
                // Fills the last radius-wide strip of the fill as a plain rectangle, over the
                // square right end of the path.
                canvas.drawRect(progressWidth - currentCornerRadius, top,
                    progressWidth, bottom, drawer.progressPaint);
            }
        }
    }

    /**
     * Each quadTo uses the corner point as its control point, which gives a curve close to a
     * quarter arc of radius currentCornerRadius on the left. The right side is made only of
     * straight lines, so that end stays square.
     */
    private void createRoundedProgressPath(float progressWidth, float top, float bottom) {
        drawer.progressPath.reset();
        drawer.progressPath.moveTo(currentCornerRadius, top);
        drawer.progressPath.lineTo(progressWidth, top);
        drawer.progressPath.lineTo(progressWidth, top + currentCornerRadius);
        drawer.progressPath.lineTo(progressWidth, bottom - currentCornerRadius);
        drawer.progressPath.lineTo(progressWidth, bottom);
        drawer.progressPath.lineTo(currentCornerRadius, bottom);
        drawer.progressPath.quadTo(0, bottom, 0, bottom - currentCornerRadius);
        drawer.progressPath.lineTo(0, top + currentCornerRadius);
        drawer.progressPath.quadTo(0, top, currentCornerRadius, top);
        drawer.progressPath.close();
    }

    private void drawThumb(Canvas canvas) {
        if (!isThumbVisible()) return;

        // The width is at least 1 pixel, so the thumb has a position even at zero progress;
        // calculateThumbX then keeps it inside the view.
        float progressWidth = Math.max(calculateProgressWidth(), 1);
        if (currentState == ProgressState.DRAGGING) {
            drawRoundRectThumb(canvas, progressWidth);
        } else {
            drawCircleThumb(canvas, progressWidth);
        }
    }

    private void drawCircleThumb(Canvas canvas, float progressWidth) {
        // Because THUMB_SCALE is 2, the radius equals the bar height: 4 pixels when playing and 10
        // when paused.
        float radius = currentHeight * Constants.THUMB_SCALE / 2f;
        float centerX = calculateThumbX(progressWidth, radius);
        canvas.drawCircle(centerX, getContentCenterY(), radius, drawer.thumbPaint);
    }

    private void drawRoundRectThumb(Canvas canvas, float progressWidth) {
        // At the dragging height of 16 this gives height 41.6, width 29.12 and corner radius
        // 16.64.
        float height = currentHeight * Constants.THUMB_SCALE * Constants.DRAGGING_THUMB_HEIGHT_SCALE;
        float width = height * Constants.DRAGGING_THUMB_WIDTH_SCALE;
        float radius = height * Constants.DRAGGING_THUMB_CORNER_RATIO;
        float halfWidth = width / 2f;
        float centerX = calculateThumbX(progressWidth, halfWidth);
        float centerY = getContentCenterY();

        drawer.thumbRect.set(
            centerX - halfWidth,
            centerY - height / 2f,
            centerX + halfWidth,
            centerY + height / 2f
        );
        canvas.drawRoundRect(drawer.thumbRect, radius, radius, drawer.thumbPaint);
    }

    // ==================== 辅助方法 ====================
    private float getContentCenterY() {
        // This is the vertical midpoint of the padded content area, and it matches the centre used
        // by calculateBounds when the bar fits.
        return (getPaddingTop() + (getHeight() - getPaddingBottom())) / 2f;
    }

    private float[] calculateBounds() {
        float contentTop = getPaddingTop();
        float contentBottom = getHeight() - getPaddingBottom();
        // The bar is centred, then kept from going past the content bottom and then the content
        // top. With top 0, bottom 40 and height 4 it gives 18..22. With a content height of 2 it
        // gives 0..4, so the bar spills below the content instead of above it.
        float top = Math.max(contentTop,
            Math.min(contentBottom - currentHeight,
                (contentBottom - contentTop - currentHeight) / 2f + contentTop));
        return new float[]{top, top + currentHeight};
    }

    private float calculateProgressWidth() {
        // Float division avoids integer truncation: progress 25 of 100 on a 400-pixel view gives
        // 100.
        return ((float) currentProgress / maxProgress) * getWidth();
    }

    private float calculateThumbX(float progressWidth, float margin) {
        // The margin is the thumb's half-width, so the thumb stays fully inside the view. On a
        // 300-pixel view with margin 4, positions 0 and 300 become 4 and 296.
        return Math.max(margin, Math.min(progressWidth, getWidth() - margin));
    }

    // ==================== 测量 ====================
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveHeight(heightMeasureSpec, calculateMaxHeight());
        // The width is always the spec size, whatever the mode; only the height is negotiated.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private int calculateMaxHeight() {
        // This is the height of the dragging thumb, (int)41.6 = 41, plus vertical padding, so no
        // state needs more room than this.
        return (int) (Constants.DRAGGING_HEIGHT * Constants.THUMB_SCALE * Constants.DRAGGING_THUMB_HEIGHT_SCALE)
            + getPaddingTop() + getPaddingBottom();
    }

    private int resolveHeight(int measureSpec, int desiredHeight) {
        int size = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                // AT_MOST lets the parent shrink the view below the desired height, and then
                // calculateBounds clamps the bar into the smaller space.
                return Math.min(desiredHeight, size);
            case MeasureSpec.UNSPECIFIED:
            default:
                return desiredHeight;
        }
    }

    // ==================== 工具方法 ====================
    public void reset() {
        // Progress is set directly, bypassing setProgress. If the state is already PLAYING,
        // setState returns without repainting, so the invalidate below makes the cleared progress
        // show.
        currentProgress = 0;
        setState(ProgressState.PLAYING);
        invalidate();
    }

    // ==================== 常量定义 ====================
    private static class Constants {
        // 状态高度配置
        static final float PLAYING_HEIGHT = 4f;
        static final float PAUSED_HEIGHT = 10f;
        static final float DRAGGING_HEIGHT = 16f;

        // 白色主题配色 - 增强可见度
        static final int DEFAULT_BG_COLOR = Color.parseColor("#FFFFFF");      // 纯白背景
        static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFFFFF"); // 纯白进度
        static final int DEFAULT_THUMB_COLOR = Color.WHITE;                   // 纯白滑块

        // Alpha 值 - 提高为主进度条以增强对比度
        static final int DEFAULT_BG_ALPHA = 51;      // 20%不透明度,背景更淡
        static final int DEFAULT_PROGRESS_ALPHA = 153; // 60%不透明度,进度更明显

        // 滑块配置
        static final float THUMB_SCALE = 2f;
        static final float DRAGGING_THUMB_HEIGHT_SCALE = 1.3f;
        static final float DRAGGING_THUMB_WIDTH_SCALE = 0.7f;
        static final float DRAGGING_THUMB_CORNER_RATIO = 0.4f;
    }
}
