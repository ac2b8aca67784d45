package com.galvodex.constant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over a view. The target is put in a FrameLayout in its place in its parent,
 * and the badge, hidden until show(), over it. The target must have a parent.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		// 4 dp in pixels, for example 12 px at density 3.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		setBackground(background);
		setVisibility(View.GONE);

		// A target with no parent fails here.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		// The frame takes the target's index and layout params, so the parent lays it out where
		// the target was.
		parent.addView(frame, index, params);
		// Inside the frame the target keeps only its width and height. Margins and weights now
		// apply to the frame.
		frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		frame.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * 1 top left, 2 top right (the default), 3 bottom left, 4 bottom right, 5 centre.
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case 1:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 3:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 4:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.TOP | Gravity.RIGHT;
		}
		// These are FrameLayout params because the constructor added this view to the frame.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
