/*
 * Draws and edits chart annotations (straight lines, horizontal price lines, rectangles, circles,
 * freehand strokes and four Fibonacci tools) on a ViewGroup, and turns touches either into
 * selecting and dragging existing shapes or into creating new ones. Each shape is a DrawingObject
 * that holds its points twice, once in chart values and once in pixels. drawRect and drawPencile
 * refresh the pixels from the values through convertValueArrayToPixels on every draw, while touch
 * code writes pixels and converts them back through convertValue. In painting mode each finger is
 * bound to a LinePath from the MultiLinePathManager pool, and touchStart, touchMove or
 * touchMoveArc and the up event feed points into the shared mDrawingObject. Here the conversion,
 * time, width and content-rectangle hooks do nothing or return zero, onDraw draws nothing, and
 * drawPainting is the routine that paints every object and live path.
 */
package com.midadex.www.drawchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Draw methods share one Paint and one Path, so each one resets the path and sets colour and width
 * from its object before stroking. It is a ViewGroup that lays out no children and serves as the
 * drawing surface.
 */
public class PaintView extends ViewGroup {
    /**
     * Paint style value meaning freehand. It equals DrawingObject.DRAWING_TYPE_PAINT, so a stroke
     * started in this style is stored as a paint object and drawn by drawPencile.
     */
    public static final int PAINT_STYLE_PENCILE = 0;
    private static final int PAINT_STYLE_RECTANGLE = 2;
    /**
     * Static, so the current tool is shared by every PaintView instance. touchStart copies it into
     * each new object's mType, and touch code treats any value other than PAINT_STYLE_PENCILE as a
     * two-point shape.
     */
    public static int mPaintStyle = DrawingObject.DRAWING_TYPE_LINE;
    public static final int ACTION_MODE_SELECTION = 0;
    public static final int ACTION_MODE_PAINTING = 1;
    public static final int ACTION_MODE_CROSSHAIR = 2;
    public static final int DEFAULT_BRUSH_SIZE = 4;
    protected static final int MAX_POINTERS = 10;
    /**
     * Minimum movement in pixels along either axis before a new point is taken. Smaller jitter is
     * ignored by touchMove, touchMoveArc and drawPencile.
     */
    protected static final float TOUCH_TOLERANCE = 4;
    /**
     * Ratios used for the three Fibonacci arc radii and the three retracement lines.
     */
    private float[] fibonacciArc = new float[]{0.382f, 0.5f, 0.618f};
    /**
     * Fibonacci numbers. The time-zone tool steps right by each one times the bar width, so its
     * vertical lines fall at cumulative offsets.
     */
    private int[] fibonacciInt = new int[]{0, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377, 610, 987, 1597, 2584};
    /**
     * Extension levels as fractions of the vertical span between the two anchor points. Values
     * above 1.0 reach beyond the upper point.
     */
    private float[] fibonacciDou = new float[]{0.0f, 0.236f, 0.382f, 0.5f, 0.618f, 0.786f, 1.0f, 1.382f, 1.618f, 2.618f};
    public Bitmap mBitmap;
    public Bitmap mBitmapBackground;
    public Paint mBitmapPaint;
    /**
     * Display size, filled once in initDrawing.
     */
    public Point mScreenSize = new Point();
    /**
     * Last finger position during a selection drag. Each move applies the delta from it and then
     * replaces it, and the up event sets it to -1 so the drag test x > 0 fails.
     */
    public PointF mStartPointF = new PointF();
    /**
     * Handle circle radius in pixels, reset to 4 dp in initDrawing. It is also the unit of every
     * hit-test tolerance in detectTouch.
     */
    protected int mRadius = 10;
    /**
     * Fill paint for translucent handles, guide lines and extension labels.
     */
    protected Paint mPaintPoint;
    /**
     * The object being created or last hit. touchStart replaces it, detectTouch sets it on a hit,
     * and deleteDrawingObjects clears it.
     */
    protected DrawingObject mDrawingObject;
    protected MultiLinePathManager multiLinePathManager;
    /**
     * Scratch path reused by every draw call; each draw method resets it first.
     */
    protected Path mPath = new Path();
    /**
     * 0 while selecting, 1 while painting; togglePainting flips it.
     */
    public int mMenuType = 0;
    public int mActionMode = ACTION_MODE_SELECTION;
    /**
     * One-shot flag: the next painting-mode touch samples a pixel colour instead of starting a
     * stroke.
     */
    public boolean extractingColor = false;
    /**
     * One-shot flag read by colorChanged: the next picked colour fills the background bitmap
     * instead of setting the brush.
     */
    public boolean waitingForBackgroundColor = false;
    public Paint mPaint;
    private Canvas mCanvas;
    /**
     * Set by detectTouch when a touch lands on an endpoint. The first aliases that pixel point in
     * mPoints and the second the matching point in mPointsValue, so writing them moves just that
     * endpoint in place. Null means the whole object is dragged.
     */
    private PointF mNextPointF, mNextPointFValue;
    /**
     * Dash pattern for price lines, created on first use and kept.
     */
    private DashPathEffect mPathEffect;
    Activity activity;


    /**
     * The context must be an Activity. Every constructor casts it, and initDrawing reads the
     * window's display size from it, so any other context throws ClassCastException.
     */
    public PaintView(Context context) {
        super(context);
        activity = (Activity) context;
        initDrawing();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initDrawing();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initDrawing();
    }

    public void setPaintStyle(int type) {
        mPaintStyle = type;
    }

    public int getPaintStyle() {
        return mPaintStyle;
    }

    public int getScreenHeight() {
        return mScreenSize.y;
    }

    public int getScreenWidth() {
        return mScreenSize.x;
    }

    /**
     * Enters painting with the line tool only from selection mode and only when not canceled.
     * Every other call returns to selection and deactivates all objects, so no handles remain.
     */
    public void togglePainting(boolean canceled) {

        if (mMenuType == 0 && !canceled) {
            setActionMode(ACTION_MODE_PAINTING);
            mMenuType = 1;
            // Set after setActionMode, which copies the current object's type into the style, so
            // painting always starts with the line tool.
            mPaintStyle = DrawingObject.DRAWING_TYPE_LINE;
        } else {
            setActionMode(ACTION_MODE_SELECTION);
            mMenuType = 0;

            if (multiLinePathManager != null) {
                for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
                    drawingObject.mActive = false;
                }
            }

        }

        invalidate();
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest. At density 2.0, 4 dp gives 4*2+0.5 =
     * 8.5, which truncates to 8.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Also copies the current object's type into the shared paint style, so the tool of a selected
     * object stays chosen.
     */
    public void setActionMode(int mode) {
        mActionMode = mode;
        if (mDrawingObject != null)
            setPaintStyle(mDrawingObject.mType);
    }

    public int getActionMode() {
        return mActionMode;
    }

    /**
     * Moves a price line to value y. Only the first value point is edited, then the pixel list is
     * rebuilt from it through the manager's indicator and the view is redrawn. Needs a manager and
     * an object with at least one value point and one pixel point.
     */
    public void changePriceLine(DrawingObject drawingObject, float y) {
        drawingObject.mPointsValue.get(0).y = y;
        convertValueArrayToPixels(drawingObject.mPointsValue, drawingObject.mPoints, multiLinePathManager.indicator);
        invalidate();
    }
    /**
     * Builds a price object with one value point (x 0, y the price) and one empty pixel point for
     * convertValueArrayToPixels to fill, appends it to the manager's list and returns it. Returns
     * null when there is no manager. It does not invalidate, so the caller must do so for the line
     * to appear.
     */
    public DrawingObject addPriceLine(float y, int color) {
        if (multiLinePathManager == null) return null;
        DrawingObject drawingObject = new DrawingObject();
        drawingObject.mType = DrawingObject.DRAWING_TYPE_PRICE;
        drawingObject.mWidth = 2.0f;
        drawingObject.mColor = color;
        PointF pointF = new PointF();
        pointF.x = 0;
        pointF.y = y;
        drawingObject.mPointsValue.add(pointF);
        PointF point = new PointF();
        drawingObject.mPoints.add(point);
        convertValueArrayToPixels(drawingObject.mPointsValue, drawingObject.mPoints, multiLinePathManager.indicator);
        multiLinePathManager.drawingObjects.add(drawingObject);
        return drawingObject;
    }

    /**
     * Reports the width of the first active object, truncated to int, or the brush width when none
     * is active.
     */
    public int getStrokeWidth() {
        if (multiLinePathManager != null) {
            for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
                if (drawingObject.mActive) {
                    return (int) drawingObject.mWidth;
                }
            }
        }
        return (int) mPaint.getStrokeWidth();
    }

    /**
     * Draw initialization.
     */
    public void initDrawing() {
        // ViewGroups skip onDraw by default; clearing this flag lets invalidate lead to drawing.
        setWillNotDraw(false);
        activity.getWindowManager().getDefaultDisplay().getSize(mScreenSize);
        mRadius = dip2px(4);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Opaque green brush until changed.
        mPaint.setColor(0xFF00FF00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(DEFAULT_BRUSH_SIZE);
        mPaint.setTextSize(dip2px(12));

        // Loads the font from the app assets; createFromAsset throws if the file is absent.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
        mPaint.setTypeface(font);

        mPaintPoint = new Paint();
        mPaintPoint.setAntiAlias(true);
        mPaintPoint.setDither(true);
        mPaintPoint.setStyle(Paint.Style.FILL);
        mPaintPoint.setStrokeJoin(Paint.Join.ROUND);
        mPaintPoint.setStrokeCap(Paint.Cap.ROUND);
        mPaintPoint.setStrokeWidth(2);
        mPaintPoint.setColor(Color.BLUE);
        // Alpha 80 of 255 keeps handles translucent over the chart.
        mPaintPoint.setAlpha(80);
        mPaintPoint.setTextSize(dip2px(12));
    }

    /**
     * View is assigned a size and position
     *
     * @param w    Width
     * @param h    Height
     * @param oldw Old width
     * @param oldh Old height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * ViewGroup is assigned a size and position, called by the parent layout
     *
     * @param changed Has layout parameters changed?
     * @param l       Left edge
     * @param t       Top edge
     * @param r       Right edge
     * @param b       Bottom edge
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Draws nothing in the base view.
     *
     * @param canvas Supplied canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }

    /**
     * Draws a freehand object as a smoothed path. After the first point, each point at least
     * TOUCH_TOLERANCE away from the last kept one ends a quadratic curve whose control is the last
     * kept point and whose end is the midpoint between them. Needs at least one point in mPoints,
     * since the end point is read by index.
     */
    protected void drawPencile(Canvas canvas, DrawingObject drawingObject, Object indicator) {
        mPath.reset();
        mPaint.setColor(drawingObject.mColor);
        mPaint.setStrokeWidth(drawingObject.mWidth);
        convertValueArrayToPixels(drawingObject.mPointsValue, drawingObject.mPoints, indicator);
        float mX = 0;
        float mY = 0;
        for (PointF p : drawingObject.mPoints) {
            if (mPath.isEmpty()) {
                mX = p.x;
                mY = p.y;
                mPath.moveTo(p.x, p.y);
            } else {
                float dx = Math.abs(p.x - mX);
                float dy = Math.abs(p.y - mY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Example: kept point (10,10) and new point (20,14) add a curve controlled by
                    // (10,10) that ends at (15,12).
                    mPath.quadTo(mX, mY, (p.x + mX) / 2, (p.y + mY) / 2);
                    mX = p.x;
                    mY = p.y;
                }
            }
        }
        float endX = drawingObject.mPoints.get(drawingObject.mPoints.size() - 1).x;
        float endY = drawingObject.mPoints.get(drawingObject.mPoints.size() - 1).y;
        // The curves stop at midpoints, so a final straight segment reaches the true last point.
        mPath.lineTo(endX, endY);
        canvas.drawPath(mPath, mPaint);
        // Active objects get handles at both ends.
        if (drawingObject.mActive) {
            canvas.drawCircle(drawingObject.mPoints.get(0).x, drawingObject.mPoints.get(0).y, mRadius, mPaintPoint);
            canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
        }
    }

    /**
     * Area the Fibonacci tools span; here it is an empty rectangle, so all its edges are 0.
     */
    public RectF getContentRect(Object indicator) {
        RectF rect = new RectF();
        return rect;
    }

    /**
     * Distance between the points times scale: points 100 px apart with scale 0.618 give 61.8.
     */
    private double getRadius(PointF pointA, PointF pointB, double scale) {
        double deltaX = pointA.x - pointB.x;
        double deltaY = pointA.y - pointB.y;
        double radius = scale * Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return radius;
    }

    /**
     * Price label text. Values above 10 get two decimals and values of 10 and below get four, so
     * 12.3456 prints 12.35 and 1.23456 prints 1.2346. String.format uses the default locale, which
     * can change the decimal separator.
     */
    String getLabel(float value) {
        String label;
        if (value > 10) {
            label = String.format("%.2f", value);
        } else {
            label = String.format("%.4f", value);
        }
        return label;
    }

    /**
     * Draws every non-freehand object from its first and last pixel points after refreshing the
     * pixels from the values. Objects with no points are skipped. dx and dy are the absolute spans
     * between those two points.
     */
    protected void drawRect(Canvas canvas, DrawingObject drawingObject, Object indicator) {
        if (drawingObject.mPoints.size() < 1) return;
        mPath.reset();
        mPaint.setColor(drawingObject.mColor);
        mPaint.setStrokeWidth(drawingObject.mWidth);
        convertValueArrayToPixels(drawingObject.mPointsValue, drawingObject.mPoints, indicator);
        float startX = drawingObject.mPoints.get(0).x;
        float startY = drawingObject.mPoints.get(0).y;
        float endX = drawingObject.mPoints.get(drawingObject.mPoints.size() - 1).x;
        float endY = drawingObject.mPoints.get(drawingObject.mPoints.size() - 1).y;
        float dx = Math.abs(endX - startX);
        float dy = Math.abs(endY - startY);
        switch (drawingObject.mType) {
            case DrawingObject.DRAWING_TYPE_LINE:
                mPath.moveTo(startX, startY);
                mPath.lineTo(endX, endY);
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_PRICE:
                // A 20 px dash with a 10 px gap. The effect is removed from the paint again after
                // the line, so later objects draw solid.
                if (mPathEffect == null)
                    mPathEffect = new DashPathEffect(new float[]{20, 10}, 0);
                mPaint.setPathEffect(mPathEffect);
                // A price line spans the chart width at its single point's y, so only endY
                // matters; with one point, first and last are the same.
                mPath.moveTo(0, endY);
                float w = getChartWidth();
                mPath.lineTo(w, endY);
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    // Handles sit 100 px either side of the line's middle. detectTouch selects a
                    // price line by vertical distance alone, not by these handles.
                    float mid = w / 2.0f;
                    canvas.drawCircle(mid - 100, endY, mRadius, mPaintPoint);
                    canvas.drawCircle(mid + 100, endY, mRadius, mPaintPoint);
                }
                mPaint.setPathEffect(null);
                // A thin stroke for the label. Each object sets its own width before drawing, so
                // this setting lasts only until the next object.
                mPaint.setStrokeWidth(dip2px(0.6f));
                String label = getLabel(drawingObject.mPointsValue.get(0).y);
                // The label is right-aligned to the chart width and sits just above the line,
                // raised by the line width plus one pixel.
                canvas.drawText(label, w - mPaint.measureText(label), endY - drawingObject.mWidth - 1, mPaint);
                break;
            case DrawingObject.DRAWING_TYPE_RECTANGLE:
                // Start and end can be any two opposite corners. The four branches order them so
                // addRect gets left < right and top < bottom.
                if (startX > endX) {
                    if (startY > endY) {
                        mPath.addRect(endX, endY, startX, startY, Path.Direction.CW);
                    } else {
                        mPath.addRect(endX, startY, startX, endY, Path.Direction.CW);
                    }
                } else {
                    if (startY > endY) {
                        mPath.addRect(startX, endY, endX, startY, Path.Direction.CW);
                    } else {
                        mPath.addRect(startX, startY, endX, endY, Path.Direction.CW);
                    }
                }
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    // Handles go on all four corners, mixing the start and end coordinates.
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(startX, endY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_CIRCLE:
                // The start point is the centre and the end point lies on the circle, so a span of
                // 30 by 40 px gives radius 50.
                float radius = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                mPath.addCircle(startX, startY, radius, Path.Direction.CW);
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawLine(startX, startY, endX, endY, mPaintPoint);
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_FIBONACCI_ARCS:
                // Needs two points, which exist only after the first move while drawing.
                if (drawingObject.mPoints.size() < 2) {
                    break;
                }
                PointF pointA = drawingObject.mPoints.get(0);
                PointF pointF = drawingObject.mPoints.get(1);
                // Adds three concentric circles around the first point at 0.618, 0.5 and 0.382 of
                // the distance to the second point, largest first. Points 100 px apart give radii
                // 61.8, 50 and 38.2.
                int count = 2;
                while (count >= 0) {
                    double circleRadius = getRadius(pointA, pointF, fibonacciArc[count]);
                    mPath.addCircle(pointA.x, pointA.y, (float) circleRadius, Path.Direction.CW);
                    count--;
                }
                // The trend line joins the two anchors.
                mPath.moveTo(pointA.x, pointA.y);
                mPath.lineTo(pointF.x, pointF.y);
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_FIBONACCI_RETRACEMENTS:
                float yOne, yZero, xOne, xZero;
                // Zero is the left anchor and One the right one, whichever of them was drawn
                // first.
                if (startX > endX) {
                    xZero = endX;
                    yZero = endY;
                    xOne = startX;
                    yOne = startY;
                } else {
                    xZero = startX;
                    yZero = startY;
                    xOne = endX;
                    yOne = endY;
                }

                // Pixel height from the left anchor to the right one, positive when the right
                // anchor is higher on screen.
                float length = yZero - yOne;
                mPath.moveTo(startX, startY);
                mPath.lineTo(endX, endY);
                RectF size = getContentRect(indicator);
                // Spans under 6 px vertically draw nothing, not even the trend line, because
                // drawPath is skipped.
                if (Math.abs(dy) < 6) {
                    break;
                }
                // Each ratio gives a point on the right anchor's vertical, that fraction of the
                // height away from the left anchor. With yZero 400, yOne 200 and ratio 0.382 this
                // is 400 - 76 = 324. A ray from the left anchor through that point is then
                // extended to size.right.
                for (int i = 0; i < 3; i++) {
                    PointF pointOne = new PointF();
                    PointF pointTwo = new PointF();
                    pointOne.x = xOne;
                    pointOne.y = yZero - (int) (length * fibonacciArc[i]);
                    pointTwo.x = size.right;
                    // Straight-line extension: the slope from the left anchor to pointOne, times
                    // the horizontal run from pointOne to the right edge, plus pointOne's y. The
                    // result is truncated to whole pixels.
                    pointTwo.y = (long) ((double) (pointOne.y - yZero) / (pointOne.x - xZero) * (pointTwo.x - pointOne.x) + pointOne.y);
                    mPath.moveTo(xZero, yZero);
                    mPath.lineTo(pointTwo.x, pointTwo.y);
                }
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_FIBONACCI_EXTENSIONS:
                // Needs the manager for its indicator, which turns pixel heights back into values
                // for the labels.
                if (multiLinePathManager == null) break;
                float yOneD, yZeroD, xZeroD;
                if (startX > endX) {
                    xZeroD = endX;
                    yZeroD = endY;
                    yOneD = startY;
                } else {
                    xZeroD = startX;
                    yZeroD = startY;
                    yOneD = endY;
                }

                mPath.moveTo(startX, startY);
                mPath.lineTo(endX, endY);
                size = getContentRect(indicator);
                // As with retracements, flat spans under 6 px draw nothing.
                if (Math.abs(dy) < 6) {
                    break;
                }
                float textLeft = xZeroD;
                float textRight = size.right - 1;

                // Anchors at y 300 and 500 give a span of 200 and a base of 500. Level 0.618 then
                // lands at 500 - 123 = 377, and level 2.618 at 500 - 523 = -23, above the view.
                float maxMinDY = Math.abs(yOneD - yZeroD);
                // levels are measured upwards from the lower point on screen
                float top, bottom, baseY;
                // top is the value at the upper anchor on screen and bottom the value at the lower
                // one; baseY is the lower anchor's pixel y.
                if (yZeroD < yOneD) {
                    top = getYValueFromPixel(yZeroD, multiLinePathManager.indicator);
                    bottom = getYValueFromPixel(yOneD, multiLinePathManager.indicator);
                    baseY = yOneD;
                } else {
                    bottom = getYValueFromPixel(yZeroD, multiLinePathManager.indicator);
                    top = getYValueFromPixel(yOneD, multiLinePathManager.indicator);
                    baseY = yZeroD;
                }
                for (int i = fibonacciDou.length - 1; i >= 0; i--) {
                    int value = (int) (fibonacciDou[i] * maxMinDY);
                    float y = baseY - value;
                    mPath.moveTo(textLeft, y);
                    mPath.lineTo(textRight, y);
                    // The label shows the level interpolated between the two anchors' values,
                    // followed by the level in percent. With bottom 100 and top 120, level 0.5
                    // reads 110.000(50.0%).
                    String text = String.format("%.3f(%.1f%%)", (top - bottom) * fibonacciDou[i] + bottom, fibonacciDou[i] * 100);
                    // Text is drawn at once with the handle paint, while the level lines join the
                    // path and are stroked together after the loop.
                    canvas.drawText(text, textLeft, y - drawingObject.mWidth, mPaintPoint);
                }

                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
            case DrawingObject.DRAWING_TYPE_FIBONACCI_TIME_ZONE:
                // Bar spacing in pixels; here getBarWidth returns 0.
                int interval = getBarWidth();
                float timeZero, timeOne;
                if (startX > endX) {
                    timeZero = endX;
                    timeOne = startX;
                } else {
                    timeZero = startX;
                    timeOne = endX;
                }
                mPath.moveTo(startX, startY);
                mPath.lineTo(endX, endY);
                size = getContentRect(indicator);
                // Vertical lines step right from the left anchor by each Fibonacci number of bars,
                // cumulatively, running from size.top to size.bottom. With 10 px bars they fall at
                // +0, +10, +20, +40, +70, +120 and so on, stopping at the first one past the right
                // anchor.
                for (int i = 0; i < fibonacciInt.length; i++) {
                    timeZero += fibonacciInt[i] * interval;
                    if (timeZero > timeOne) {
                        break;
                    }
                    mPath.moveTo(timeZero, size.top);
                    mPath.lineTo(timeZero, size.bottom);
                }
                canvas.drawPath(mPath, mPaint);
                if (drawingObject.mActive) {
                    canvas.drawCircle(startX, startY, mRadius, mPaintPoint);
                    canvas.drawCircle(endX, endY, mRadius, mPaintPoint);
                }
                break;
        }
    }

    /**
     * Width a price line spans; 0 here.
     */
    public float getChartWidth() {
        return 0;
    }

    /**
     * Sets the brush colour for new objects, recolours every active object, then redraws.
     */
    public void changeColor(int color) {
        mPaint.setColor(color);
        if (multiLinePathManager != null) {
            for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
                if (drawingObject.mActive) {
                    drawingObject.mColor = color;
                }
            }
        }
        invalidate();
    }

    /**
     * Works the same way for width: the brush and every active object take the new value.
     */
    public void setPaintWidth(int width) {
        mPaint.setStrokeWidth(width);
        if (multiLinePathManager != null) {
            for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
                if (drawingObject.mActive) {
                    drawingObject.mWidth = width;
                }
            }
        }
        invalidate();
    }

    /**
     * Paints every object in list order, so later objects appear on top. Freehand objects go
     * through drawPencile and the rest through drawRect. The live LinePath pool is stroked last,
     * with mPaint as the last object left it.
     */
    protected void drawPainting(Canvas canvas, MultiLinePathManager multiLinePathManager) {
        for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {

            if (drawingObject.mType != DrawingObject.DRAWING_TYPE_PAINT)
                drawRect(canvas, drawingObject, multiLinePathManager.indicator);
            else
                drawPencile(canvas, drawingObject, multiLinePathManager.indicator);
        }
        for (int i = 0; i < multiLinePathManager.superMultiPaths.length; ++i) {
            canvas.drawPath(multiLinePathManager.superMultiPaths[i], mPaint);
        }
    }

    /**
     * Captures touch event and updates view contents
     *
     * @param event The motion event
     * @return  bool true for consumed, false for not
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a manager or an indicator, touches fall back to the default View handling and
        // nothing is drawn or selected.
        if (multiLinePathManager == null) {
            return super.onTouchEvent(event);
        }

        if (multiLinePathManager.indicator == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Clears any endpoint grab left from an earlier gesture.
                mNextPointF = null;
                if (mActionMode == ACTION_MODE_SELECTION) {
                    selectDrawingObjects(event);
                    // Claiming the down event is what makes Android deliver the rest of the
                    // gesture. If no active object was hit, the method falls through, returns
                    // false and gets no further moves.
                    if (mDrawingObject != null && mDrawingObject.mActive) {
                        mStartPointF.x = event.getX();
                        mStartPointF.y = event.getY();
                        return true;
                    }
                } else {
                    // pointerId here is the index of the pointer that changed, used to read its
                    // coordinates. idPointer is the id that stays fixed for that finger and binds
                    // the LinePath.
                    int pointerId = event.getActionIndex();
                    int idPointer = event.getPointerId(pointerId);
                    if (extractingColor) {
                        extractingColor = false;
                        // Samples the pixel under the finger from the drawing cache of the child
                        // with id CanvasId and hands it to colorChanged; the cache is dropped
                        // right after.
                        View canvasView = findViewById(R.id.CanvasId);
                        canvasView.setDrawingCacheEnabled(true);
                        Bitmap bitmap = canvasView.getDrawingCache();
                        int pixel = bitmap.getPixel(Math.round(event.getX(pointerId)), Math.round(event.getY(pointerId)));
                        canvasView.destroyDrawingCache();
                        colorChanged(pixel);
                        Toast.makeText(activity.getApplicationContext(), R.string.color_extracted, Toast.LENGTH_SHORT).show();
                    } else {
                        // Deactivating the previous object removes its handles; touchStart then
                        // makes the new object current.
                        if (mDrawingObject != null) {
                            mDrawingObject.mActive = false;
                        }
                        // Returns null when every pooled LinePath is already bound to a finger;
                        // the extra finger is only logged.
                        LinePath linePath = multiLinePathManager.addLinePathWithPointer(idPointer);
                        if (linePath != null) {
                            linePath.touchStart(event.getX(pointerId), event.getY(pointerId));
                        } else {
                            Log.e("PaintView", "Too many fingers!");
                        }
                    }
                    // The stroke is taken, so its moves and its end come here too.
                    invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (mActionMode == ACTION_MODE_SELECTION) {
                    // A drag runs only after a down event in this mode hit an active object.
                    if (mStartPointF.x > 0 && mDrawingObject != null && mDrawingObject.mActive) {
                        // Endpoint drag: the aliased pixel point takes the finger position, and
                        // the aliased value point is set to the same pixels and converted, so only
                        // that end moves.
                        if (mNextPointF != null) {
                            mNextPointF.x = event.getX();
                            mNextPointF.y = event.getY();
                            mNextPointFValue.x = mNextPointF.x;
                            mNextPointFValue.y = mNextPointF.y;
                            convertValue(mNextPointFValue, multiLinePathManager.indicator);
                            getStartTime(mDrawingObject.mPointsValue.get(0).x, mDrawingObject);
                            invalidate();
                            return true;
                        }
                        // Whole-object drag: every pixel point moves by the finger's delta since
                        // the last event, and its value twin is rewritten and converted. A start
                        // at 100 followed by moves to 110 and then 113 shifts the object by 10 and
                        // then by 3.
                        float deltaX = event.getX() - mStartPointF.x;
                        float deltaY = event.getY() - mStartPointF.y;
                        int i = 0;
                        for (PointF pointF : mDrawingObject.mPoints) {
                            pointF.x += deltaX;
                            pointF.y += deltaY;
                            mDrawingObject.mPointsValue.get(i).x = pointF.x;
                            mDrawingObject.mPointsValue.get(i).y = pointF.y;
                            convertValue(mDrawingObject.mPointsValue.get(i), multiLinePathManager.indicator);
                            i++;
                        }
                        mStartPointF.x = event.getX();
                        mStartPointF.y = event.getY();
                        invalidate();
                        // Listeners learn that the first point's time may have changed.
                        if (mDrawingObject.mCallback != null) {
                            mDrawingObject.mCallback.callbackCall(DrawingObjCallback.EVENT_START_TIME_CHANGED, mDrawingObject);
                        }
                        return true;
                    }
                } else {
                    // Each finger updates its own LinePath; the loop stops at the first finger
                    // that has none.
                    for (int pointerId = 0; pointerId < event.getPointerCount(); pointerId++) {
                        int pointerIdx = event.getPointerId(pointerId);
                        int idx = event.findPointerIndex(pointerIdx);
                        LinePath curPath = multiLinePathManager.findLinePathFromPointer(pointerIdx);
                        if (curPath == null) break;
                        // Shape tools move only the second point, while the pencil adds smoothed
                        // points.
                        if (mPaintStyle != PAINT_STYLE_PENCILE) {
                            curPath.touchMoveArc(event.getX(idx), event.getY(idx));
                        } else {
                            curPath.touchMove(event.getX(idx), event.getY(idx));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mActionMode == ACTION_MODE_SELECTION) {
                    // Ends any drag; -1 makes the x > 0 test in the move branch fail until the
                    // next hit.
                    mStartPointF.x = -1;
                    mStartPointF.y = -1;
                    mNextPointF = null;
                    // Objects with two or more points report their first and last x to the time
                    // hooks.
                    if (mDrawingObject != null && mDrawingObject.mPointsValue.size() > 1) {
                        getStartTime(mDrawingObject.mPointsValue.get(0).x, mDrawingObject);
                        getEndTime(mDrawingObject.mPointsValue.get(mDrawingObject.mPointsValue.size() - 1).x, mDrawingObject);
                    }
                } else {
                    // A shape tool returns to selection after one shape, leaving the new object
                    // active for dragging; the pencil stays in painting mode.
                    if (mPaintStyle != PAINT_STYLE_PENCILE)
                        mActionMode = ACTION_MODE_SELECTION;
                    if (mDrawingObject != null && mDrawingObject.mPointsValue.size() > 1) {
                        getEndTime(mDrawingObject.mPointsValue.get(mDrawingObject.mPointsValue.size() - 1).x, mDrawingObject);
                    }
                    // For ACTION_UP the action index is 0; for ACTION_POINTER_UP it names the
                    // finger that lifted.
                    int pointerId = event.getActionIndex();
                    int val = event.getPointerId(pointerId);
                    LinePath curPath = multiLinePathManager.findLinePathFromPointer(val);
                    if (curPath != null) {
                        // LinePath.lineTo also records the point, so the final pencil position is
                        // appended to the object once more.
                        if (mPaintStyle == PAINT_STYLE_PENCILE)
                            curPath.lineTo(curPath.getLastX(), curPath.getLastY());
                        // Reset the path and disassociate from current pointer id
                        curPath.reset();
                        // Frees the LinePath so addLinePathWithPointer can hand it to the next
                        // finger.
                        curPath.disassociateFromPointer();
                    }
                    return true;
                }
            }
            break;
        }
        // Events not claimed above still trigger a redraw and return false.
        invalidate();
        return false;
    }

    /**
     * Hook told the x value of an object's first point; it does nothing here.
     */
    protected void getStartTime(float x, DrawingObject obj) {

    }

    /**
     * Hook told the x value of an object's last point; it does nothing here.
     */
    protected void getEndTime(float x, DrawingObject obj) {

    }

    /**
     * Marks the object active and current when the touch is close enough for its type, and for
     * endpoint-style types records a grabbed endpoint in mNextPointF. Only the first two pixel
     * points are used, and a single point serves as both ends. Most tests compare squared distance
     * with mRadius squared times 20, a reach of about 4.47 mRadius; at 8 px that means under 1280,
     * about 35.8 px.
     */
    public void detectTouch(DrawingObject drawingObject, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (drawingObject.mPoints.size() < 1) return;
        PointF startPoint = drawingObject.mPoints.get(0);
        PointF endPoint;
        if (drawingObject.mPoints.size() == 1) {
            endPoint = startPoint;
        } else {
            endPoint = drawingObject.mPoints.get(1);
        }
        switch (drawingObject.mType) {
            // Freehand strokes are hit when any recorded point is within reach.
            case DrawingObject.DRAWING_TYPE_PAINT:
                for (PointF pointF : drawingObject.mPoints) {
                    if ((x - pointF.x) * (x - pointF.x) + (y - pointF.y) * (y - pointF.y) < mRadius * mRadius * 20) {
                        drawingObject.mActive = true;
                        mDrawingObject = drawingObject;
                    }
                }
                break;
            // Price lines are hit by vertical distance alone; this step also sets the first
            // point's y to the second's.
            case DrawingObject.DRAWING_TYPE_PRICE:
                startPoint.y = endPoint.y;
                if ((y - startPoint.y) * (y - startPoint.y) < mRadius * mRadius * 20) {
                    drawingObject.mActive = true;
                    mDrawingObject = drawingObject;
                }
                break;
            case DrawingObject.DRAWING_TYPE_CIRCLE:
                // Touching near the centre grabs it for dragging and selects the circle at once;
                // touching near the rim point grabs that point. The ring test then selects when
                // the touch's distance from the centre is within 4 mRadius of the radius, so
                // radius 50 with mRadius 8 accepts 18 to 82 px.
                if ((x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = startPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(0);
                    drawingObject.mActive = true;
                    mDrawingObject = drawingObject;
                    break;
                } else if ((x - endPoint.x) * (x - endPoint.x) + (y - endPoint.y) * (y - endPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = endPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(1);
                }
                float length = (endPoint.x - startPoint.x) * (endPoint.x - startPoint.x) + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y);
                float len = (x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y);
                double r = Math.sqrt(len);
                double r2 = Math.sqrt(length);
                if (Math.abs(r - r2) < mRadius * 4) {
                    drawingObject.mActive = true;
                    mDrawingObject = drawingObject;
                }
                break;
            // pointMin and pointMax form the box with normalized corners. The two endpoint tests
            // record a grab, and selection needs the touch within mRadius of an edge and strictly
            // between that edge's ends.
            case DrawingObject.DRAWING_TYPE_RECTANGLE:
                PointF pointMin = new PointF();
                PointF pointMax = new PointF();
                if (startPoint.x < endPoint.x) {
                    pointMin.x = startPoint.x;
                    pointMax.x = endPoint.x;
                } else {
                    pointMin.x = endPoint.x;
                    pointMax.x = startPoint.x;
                }
                if (startPoint.y < endPoint.y) {
                    pointMin.y = startPoint.y;
                    pointMax.y = endPoint.y;
                } else {
                    pointMin.y = endPoint.y;
                    pointMax.y = startPoint.y;
                }
                if ((x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = startPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(0);
                } else if ((x - endPoint.x) * (x - endPoint.x) + (y - endPoint.y) * (y - endPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = endPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(1);
                }
                if (x > pointMin.x && x < pointMax.x && Math.abs(y - pointMin.y) < mRadius
                        || x > pointMin.x && x < pointMax.x && Math.abs(y - pointMax.y) < mRadius
                        || y > pointMin.y && y < pointMax.y && Math.abs(x - pointMin.x) < mRadius
                        || y > pointMin.y && y < pointMax.y && Math.abs(x - pointMax.x) < mRadius) {
                    drawingObject.mActive = true;
                    mDrawingObject = drawingObject;
                }
                break;
            // Lines and the Fibonacci tools: an endpoint grab as above, then a slope test.
            default:
                if ((x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = startPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(0);
                } else if ((x - endPoint.x) * (x - endPoint.x) + (y - endPoint.y) * (y - endPoint.y) < mRadius * mRadius * 20) {
                    if (mNextPointF == null) {
                        mNextPointF = new PointF();
                    }
                    mNextPointF = endPoint;
                    mNextPointFValue = drawingObject.mPointsValue.get(1);
                }
                // c and d are the differences between the slope from an end to the touch and the
                // slope of the line itself. Only the one measured from the end farther from the
                // touch is used, where a small pixel offset changes the slope less. Line
                // (0,0)-(100,50) has slope 0.5; a touch at (60,31) gives 31/60 = 0.517, a
                // difference of 0.017, under 0.1, so it is selected.
                double c = (y - startPoint.y) / (x - startPoint.x) - (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
                double d = (y - endPoint.y) / (x - endPoint.x) - (startPoint.y - endPoint.y) / (startPoint.x - endPoint.x);
                if ((x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y) > (x - endPoint.x) * (x - endPoint.x) + (y - endPoint.y) * (y - endPoint.y)) {

                    c = Math.abs(c);
                    if (c < 0.1) {
                        drawingObject.mActive = true;
                        mDrawingObject = drawingObject;
                    }
                } else {
                    d = Math.abs(d);
                    if (d < 0.1) {
                        drawingObject.mActive = true;
                        mDrawingObject = drawingObject;
                    }
                }
                break;
        }
    }

    /**
     * Compares by reference, not by equals.
     */
    public boolean isExist(DrawingObject obj) {
        for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
            if (drawingObject == obj) return true;
        }
        return false;
    }

    /**
     * Each object is deactivated before its test, so only objects hit by this touch stay active;
     * when several are hit, the last in list order becomes current. If none is hit, mDrawingObject
     * keeps its old object, now inactive.
     */
    public void selectDrawingObjects(MotionEvent event) {
        mNextPointF = null;
        for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
            drawingObject.mActive = false;
            detectTouch(drawingObject, event);
        }
    }

    /**
     * Removes every active object after emptying its point lists; with nothing active it removes
     * all objects. Collecting first and removing after the loop avoids changing the list while the
     * for-each iterator walks it.
     */
    public void deleteDrawingObjects() {
        if (multiLinePathManager == null) return;
        boolean deleted = false;
        ArrayList<DrawingObject> objects = new ArrayList<>();
        for (DrawingObject drawingObject : multiLinePathManager.drawingObjects) {
            if (drawingObject.mActive) {
                // Code still holding a removed object sees empty lists, which drawRect skips.
                drawingObject.mPointsValue.clear();
                drawingObject.mPoints.clear();
                objects.add(drawingObject);
                deleted = true;
            }
        }
        for (DrawingObject drawingObject : objects) {
            multiLinePathManager.drawingObjects.remove(drawingObject);
        }
        if (!deleted) {
            multiLinePathManager.drawingObjects.clear();
        }
        mDrawingObject = null;
        invalidate();
    }

    /**
     * Fills the pixel list from the value list. It is empty here, so pixel points keep what touch
     * code wrote.
     */
    public void convertValueArrayToPixels(ArrayList<PointF> pointFS, ArrayList<PointF> toFS, Object indicator) {

    }

    /**
     * Turns a point holding pixels into chart values in place. It is empty here, so value points
     * keep the pixel numbers.
     */
    public void convertValue(PointF pointF, Object indicator) {

    }

    public int getBarWidth() {
        return 0;
    }

    /**
     * Chart value at a pixel y. It returns 0 here, so every extension label reads 0.
     */
    public float getYValueFromPixel(float price, Object indicator) {
        return 0;
    }

    /**
     * Applies a sampled colour: to the whole background bitmap when one is awaited, which needs
     * mBitmapBackground to exist, and otherwise to the brush.
     */
    public void colorChanged(int color) {
        if (waitingForBackgroundColor) {
            waitingForBackgroundColor = false;
            mBitmapBackground.eraseColor(color);
        } else {
            mPaint.setColor(color);
        }
    }

    /**
     * Listener for object changes; whole-object drags fire EVENT_START_TIME_CHANGED.
     */
    public static interface DrawingObjCallback {
        public static final int EVENT_START_TIME_CHANGED = 0;

        void callbackCall(int eventType, DrawingObject object);
    }

    /**
     * One annotation. mPoints and mPointsValue are index-aligned: savePoint and addPriceLine
     * append to both, and drag code reads the value point at each pixel index. mActive means
     * selected and drawn with handles.
     */
    public static class DrawingObject {
        public static final int DRAWING_TYPE_LINE = 1;
        public static final int DRAWING_TYPE_PAINT = 0;
        public static final int DRAWING_TYPE_PRICE = 2;
        public static final int DRAWING_TYPE_RECTANGLE = 3;
        public static final int DRAWING_TYPE_CIRCLE = 4;
        public static final int DRAWING_TYPE_FIBONACCI_ARCS = 5;
        public static final int DRAWING_TYPE_FIBONACCI_RETRACEMENTS = 6;
        public static final int DRAWING_TYPE_FIBONACCI_EXTENSIONS = 7;
        public static final int DRAWING_TYPE_FIBONACCI_TIME_ZONE = 8;
        public int mColor;
        public int mType;
        public DrawingObjCallback mCallback;
        public ArrayList<PointF> mPointsValue = new ArrayList<>();
        public ArrayList<PointF> mPoints = new ArrayList<>();
        public float mWidth;
        public boolean mActive;
        public long mStartTime;
        public long mEndTime;
        public int mFillColor;
        public long mTimeFrame;
        public ArrayList<Float> mParameters;
    }

    /**
     * Fixed pool of LinePaths, one per finger, together with the object list and the indicator
     * passed to every conversion. As an inner class it belongs to one PaintView.
     */
    public class MultiLinePathManager {
        public LinePath superMultiPaths[];

        public Object indicator;
        public ArrayList<DrawingObject> drawingObjects = new ArrayList<>();


        /**
         * limit sets how many fingers can draw at once.
         */
        public MultiLinePathManager(int limit) {
            superMultiPaths = new LinePath[limit];
            for (int i = 0; i < limit; ++i) {
                superMultiPaths[i] = new LinePath();
            }
        }

        public LinePath findLinePathFromPointer(int pointerId) {
            for (LinePath path : superMultiPaths) {
                if (path.isAssociatedToPointer(pointerId))
                    return path;
            }
            return null;
        }

        /**
         * Binds the first free LinePath to the pointer id, or returns null when all are bound.
         */
        public LinePath addLinePathWithPointer(int pointerId) {
            for (LinePath path : superMultiPaths) {
                if (path.isDisassociatedFromPointer()) {
                    path.associateToPointer(pointerId);
                    return path;
                }
            }
            return null;
        }
    }

    /**
     * A Path that also records its points into the view's current mDrawingObject and remembers
     * which pointer owns it.
     */
    public class LinePath extends Path {
        private Integer idPointer = null;
        private float lastX, lastY;

        LinePath() {
        }

        /**
         * Appends the point to the current object twice, as pixels and as converted values;
         * without a manager nothing is recorded.
         */
        private void savePoint(float x, float y) {
            PointF pointValue = new PointF(x, y);
            PointF point = new PointF(x, y);
            if (multiLinePathManager != null) {
                mDrawingObject.mPoints.add(point);
                convertValue(pointValue, multiLinePathManager.indicator);
                mDrawingObject.mPointsValue.add(pointValue);
            }
        }

        public float getLastX() {
            return lastX;
        }

        public float getLastY() {
            return lastY;
        }

        /**
         * Overridden so each lineTo also records the point. touchMove calls super.lineTo to draw a
         * preview without recording.
         */
        @Override
        public void lineTo(float x, float y) {
            super.lineTo(x, y);
            savePoint(x, y);
        }

        /**
         * Starts a new, active object with the brush colour and width and the current style, and
         * records the first point. The object joins the list only if that point was recorded, and
         * then the start-time hook gets its x.
         */
        public void touchStart(float x, float y) {
            reset();
            moveTo(x, y);
            lastX = x;
            lastY = y;

            mDrawingObject = new DrawingObject();
            mDrawingObject.mColor = mPaint.getColor();
            mDrawingObject.mWidth = mPaint.getStrokeWidth();
            mDrawingObject.mType = mPaintStyle;
            mDrawingObject.mActive = true;
            savePoint(x, y);
            if (mDrawingObject.mPointsValue.size() > 0) {
                float value = mDrawingObject.mPointsValue.get(0).x;
                getStartTime(value, mDrawingObject);
                multiLinePathManager.drawingObjects.add(mDrawingObject);
            }

        }

        public void touchMove(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Pencil: the same smoothing as drawPencile, recording each kept point. Other styles:
            // the path is rebuilt as one segment from the start to the finger, with nothing
            // recorded, since lastX and lastY stay at the start.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                if (mPaintStyle == PAINT_STYLE_PENCILE) {
                    quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                    lastX = x;
                    lastY = y;
                    savePoint(x, y);
                } else {
                    reset();
                    super.moveTo(lastX, lastY);
                    super.lineTo(x, y);
                }
            }
        }

        /**
         * Shape drawing: the first move of at least TOUCH_TOLERANCE from the start adds the second
         * point, and later moves overwrite it in both lists. After a down at (100,200), a move to
         * (102,201) is ignored and one to (110,200) adds the point. The path is reset because the
         * shape is drawn from the object.
         */
        public void touchMoveArc(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                reset();
                if (mDrawingObject == null) return;
                if (mDrawingObject.mPoints.size() < 2) {
                    savePoint(x, y);
                } else {
                    PointF point = mDrawingObject.mPoints.get(1);
                    point.x = x;
                    point.y = y;
                    PointF pointValue = mDrawingObject.mPointsValue.get(1);
                    pointValue.x = x;
                    pointValue.y = y;
                    convertValue(pointValue, multiLinePathManager.indicator);
                }
            }
        }

        public boolean isDisassociatedFromPointer() {
            return idPointer == null;
        }

        public boolean isAssociatedToPointer(int id) {
            // idPointer is an Integer; comparing it with the int unboxes it so values are
            // compared, and the null check comes first.
            return idPointer != null && idPointer == id;
        }

        public void disassociateFromPointer() {
            idPointer = null;
        }

        public void associateToPointer(int id) {
            idPointer = id;
        }

    }

}
