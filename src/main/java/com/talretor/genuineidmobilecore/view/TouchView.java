/*
 * Draws a stroked circle over the camera view as touch-to-focus feedback. Callers set the tap
 * position and state flags through the setters, and onDraw picks a stroke colour from those flags.
 * It then draws either a circle at the tap point or, while focusing, a centred ring. setIsFocusing
 * starts a bouncing animation that shrinks the ring's extra radius to zero and redraws on each
 * step, and setDisabled suppresses both drawing and new animations.
 */
package com.talretor.genuineidmobilecore.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class TouchView extends View {

	private static final String TAG = "TouchView";
	/**
	 * One Paint is reused across draws, so a colour set in an earlier draw stays in effect when no
	 * flag picks a new one.
	 */
	private Paint paint = new Paint();
	private int x = 0;
	private int y = 0;
	private boolean draw = false;
	private boolean tapped = false;
	private boolean success = false;
	private boolean nosuccess = false;
	private boolean _disabled = false;
	
	/**
	 * Nanosecond timestamp taken on the first draw that shows a success or failure result; zero
	 * means none has been recorded yet.
	 */
	private long tapTime = 0;
	
	private boolean _isFocusing = false;
	
	private TouchView _that = null;
	ValueAnimator _circleAnimator = null;
	
	/**
	 * Extra ring radius in pixels added while focusing; the animator overwrites it on every
	 * update.
	 */
	float _radius = dp2pixel(10);

	public TouchView(Context context) {
		super(context);
		setWillNotDraw(false);
		
		_that = this;
		
	}

	public Integer getCoordX() {
		return x;
	}

	public void setCoordX(int x) {
		this.x = x;
	}

	public int getCoordY() {
		return y;
	}

	public void setCoordY(int y) {
		this.y = y;
	}

	public boolean isDraw() {
		return draw;
	}

	public void setDraw(boolean draw) {
		this.draw = draw;
	}

	public boolean isTapped() {
		return tapped;
	}

	public void setTapped(boolean tapped) {
		this.tapped = tapped;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getTapTime() {
		return tapTime;
	}

	public void setTapTime(long tapTime) {
		this.tapTime = tapTime;
	}

	public boolean isNosuccess() {
		return nosuccess;
	}

	public void setNosuccess(boolean nosuccess) {
		this.nosuccess = nosuccess;
	}
	
	public void setDisabled(boolean isDisabled) {
		_disabled = isDisabled;
	}
	
	public void setIsFocusing(boolean isFocusing) {
		_isFocusing = isFocusing;
		
		// Turning focusing off starts nothing and does not invalidate, so the ring disappears only
		// on the next redraw.
		if(isFocusing) {	
			if(!_disabled) {
				animateCircle();
			}			
		}
	}
	
	protected float dp2pixel(float dp) {
		// Converts density-independent pixels to pixels for this display, for example 10 dp at a
		// density of 3 gives 30 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	protected static void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {

	    // Measures the text at size 48 and scales linearly: text measuring 200 px when 100 px is
	    // wanted ends up at size 24.
	    paint.setTextSize(48);
	    Rect bounds = new Rect();
	    paint.getTextBounds(text, 0, text.length(), bounds);
	    //Calculate the desired size as a proportion of our testTextSize.
	    float desiredTextSize = 48 * desiredWidth / bounds.width();
	    paint.setTextSize(desiredTextSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
        paint.setStyle(Paint.Style.STROKE);
        
        // Later checks win: with both success and nosuccess set the stroke is red, and tapped
        // alone gives white.
        if(!_disabled) {
        	if(tapped) {
        		paint.setColor(Color.WHITE);
        	}
        	
        	if(success) {
        		if(tapTime == 0) {
        			tapTime = System.nanoTime();
        		}
            	paint.setColor(Color.GREEN);
            }
            if(nosuccess) {
            	if(tapTime == 0) {
        			tapTime = System.nanoTime();
        		}
            	paint.setColor(Color.RED);
            } 
            
            if(isDraw()) {
            	paint.setStrokeWidth(dp2pixel(3));
            	canvas.drawCircle(getCoordX(), getCoordY(), getWidth()/6, paint);     
            }else if(_isFocusing) {
            	paint.setColor(Color.WHITE);
        		paint.setStrokeWidth(dp2pixel(3));
        		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/6+_radius, paint);
            }
            
        } 

    }
	
	private void animateCircle() {
		// Cancelling the previous animator first leaves only one animator writing _radius.
		if(_circleAnimator != null) {
			_circleAnimator.cancel();
		}
		
		// Integer division: a width of 1080 gives 1080/6/4 = 45, converted as dp, so the ring
		// starts that much wider than the base radius and bounces down to zero within 1000 ms.
		_circleAnimator = ValueAnimator.ofFloat(dp2pixel(getWidth()/6/4), dp2pixel(0));
		_circleAnimator.setInterpolator(new BounceInterpolator());
		_circleAnimator.setDuration(1000);
		_circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			   @Override
			   public void onAnimationUpdate(ValueAnimator animation) {
			    float progress = (float)animation.getAnimatedValue();
			    _radius = progress;
			    _that.invalidate();
			   }
			  });
		_circleAnimator.start();
	}

}
