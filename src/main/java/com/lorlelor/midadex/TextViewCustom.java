/*
 * A text view that draws a drawable (close1 unless setCustomImage changes it) at the right edge of
 * its clip area, inset by mMarginRight. It sets mClose when a touch starts on that image. The
 * close, order-close and double flags and customData are set by outside code and read by the touch
 * listener in TabWindowActivity.
 */
package com.lorlelor.midadex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;

/*
* This textview contain a custom drawable close for pending order and position
 */
public class TextViewCustom extends AppCompatTextView {
    private boolean mClose = false,mOrderClose = false;// Close for position, for pending order is cancel
    private boolean mDouble = false; // in case of double position
    private Drawable mCustomImage;
    /**
     * Recomputed on every draw and reused by dispatchTouchEvent as the hit area for the image.
     */
    private Rect imageBounds;
    /**
     * 20 dp converted to pixels for this view's display density.
     */
    private int mMarginRight = RFABTextUtil.dip2px( getContext(), 20);
    public Object customData; /* extra customer data private to each row */
    public void setmMarginRight(int margin)
    {
        mMarginRight = margin;
    }
    public boolean isDouble()
    {
        return mDouble;
    }
    public void setDouble( boolean is)
    {
        mDouble = is;
    }
    public TextViewCustom(Context context) {
        super(context);
        mCustomImage = context.getResources().getDrawable(R.drawable.close1);
    }

    public TextViewCustom(Context context, AttributeSet attrs){
        super(context, attrs);
        mCustomImage = context.getResources().getDrawable(R.drawable.close1);
    }
    public boolean isClose() {
        return mClose;
    }
    public boolean isCloseOrder() { return mOrderClose;}
    public void setOrderClose(boolean mOrderClose) {
        this.mOrderClose = mOrderClose;
    }
    public void setClose(boolean close) {
        this.mClose = close;
    }
    public void setCustomImage(int id)
    {
        mCustomImage =getContext().getResources().getDrawable(id);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        imageBounds = canvas.getClipBounds();
        // Example: clip right 400, margin 60 px, image width 48 gives bounds from 292 to 340; top
        // and bottom keep the clip's full height.
        imageBounds.right = imageBounds.right -mMarginRight;
        imageBounds.left = imageBounds.right -mCustomImage.getIntrinsicWidth();
        mCustomImage.setBounds(imageBounds);
        mCustomImage.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            int x = (int)event.getX();
            int y = (int)event.getY();
            // Only ever set to true here; only setClose can clear it.
            if (imageBounds.contains(x, y)) {
                mClose = true;
            }
        }
        // The event is still passed on, so the view's touch listener and click handling also
        // receive it.
        return super.dispatchTouchEvent(event);
    }
}
