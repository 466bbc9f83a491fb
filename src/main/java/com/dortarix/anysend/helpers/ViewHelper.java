/*
 * Shows a small filled circle as a floating overlay window at the top of the screen, and removes
 * it again. createLedView attaches a 30×30 pixel LedView through the window manager and returns it
 * even if attaching failed. Callers recolour the view with setLedColor and later pass it to
 * removeView.
 */
package com.dortarix.anysend.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewHelper
{
	public static LedView createLedView(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		// Adding a window of this system type can be refused at runtime; the catch below absorbs
		// that.
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		mParams.gravity = Gravity.TOP;
		// The overlay never takes key focus, and touches outside its small box pass through to the
		// windows behind it.
		mParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		;
		mParams.width = 30;
		mParams.height = 30;
		mParams.y = 10;
		mParams.format = PixelFormat.RGBA_8888;

		LedView mView = new LedView(context);
		mView.setBackgroundColor(Color.TRANSPARENT);

		// A failure is only printed, so the caller still gets a view that is not on screen.
		try {
			wm.addView(mView, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}
	
	public static void removeView(Context context, View view)
	{
		// Removing a view that is not attached throws IllegalArgumentException, which is caught
		// here.
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(view);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	public static class LedView extends ViewGroup
	{
		Paint paint = new Paint();
		public LedView(Context context)
		{
			super(context);
			// A ViewGroup skips onDraw by default; clearing this flag lets the circle be painted.
			setWillNotDraw(false);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
		}
		public void setLedColor(int color){
			paint.setColor(color);
			// Asks for a redraw so the new colour shows.
			invalidate();
		}
		/**
		 * The view has no children, so there is nothing to lay out.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			int x = getWidth();
			int y = getHeight();
			int radius;
			// The radius is half the width, so in the 30×30 window a radius-15 circle centred at
			// (15,15) fills the box.
			radius = getWidth()/2;
			canvas.drawCircle(x / 2, y / 2, radius, paint);
		}
	}
}
