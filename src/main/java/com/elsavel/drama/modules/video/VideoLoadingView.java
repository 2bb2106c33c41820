/*
 * Draws a loading indicator of two coloured circles that slide past each other across the view's
 * centre, one swelling and one shrinking, with their overlap erased to transparent. A
 * ValueAnimator drives a 0 to 1 fraction that onDraw turns into circle centres and radii. The
 * animator's listeners flip isLtr at each pass so the circles trade roles. Frames are painted into
 * an offscreen bitmap, which the lifecycle and size callbacks create and recycle, and are then
 * copied to the view; visibility changes start and stop the loop.
 */
package com.elsavel.drama.modules.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

public class VideoLoadingView extends View {
    private Paint paint1, paint2, mixPaint;
    private Path ltrPath, rtlPath, intersectPath;
    private float radius1 = 14;
    private float radius2 = 14;
    /**
     * Each circle's centre-to-centre travel per pass, kept equal to gap + radius1 + radius2 by
     * init and the setters; with defaults 5.1 + 14 + 14 = 33.1.
     */
    private float distance;
    private float gap = 5.1f;
    private int color1 = 0xFFFF4040;
    private int color2 = 0xFF00EEEE;
    private float ltrScale = 1.3f;
    private float rtlScale = 0.7f;
    private long duration = 500;
    private long pauseDuration = 40;
    /**
     * Keep scaleStartFraction above 0 and scaleEndFraction below 1, because onDraw divides by
     * scaleStartFraction and by scaleEndFraction - 1.
     */
    private float scaleStartFraction = 0.2f;
    private float scaleEndFraction = 0.8f;
    private float fraction = 0;
    /**
     * Flipped as each pass starts, so the first pass already runs with false, with color2's circle
     * moving right.
     */
    private boolean isLtr = true;
    /**
     * Set on cancel and cleared only by start(), so a pass cancelled by stop() or a teardown is
     * not chained again from onAnimationEnd.
     */
    private boolean isAnimCanceled = false;
    private ValueAnimator anim;
    // 离屏缓冲
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint1 = new Paint();
        paint1.setColor(color1);
        paint1.setAntiAlias(true);
        paint2 = new Paint();
        paint2.setColor(color2);
        paint2.setAntiAlias(true);
        mixPaint = new Paint();
        mixPaint.setAntiAlias(true);
        ltrPath = new Path();
        rtlPath = new Path();
        intersectPath = new Path();
        distance = gap + radius1 + radius2;
        initAnim();
    }

    private void initAnim() {
        // Cancelling before the listeners are removed lets the old cancel callback set
        // isAnimCanceled, so its end callback does not restart the old animator.
        if (anim != null) {
            anim.cancel();
            anim.removeAllListeners();
            anim.removeAllUpdateListeners();
            anim = null;
        }
        fraction = 0;
        stop();
        anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(duration);
        // With a pause, each pass is a single run that waits pauseDuration and is restarted by
        // onAnimationEnd. Without one, the animator repeats on its own and onAnimationRepeat does
        // the role flip.
        if (pauseDuration > 0) {
            anim.setStartDelay(pauseDuration);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.RESTART);
            anim.setInterpolator(new LinearInterpolator());
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so this flag is what
                // keeps a stopped loop stopped.
                if (!isAnimCanceled) {
                    anim.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isLtr = !isLtr;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isLtr = !isLtr;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is often unmeasured at attach, so creation can be skipped here and left to
        // onSizeChanged or onDraw.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            if (offscreenBitmap == null || offscreenBitmap.isRecycled()) {
                offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The animator is dropped entirely; start() rebuilds it through initAnim.
        if (anim != null) {
            anim.cancel();
            anim.removeAllListeners();
            anim.removeAllUpdateListeners();
            anim = null;
        }
        if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
            offscreenBitmap.recycle();
            offscreenBitmap = null;
        }
        offscreenCanvas = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recreates the buffer on demand, for example when the view is drawn again after a detach
        // recycled it; with a zero measured size nothing is drawn.
        if (offscreenCanvas == null || offscreenBitmap == null || offscreenBitmap.isRecycled()) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (w > 0 && h > 0) {
                if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
                    offscreenBitmap.recycle();
                }
                offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
            } else {
                return;
            }
        }
        // The buffer persists between frames, so it is wiped before each one.
        offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float centerY = getMeasuredHeight() / 2f;
        float radiusA, radiusB;
        Paint pA, pB;
        if (isLtr) {
            radiusA = radius1;
            radiusB = radius2;
            pA = paint1;
            pB = paint2;
        } else {
            radiusA = radius2;
            radiusB = radius1;
            pA = paint2;
            pB = paint1;
        }
        // A moves right and B moves left by distance, so they swap places. In a 66 px view with
        // distance 33.1, A goes from 16.45 to 49.55 and B does the reverse, and they meet at 33
        // when fraction is 0.5.
        float aCenter = getMeasuredWidth() / 2f - distance / 2f + distance * fraction;
        float bCenter = getMeasuredWidth() / 2f + distance / 2f - distance * fraction;
        float aRadius, bRadius;
        // Radii ramp linearly to the scaled size over the first stretch, hold, then ramp back.
        // With defaults at fraction 0.1 the ratio is 0.5, so A is (0.3 × 0.5 + 1) × 14 = 16.1 and
        // B is 11.9; at fraction 0.9 the ratio is (−0.1 / −0.2) = 0.5 again.
        if (fraction <= scaleStartFraction) {
            float ratio = fraction / scaleStartFraction;
            aRadius = ((ltrScale - 1) * ratio + 1) * radiusA;
            bRadius = ((rtlScale - 1) * ratio + 1) * radiusB;
        } else if (fraction >= scaleEndFraction) {
            float ratio = (fraction - 1) / (scaleEndFraction - 1);
            aRadius = ((ltrScale - 1) * ratio + 1) * radiusA;
            bRadius = ((rtlScale - 1) * ratio + 1) * radiusB;
        } else {
            aRadius = radiusA * ltrScale;
            bRadius = radiusB * rtlScale;
        }
        ltrPath.reset();
        ltrPath.addCircle(aCenter, centerY, aRadius, Path.Direction.CW);
        rtlPath.reset();
        rtlPath.addCircle(bCenter, centerY, bRadius, Path.Direction.CW);
        offscreenCanvas.drawPath(ltrPath, pA);
        offscreenCanvas.drawPath(rtlPath, pB);
        // 计算交集部分并"擦除"掉
        intersectPath.reset();
        // CLEAR makes the overlap's pixels transparent; on the separate bitmap that erases only
        // the circles just drawn.
        intersectPath.op(ltrPath, rtlPath, Path.Op.INTERSECT);
        if (!intersectPath.isEmpty()) {
            Paint erasePaint = new Paint();
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setAntiAlias(true);
            offscreenCanvas.drawPath(intersectPath, erasePaint);
        }
        canvas.drawBitmap(offscreenBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;
        // A wrapped width is two travel distances, 66.2 truncated to 66 with defaults, and is
        // capped by an AT_MOST size.
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        } else {
            width = (int) (distance * 2);
            if (wMode == MeasureSpec.AT_MOST) width = Math.min(width, wSize);
        }
        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else {
            // A wrapped height fits the larger circle at the larger scale: 14 × 2 × 1.3 = 36.4,
            // truncated to 36.
            float maxRadius = Math.max(radius1, radius2);
            height = (int) (maxRadius * 2 * Math.max(ltrScale, rtlScale));
            if (hMode == MeasureSpec.AT_MOST) height = Math.min(height, hSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            if (offscreenBitmap == null || offscreenBitmap.isRecycled() || offscreenBitmap.getWidth() != w || offscreenBitmap.getHeight() != h) {
                if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
                    offscreenBitmap.recycle();
                }
                offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Showing the view restarts the loop and rebuilds the animator if a detach dropped it.
        if (visibility != VISIBLE) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Only the paint changes; the new colour shows on the next frame drawn.
     */
    public void setColor1(int color1) {
        this.color1 = color1;
        paint1.setColor(color1);
    }

    public void setColor2(int color2) {
        this.color2 = color2;
        paint2.setColor(color2);
    }

    /**
     * The rebuilt animator is not started, so the loop stays stopped until start() runs.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        initAnim();
    }

    /**
     * Gap and radius changes recompute distance and relayout, because both the slide and the
     * wrapped size depend on it.
     */
    public void setGap(float gap) {
        this.gap = gap;
        distance = gap + radius1 + radius2;
        requestLayout();
    }

    public void setLtrScale(float ltrScale) {
        this.ltrScale = ltrScale;
    }

    public void setPauseDuration(long pauseDuration) {
        this.pauseDuration = pauseDuration;
        initAnim();
    }

    public void setRadius1(float radius1) {
        this.radius1 = radius1;
        distance = gap + radius1 + radius2;
        requestLayout();
    }

    public void setRadius2(float radius2) {
        this.radius2 = radius2;
        distance = gap + radius1 + radius2;
        requestLayout();
    }

    public void setRtlScale(float rtlScale) {
        this.rtlScale = rtlScale;
    }

    public void setScaleEndFraction(float scaleEndFraction) {
        this.scaleEndFraction = scaleEndFraction;
    }

    public void setScaleStartFraction(float scaleStartFraction) {
        this.scaleStartFraction = scaleStartFraction;
    }

    public void start() {
        if (anim == null) initAnim();
        // Clearing the flag first lets onAnimationEnd chain passes again after an earlier stop().
        if (anim != null && !anim.isRunning()) {
            isAnimCanceled = false;
            anim.start();
        }
    }

    public void stop() {
        // isStarted is true during the start delay as well, so stopping during the pause still
        // cancels.
        if (anim != null && anim.isStarted()) {
            anim.cancel();
        }
    }
}
