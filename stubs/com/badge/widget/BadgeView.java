// Stand-in for the BadgeView library widget: a small text badge drawn over a target view.
package com.badge.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

    /** Puts target and the (hidden) badge into a FrameLayout at target's place in its parent. */
    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setBadgePosition(2);
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, lp);
        frame.addView(target);
        frame.addView(this);
    }

    /** 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 center. */
    public void setBadgePosition(int position) {
        setLayoutParams(new FrameLayout.LayoutParams(-2, -2, GRAVITY[position - 1]));
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(d);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void show(Animation anim) {
        show();
        startAnimation(anim);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
