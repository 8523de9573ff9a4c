/*
 * A drawable that paints nothing and only logs each level change.
 */
package com.belsalio.sdk.core.view.v30;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belsalio.sdk.core.Utils.v30.Lg;

public class CustomProgressBar extends Drawable {
	
	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}
	
	@Override
	protected boolean onLevelChange(int level) {
		Lg.e("level = "+level);
		// Returning true tells the Drawable framework that the level change alters appearance, so
		// a redraw is requested.
		return true;
	}

}
