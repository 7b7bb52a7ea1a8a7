package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class d_2 extends LinearLayoutCompat
{
    private final Rect r = new Rect();
    private Drawable q;
    private int t;
    // When true the foreground covers the whole view, padding included
    protected boolean u;
    // Set when the foreground bounds have to be recomputed on the next draw
    boolean v_3;
    private final Rect s;

    public d_2(final Context context, final AttributeSet set)
    {
        this(context, set, 0);
    }

    public d_2(final Context context, final AttributeSet set, final int n)
    {
        super(context, set, n);
        this.s = new Rect();
        this.t = 119;
        this.u = true;
        this.v_3 = false;
        final TypedArray obtainStyledAttributes = ThemeEnforcement.obtainStyledAttributes(context, set, R.styleable.ForegroundLinearLayout, n, 0);
        this.t = obtainStyledAttributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.t);
        final Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            this.setForeground(drawable);
        }
        this.u = obtainStyledAttributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        obtainStyledAttributes.recycle();
    }

    public void draw(final Canvas canvas) {
        super.draw(canvas);
        final Drawable foreground = this.q;
        if (foreground != null) {
            if (this.v_3) {
                this.v_3 = false;
                final Rect containerBounds = this.r;
                final Rect overlayBounds = this.s;
                // Sizes come from the view's own edges, so the rectangle is in local coordinates
                // with the top-left at 0,0.
                final int n = this.getRight() - this.getLeft();
                final int n2 = this.getBottom() - this.getTop();
                if (this.u) {
                    containerBounds.set(0, 0, n, n2);
                } else {
                    containerBounds.set(this.getPaddingLeft(), this.getPaddingTop(), n - this.getPaddingRight(), n2 - this.getPaddingBottom());
                }
                // With gravity 119 (Gravity.FILL) the overlay takes the whole container whatever
                // the drawable's intrinsic size.
                Gravity.apply(this.t, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), containerBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            // Drawn after super.draw so the foreground sits on top of the background and the
            // children.
            foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(final float n, final float n2) {
        super.drawableHotspotChanged(n, n2);
        final Drawable foreground = this.q;
        if (foreground != null) {
            foreground.setHotspot(n, n2);
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable foreground = this.q;
        if (foreground != null && foreground.isStateful()) {
            this.q.setState(this.getDrawableState());
        }
    }

    public Drawable getForeground() {
        return this.q;
    }

    public int getForegroundGravity() {
        return this.t;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        final Drawable foreground = this.q;
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
        // OR-ed rather than assigned, so an unchanged layout cannot clear a recompute already
        // requested by onSizeChanged or setForeground.
        this.v_3 |= b;
    }

    protected void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
        super.onSizeChanged(n, n2, n3, n4);
        this.v_3 = true;
    }

    public void setForeground(final Drawable drawable) {
        // Setting the same drawable again is a no-op, so it never loses its callback.
        if (this.q != drawable) {
            final Drawable foreground = this.q;
            if (foreground != null) {
                // Detach the old drawable so it can no longer invalidate or schedule work on this
                // view.
                foreground.setCallback(null);
                this.unscheduleDrawable(this.q);
            }
            this.q = drawable;
            if (drawable != null) {
                // Needed so draw() runs at all; with no foreground the view goes back to skipping
                // its own drawing.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Bring a newly attached stateful drawable up to the current pressed/focused
                    // state instead of waiting for the next state change.
                    drawable.setState(this.getDrawableState());
                }
                if (this.t == 119) {
                    drawable.getPadding(new Rect());
                }
            }
            else {
                this.setWillNotDraw(true);
            }
            this.requestLayout();
            this.invalidate();
        }
    }

    public void setForegroundGravity(int foregroundGravity) {
        if (this.t != foregroundGravity) {
            int n = foregroundGravity;
            // 0x800007 is Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK; with no horizontal part, START
            // (0x800003) is added.
            if ((0x800007 & foregroundGravity) == 0x0) {
                n = (foregroundGravity | 0x800003);
            }
            foregroundGravity = n;
            // 0x70 is Gravity.VERTICAL_GRAVITY_MASK; with no vertical part, TOP (0x30) is added.
            // Example: 0 becomes 0x800033.
            if ((n & 0x70) == 0x0) {
                foregroundGravity = (n | 0x30);
            }
            this.t = foregroundGravity;
            if (foregroundGravity == 119) {
                final Drawable foreground = this.q;
                if (foreground != null) {
                    foreground.getPadding(new Rect());
                }
            }
            this.requestLayout();
        }
    }

    protected boolean verifyDrawable(final Drawable drawable) {
        // Lets invalidation and animation scheduling from the foreground reach this view.
        return super.verifyDrawable(drawable) || drawable == this.q;
    }
}
