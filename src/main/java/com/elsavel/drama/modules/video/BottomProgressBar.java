/*
 * Draws a thin horizontal track with a filled progress part and a thumb. The track's thickness and
 * the thumb's shape change with a playing, paused or dragging state. Public setters update
 * progress, state, colours or thumb visibility and then call invalidate. onDraw then paints the
 * background, the fill and the thumb in that order, each placed by calculateBounds, which centres
 * a band currentHeight tall inside the vertical padding. The Drawer instance holds the paints and
 * reused shapes and reads the outer colour fields. onMeasure sizes the view's height to fit the
 * largest (dragging) thumb.
 */
package com.elsavel.drama.modules.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 底部进度条
 */
public class BottomProgressBar extends View {

    // ==================== 常量定义 ====================
    public static class Constants {
        // 基础尺寸
        static final float PLAYING_HEIGHT = 4f;     // 播放状态高度
        /**
         * Heights are used directly as canvas pixel sizes with no density conversion. A freshly
         * built bar uses the playing height.
         */
        static final float PAUSED_HEIGHT = 10f;    // 暂停状态高度
        static final float DRAGGING_HEIGHT = 16f;  // 拖拽状态高度

        // Thumb相关
        static final float THUMB_SCALE = 2.0f;                    // thumb尺寸倍数（相对于轨道高度）
        static final float DRAGGING_THUMB_WIDTH_SCALE = 0.7f;     // 拖拽时thumb宽度倍数（相对于拖拽thumb高度）
        static final float DRAGGING_THUMB_HEIGHT_SCALE = 1.3f;    // 拖拽时thumb高度倍数（相对于圆形thumb直径）
        static final float DRAGGING_THUMB_CORNER_RATIO = 0.4f;    // 拖拽时thumb圆角比例（圆角半径 = thumb高度 * 比例）


        // 默认颜色
        static final int DEFAULT_BG_ALPHA = 51;       // 背景透明度 20%
        static final int DEFAULT_PROGRESS_ALPHA = 153; // 进度透明度 60%
        static final int DEFAULT_THUMB_COLOR = Color.WHITE;

        /**
         * parseColor yields opaque white; the separate alpha constants take effect only because
         * setAlpha is applied after setColor in the Drawer.
         */
        static final int DEFAULT_BG_COLOR = Color.parseColor("#FFFFFF");       // 默认背景白色
        static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFFFFF"); // 默认进度白色

        private Constants() {}
    }

    // ==================== 内部类定义 ====================

    /**
     * 状态配置类
     */
    public static class StateConfig {
        /**
         * applyStateConfig copies height into currentHeight and turns showThumb into a thumb alpha
         * of 1 or 0.
         */
        final float height;
        final boolean showThumb;

        public StateConfig(float height, boolean showThumb) {
            this.height = height;
            this.showThumb = showThumb;
        }
    }

    /**
     * 绘制相关资源管理类
     */
    public class Drawer {
        // 画笔
        final Paint bgPaint;
        final Paint progressPaint;
        final Paint thumbPaint;

        // 复用的矩形对象（避免频繁创建）
        final RectF bgRect = new RectF();
        final RectF progressRect = new RectF();
        final RectF thumbRect = new RectF();
        final Path progressPath = new Path();

        /**
         * Reads the outer colour and alpha fields, which are set by their initializers before the
         * outer constructor creates this instance.
         */
        public Drawer() {
            // 初始化画笔
            bgPaint = createPaint(bgColor, bgAlpha, Paint.Style.FILL);
            progressPaint = createPaint(progressColor, progressAlpha, Paint.Style.FILL);
            thumbPaint = createPaint(thumbColor, 255, Paint.Style.FILL);
        }

        /**
         * 创建画笔
         */
        private Paint createPaint(int color, int alpha, Paint.Style style) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 使用标准的抗锯齿标志
            paint.setColor(color);
            // setColor also sets the paint's alpha from the colour, so setAlpha must follow it or
            // the given alpha would be lost.
            paint.setAlpha(alpha);
            paint.setStyle(style);
            return paint;
        }

        /**
         * 更新颜色
         */
        public void updateColors() {
            // Each setAlpha follows its setColor for the same reason as in createPaint; the thumb
            // paint only receives a colour here.
            bgPaint.setColor(bgColor);
            bgPaint.setAlpha(bgAlpha);
            progressPaint.setColor(progressColor);
            progressPaint.setAlpha(progressAlpha);
            thumbPaint.setColor(thumbColor);
        }

        /**
         * 更新thumb透明度
         */
        public void updateThumbAlpha(float alpha) {
            // Scales a 0..1 fraction to 0..255 and truncates: 1.0 gives 255, 0.5 gives 127, 0.0
            // gives 0.
            thumbPaint.setAlpha((int) (255 * alpha));
        }
    }

    /**
     * Each state maps to a track height in getStateConfig: 4, 10 or 16 pixels.
     */
    public enum ProgressState {
        PLAYING,    // 播放状态
        PAUSED,     // 暂停状态
        DRAGGING    // 拖拽状态
    }


    // ==================== 成员变量 ====================
    private int maxProgress = 100;
    private int currentProgress = 0;


    // 当前状态
    private ProgressState currentState = ProgressState.PLAYING;

    // 当前尺寸参数
    private float currentHeight = Constants.PLAYING_HEIGHT;
    /**
     * Half the height, so rounded track ends are semicircles. resetToPlayingState and
     * applyStateConfig recompute it whenever the height changes.
     */
    private float currentCornerRadius = currentHeight / 2;

    // 当前Thumb透明度
    private float thumbAlpha = 1.0f;

    // 颜色配置
    private int bgColor = Constants.DEFAULT_BG_COLOR;
    private int progressColor = Constants.DEFAULT_PROGRESS_COLOR;
    private int thumbColor = Constants.DEFAULT_THUMB_COLOR;
    private int bgAlpha = Constants.DEFAULT_BG_ALPHA;
    private int progressAlpha = Constants.DEFAULT_PROGRESS_ALPHA;

    // 圆角开关
    private boolean enableRoundCorner = true;

    // 绘制相关资源
    private final Drawer drawer;

    // ==================== 构造函数 ====================

    public BottomProgressBar(Context context) {
        this(context, null);
    }

    /**
     * drawer must exist before initialize runs, because resetToPlayingState calls
     * drawer.updateThumbAlpha.
     */
    public BottomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawer = new Drawer();
        initialize();
    }

    // ==================== 初始化 ====================

    /**
     * 初始化组件
     */
    private void initialize() {
        // 设置初始状态
        resetToPlayingState();
    }

    /**
     * 重置到播放状态
     */
    private void resetToPlayingState() {
        // Sets the fields directly instead of going through setState, so no invalidate is issued.
        // It runs during construction, before any drawing.
        currentState = ProgressState.PLAYING;
        currentHeight = Constants.PLAYING_HEIGHT;
        currentCornerRadius = currentHeight / 2;
        thumbAlpha = 1.0f;
        drawer.updateThumbAlpha(1.0f);
    }

    // ==================== 绘制方法 ====================

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing before layout gives the view a size and guards the division by maxProgress
        // in calculateProgressWidth.
        if (!validateDrawConditions()) {
            return;
        }

        drawBackground(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
    }

    /**
     * 验证绘制条件
     */
    private boolean validateDrawConditions() {
        return getWidth() > 0 && getHeight() > 0 && maxProgress > 0;
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {
        float[] position = calculateBounds();

        // The background spans the full view width and ignores horizontal padding; only its
        // vertical band comes from calculateBounds.
        drawer.bgRect.set(0, position[0], getWidth(), position[1]);

        if (enableRoundCorner && currentCornerRadius > 0) {
            canvas.drawRoundRect(drawer.bgRect, currentCornerRadius, currentCornerRadius, drawer.bgPaint);
        } else {
            canvas.drawRect(drawer.bgRect, drawer.bgPaint);
        }
    }

    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        float progressWidth = calculateProgressWidth();
        // At zero progress no fill is drawn, but drawThumb still runs.
        if (progressWidth <= 0) return;

        float[] position = calculateBounds();

        if (enableRoundCorner && currentCornerRadius > 0) {
            drawRoundedProgress(canvas, progressWidth, position[0], position[1]);
        } else {
            drawer.progressRect.set(0, position[0], progressWidth, position[1]);
            canvas.drawRect(drawer.progressRect, drawer.progressPaint);
        }
    }

    /**
     * 绘制圆角进度
     */
    private void drawRoundedProgress(Canvas canvas, float progressWidth, float top, float bottom) {
        // A fill no wider than the track height is drawn as a circle of radius height/2 centred at
        // min(width, radius). With height 4 and fill width 1, the circle is centred at x=1 with
        // radius 2 and is clipped at the left edge.
        if (progressWidth <= currentHeight) {
            // 进度宽度小于等于高度时，绘制完整圆形
            float radius = currentHeight / 2;
            canvas.drawCircle(Math.min(progressWidth, radius), getContentCenterY(), radius, drawer.progressPaint);
        } else if (currentProgress >= maxProgress) {
            // 进度完成时，绘制完整圆角矩形
            drawer.progressRect.set(0, top, progressWidth, bottom);
            // At full progress the fill is the view width, so rounding both ends matches the
            // background shape.
            canvas.drawRoundRect(drawer.progressRect, currentCornerRadius, currentCornerRadius, drawer.progressPaint);
        } else {
            // 进度中时，绘制自定义圆角（左边圆角，右边直角）
            createRoundedProgressPath(progressWidth, top, bottom);
            canvas.drawPath(drawer.progressPath, drawer.progressPaint);

            // 绘制右侧直角部分
            if (progressWidth - currentCornerRadius > 0) {
                canvas.drawRect(progressWidth - currentCornerRadius, top, progressWidth, bottom, drawer.progressPaint);
            }
        }
    }

    /**
     * 创建圆角进度路径
     */
    private void createRoundedProgressPath(float progressWidth, float top, float bottom) {
        // The path object is reused every frame; without reset, old segments would accumulate and
        // be drawn again.
        drawer.progressPath.reset();
        float radius = currentCornerRadius;

        // 左边圆角
        drawer.progressPath.moveTo(radius, top);
        drawer.progressPath.lineTo(progressWidth, top);
        drawer.progressPath.lineTo(progressWidth, top + radius);
        drawer.progressPath.lineTo(progressWidth, bottom - radius);
        drawer.progressPath.lineTo(progressWidth, bottom);
        drawer.progressPath.lineTo(radius, bottom);
        // Each quadTo uses the corner as its control point, giving a curved corner of the given
        // radius. Because radius is half the height, the two left curves meet: with top 0 and
        // bottom 10 both reach (0, 5).
        drawer.progressPath.quadTo(0, bottom, 0, bottom - radius);
        drawer.progressPath.lineTo(0, top + radius);
        drawer.progressPath.quadTo(0, top, radius, top);
        drawer.progressPath.close();
    }

    /**
     * 绘制Thumb
     */
    private void drawThumb(Canvas canvas) {
        if (!isThumbVisible()) return;

        // The thumb sits at the end of the fill, at least 1px in, and is then clamped inside the
        // view by calculateThumbX.
        float thumbX = Math.max(calculateProgressWidth(), 1f); // 至少在1px处
        if (currentState == ProgressState.DRAGGING) {
            drawRoundRectThumb(canvas, thumbX);
        } else {
            drawCircleThumb(canvas, thumbX);
        }
    }

    /**
     * 绘制圆角矩形Thumb（拖拽状态）
     */
    private void drawRoundRectThumb(Canvas canvas, float centerX) {
        // Dragging gives a height of 16 × 2.0 × 1.3 = 41.6, a width of 41.6 × 0.7 = 29.12 and a
        // corner radius of 41.6 × 0.4 = 16.64.
        float thumbHeight = currentHeight * Constants.THUMB_SCALE * Constants.DRAGGING_THUMB_HEIGHT_SCALE;
        float thumbWidth = thumbHeight * Constants.DRAGGING_THUMB_WIDTH_SCALE;  // 基于thumbHeight计算宽度
        float cornerRadius = thumbHeight * Constants.DRAGGING_THUMB_CORNER_RATIO;

        // 边界检查，确保thumb不会超出view边界
        centerX = calculateThumbX(centerX, thumbWidth / 2);
        float centerY = getContentCenterY();

        // 使用RectF来指定圆角矩形区域
        drawer.thumbRect.set(centerX - thumbWidth / 2, centerY - thumbHeight / 2,
                centerX + thumbWidth / 2, centerY + thumbHeight / 2);
        canvas.drawRoundRect(drawer.thumbRect, cornerRadius, cornerRadius, drawer.thumbPaint);
    }

    /**
     * 绘制圆形Thumb（非拖拽状态）
     */
    private void drawCircleThumb(Canvas canvas, float centerX) {
        // The diameter is twice the track height, so the radius equals the height: 4 while playing
        // and 10 while paused.
        float radius = currentHeight * Constants.THUMB_SCALE / 2;

        // 边界检查，确保thumb不会超出view边界
        centerX = calculateThumbX(centerX, radius);

        canvas.drawCircle(centerX, getContentCenterY(), radius, drawer.thumbPaint);
    }


    // ==================== 计算方法 ====================

    /**
     * 计算背景边界
     */
    private float[] calculateBounds() {
        // The band is centred in the padded area. Example: view height 60, no padding,
        // currentHeight 4 gives top = max(0, min(56, 28)) = 28 and bottom = 32. If the band does
        // not fit, the middle term drops below paddingTop, so top stays at paddingTop and bottom
        // extends past the bottom padding.
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        // 确保不超出边界
        top = Math.max(top, Math.min(bottom - currentHeight, top + (bottom - top - currentHeight) / 2));
        bottom = top + currentHeight;

        return new float[]{top, bottom};
    }

    /**
     * 计算进度宽度
     */
    private float calculateProgressWidth() {
        // Float division over the full view width: progress 30 of 100 on a 200px-wide view gives
        // 60.
        float progress = (float) currentProgress / maxProgress;
        return getWidth() * progress;
    }

    /**
     * 计算thumb X坐标（确保不超出边界）
     */
    private float calculateThumbX(float centerX, float halfWidth) {
        // Clamps the centre to [halfWidth, width − halfWidth]. With width 200 and radius 4, x=1
        // becomes 4 and x=200 becomes 196. If the view is narrower than the thumb, the outer max
        // returns halfWidth.
        return Math.max(halfWidth, Math.min(centerX, getWidth() - halfWidth));
    }


    /**
     * 获取内容区域垂直中心
     */
    private float getContentCenterY() {
        // Middle of the padded area, which matches the centre of calculateBounds whenever the band
        // fits.
        return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
    }

    /**
     * 计算最大高度（拖拽状态thumb的高度）
     */
    private int calculateMaxHeight() {
        // The dragging thumb is the tallest shape: (int)(16 × 2.0 × 1.3) = 41, plus the vertical
        // padding.
        return (int) (Constants.DRAGGING_HEIGHT * Constants.THUMB_SCALE * Constants.DRAGGING_THUMB_HEIGHT_SCALE)
                + getPaddingTop() + getPaddingBottom();
    }


    // ==================== 公共API ====================

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Clamps into [0, maxProgress]: with a max of 100, 150 becomes 100 and −5 becomes 0.
        this.currentProgress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    /**
     * 设置最大进度
     */
    public void setMax(int max) {
        // A positive max keeps the division in calculateProgressWidth valid; the current progress
        // is lowered if it would exceed the new max.
        if (max <= 0) throw new IllegalArgumentException("maxProgress must be greater than 0");
        this.maxProgress = max;
        this.currentProgress = Math.min(this.currentProgress, max);
        invalidate();
    }

    /**
     * 获取当前进度
     */
    public int getProgress() {
        return currentProgress;
    }

    /**
     * 获取最大进度
     */
    public int getMax() {
        return maxProgress;
    }

    /**
     * 设置状态
     */
    public void setState(ProgressState state) {
        // Setting the same state is a no-op, with no config reapplied and no invalidate.
        if (this.currentState == state) return;

        this.currentState = state;

        // 直接应用状态变化
        StateConfig config = getStateConfig(state);
        applyStateConfig(config);
        invalidate();
    }

    /**
     * 获取当前状态
     */
    public ProgressState getState() {
        return currentState;
    }

    /**
     * 应用状态配置
     */
    private void applyStateConfig(StateConfig config) {
        currentHeight = config.height;
        currentCornerRadius = currentHeight / 2;

        // All three configs in getStateConfig have showThumb true, so any state change shows the
        // thumb again, even after setThumbVisible(false).
        float targetAlpha = config.showThumb ? 1.0f : 0.0f;
        thumbAlpha = targetAlpha;
        drawer.updateThumbAlpha(targetAlpha);
    }


    /**
     * 获取状态配置
     */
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

    /**
     * 设置拖拽状态
     */
    public void setDragging(boolean dragging) {
        // false always returns to PLAYING, even if the bar was paused; setPaused(false) likewise
        // leaves DRAGGING for PLAYING.
        setState(dragging ? ProgressState.DRAGGING : ProgressState.PLAYING);
    }

    /**
     * 设置暂停状态
     */
    public void setPaused(boolean paused) {
        setState(paused ? ProgressState.PAUSED : ProgressState.PLAYING);
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return currentState == ProgressState.PLAYING;
    }

    /**
     * 是否正在拖拽
     */
    public boolean isDragging() {
        return currentState == ProgressState.DRAGGING;
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        return currentState == ProgressState.PAUSED;
    }

    /**
     * 设置颜色
     */
    public void setColors(int progressColor, int bgColor, int thumbColor) {
        // Keeps the stored alpha fields, which updateColors reapplies after setting the new
        // colours.
        this.progressColor = progressColor;
        this.bgColor = bgColor;
        this.thumbColor = thumbColor;

        // 更新画笔颜色
        drawer.updateColors();
        invalidate();
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int color, int alpha) {
        this.bgColor = color;
        // Masking keeps the low 8 bits instead of clamping: 256 becomes 0, 300 becomes 44 and −1
        // becomes 255.
        this.bgAlpha = alpha & 0xFF; // 确保范围在0-255之间

        drawer.bgPaint.setColor(color);
        drawer.bgPaint.setAlpha(this.bgAlpha);

        invalidate();
    }

    /**
     * 设置进度颜色
     */
    public void setProgressColor(int color, int alpha) {
        this.progressColor = color;
        this.progressAlpha = alpha & 0xFF; // 确保范围在0-255之间

        drawer.progressPaint.setColor(color);
        drawer.progressPaint.setAlpha(this.progressAlpha);

        invalidate();
    }


    /**
     * 设置Thumb颜色
     */
    public void setThumbColor(int color) {
        this.thumbColor = color;
        // setColor replaces the paint's alpha with the colour's own, but a hidden thumb is still
        // not drawn, because isThumbVisible reads the thumbAlpha field, not the paint.
        drawer.thumbPaint.setColor(color);
        invalidate();
    }


    /**
     * 设置Thumb可见性
     */
    public void setThumbVisible(boolean visible) {
        float targetAlpha = visible ? 1.0f : 0.0f;
        thumbAlpha = targetAlpha;
        drawer.updateThumbAlpha(targetAlpha);
        invalidate();
    }

    /**
     * 获取当前Thumb透明度
     */
    public float getThumbAlpha() {
        return thumbAlpha;
    }

    /**
     * 获取thumb是否可见
     */
    public boolean isThumbVisible() {
        // Visibility is decided by this field alone; drawThumb returns early when it reports
        // false.
        return thumbAlpha > 0.01f; // 使用小阈值避免浮点数精度问题
    }

    /**
     * 重置到初始状态
     */
    public void reset() {
        // setState does nothing if the bar is already PLAYING, so this invalidate is what repaints
        // the cleared progress.
        currentProgress = 0;
        setState(ProgressState.PLAYING);
        invalidate();
    }

    /**
     * 设置是否启用圆角
     */
    public void setEnableRoundCorner(boolean enableRoundCorner) {
        // Repaints only when the flag actually changes.
        if (this.enableRoundCorner != enableRoundCorner) {
            this.enableRoundCorner = enableRoundCorner;
            invalidate();
        }
    }

    /**
     * 获取是否启用圆角
     */
    public boolean isRoundCornerEnabled() {
        return enableRoundCorner;
    }

    /**
     * 获取当前高度
     */
    public float getCurrentHeight() {
        return currentHeight;
    }

    /**
     * 测量方法
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec size whatever its mode; only the height is resolved against the
        // thumb-based maximum.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = calculateMaxHeight();

        int height = resolveHeight(heightMeasureSpec, maxHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * 解析高度测量规格
     */
    private int resolveHeight(int heightMeasureSpec, int maxHeight) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // EXACTLY keeps the given size. AT_MOST caps it at maxHeight, so a 100px limit with no
        // padding gives 41. UNSPECIFIED uses maxHeight.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                return heightSize;
            case MeasureSpec.AT_MOST:
                return Math.min(maxHeight, heightSize);
            case MeasureSpec.UNSPECIFIED:
            default:
                return maxHeight;
        }
    }

}
