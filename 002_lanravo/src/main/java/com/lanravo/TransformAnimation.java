/*
 * Emulates view transform properties by attaching a fill-after animation to a view and rebuilding
 * its matrix on each call. getInstance keeps one instance per view in a weak map. Each setter
 * stores its value and invalidates the parent over the union of the old and new transformed
 * bounds. applyTransformation writes alpha and the matrix from computeMatrix. The view is held
 * only weakly, so once it is collected every method that needs it either does nothing or returns
 * 0.
 */
package com.lanravo;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Holds a view's alpha, pivot, rotation, scale and translation and applies
 * them through a zero-length animation that fills after.
 */
public final class TransformAnimation extends Animation {

    /**
     * Parses the older string SDK field; true when running below Honeycomb.
     */
    public static final boolean PRE_HONEYCOMB =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Keys are weak, so an entry goes away once its view is collected; the animation reaches its
     * view only through viewRef, so the value does not keep the key alive.
     */
    private static final WeakHashMap<View, TransformAnimation> instances
            = new WeakHashMap<View, TransformAnimation>();

    public static TransformAnimation getInstance(View view) {
        TransformAnimation animation = instances.get(view);
        // A cached animation is reused only while it is still the view's current animation.
        // Otherwise a fresh instance with default values replaces it and attaches itself in its
        // constructor.
        if (animation == null || animation != view.getAnimation()) {
            animation = new TransformAnimation(view);
            instances.put(view, animation);
        }
        return animation;
    }

    private final WeakReference<View> viewRef;
    private final Camera camera = new Camera();
    private float alpha = 1;
    /**
     * While false, computeMatrix uses the view's center as the pivot. Setting either pivot
     * coordinate makes both stored fields apply, so after only setPivotX the Y pivot is 0, not
     * height/2.
     */
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float rotationZ;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;
    private final RectF invalidRect = new RectF();
    private final RectF tmpRect = new RectF();
    private final Matrix tmpMatrix = new Matrix();

    private TransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        // getInstance relies on this attachment when it compares with view.getAnimation().
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float alpha) {
        // Alpha does not move the bounds, so only the view itself is redrawn.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public final float getPivotX() {
        return pivotX;
    }

    public final void setPivotX(float pivotX) {
        // The !hasPivot test matters on the first call: the field is 0 but the pivot in use is the
        // center, so setPivotX(0) on a view 100 wide moves the pivot from 50 to 0.
        if (!hasPivot || this.pivotX != pivotX) {
            invalidateOldBounds();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateUnion();
        }
    }

    public final float getPivotY() {
        return pivotY;
    }

    public final void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            invalidateOldBounds();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateUnion();
        }
    }

    public final float getRotationZ() {
        return rotationZ;
    }

    public final void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            // Every setter keeps this order: record the old bounds, change the field, then
            // invalidate the union, so both the area the view leaves and the area it enters are
            // redrawn.
            invalidateOldBounds();
            this.rotationZ = rotationZ;
            invalidateUnion();
        }
    }

    public final float getRotationX() {
        return rotationX;
    }

    public final void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            invalidateOldBounds();
            this.rotationX = rotationX;
            invalidateUnion();
        }
    }

    public final float getRotationY() {
        return rotationY;
    }

    public final void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            invalidateOldBounds();
            this.rotationY = rotationY;
            invalidateUnion();
        }
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            invalidateOldBounds();
            this.scaleX = scaleX;
            invalidateUnion();
        }
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            invalidateOldBounds();
            this.scaleY = scaleY;
            invalidateUnion();
        }
    }

    public final int getScrollX() {
        View view = viewRef.get();
        return view != null ? view.getScrollX() : 0;
    }

    public final int getScrollY() {
        View view = viewRef.get();
        return view != null ? view.getScrollY() : 0;
    }

    public final float getTranslationX() {
        return translationX;
    }

    public final void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            invalidateOldBounds();
            this.translationX = translationX;
            invalidateUnion();
        }
    }

    public final float getTranslationY() {
        return translationY;
    }

    public final void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            invalidateOldBounds();
            this.translationY = translationY;
            invalidateUnion();
        }
    }

    public final float getX() {
        View view = viewRef.get();
        // Layout left plus translation; scale and rotation are not included.
        return view != null ? view.getLeft() + translationX : 0;
    }

    public final void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // Converted to a translation: with left 20, x 50 gives translationX 30.
            setTranslationX(x - view.getLeft());
        }
    }

    public final float getY() {
        View view = viewRef.get();
        return view != null ? view.getTop() + translationY : 0;
    }

    public final void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    /**
     * Only records the current transformed bounds in invalidRect; the invalidation itself happens
     * in invalidateUnion.
     */
    private void invalidateOldBounds() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(invalidRect, view);
        }
    }

    private void invalidateUnion() {
        final View view = viewRef.get();
        // The parent is invalidated, not the view, because transformed content can extend past the
        // view's own bounds.
        if (view == null || view.getParent() == null) {
            return;
        }
        final RectF rect = tmpRect;
        computeBounds(rect, view);

        // The outward rounding afterwards makes sure fractional edges are covered.
        rect.union(invalidRect);
        ((View) view.getParent()).invalidate(
                (int) Math.floor(rect.left), (int) Math.floor(rect.top),
                (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
    }

    private void computeBounds(RectF bounds, View view) {
        // The same matrix used for drawing maps the local rectangle, and the offset by left/top
        // moves it into parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = tmpMatrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Keeps left <= right and top <= bottom in case the mapped edges come out reversed.
        if (bounds.right < bounds.left) {
            float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void computeMatrix(Matrix matrix, View view) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        final float pivotX = hasPivot ? this.pivotX : width / 2;
        final float pivotY = hasPivot ? this.pivotY : height / 2;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // The camera rotates about the origin, so the pivot is moved there first and moved
            // back afterwards.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        // postScale scales about the origin, and the translation puts the pivot back: with width
        // 100, pivotX 50 and scaleX 2, x 50 maps to 100, and the shift is -(50/100)*(200-100) =
        // -50, which returns it to 50.
        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(-(pivotX / width) * ((scaleX * width) - width),
                    -(pivotY / height) * ((scaleY * height) - height));
        }
        // Applied last, so the translation is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        final View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            computeMatrix(transformation.getMatrix(), view);
        }
    }

}
