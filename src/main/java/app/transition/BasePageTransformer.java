/*
 * Positions ViewPager pages in three ordered steps. transformPage first resets every property that
 * subclasses touch, then calls the abstract applyTransform, then the optional applyExtraTransform
 * hook. Subclasses steer the reset through two overridable switches, isPagingEnabled and
 * isFadeEnabled.
 */
package app.transition;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        applyCommonProperties(page, position);
        applyTransform(page, position);
        applyExtraTransform(page, position);
    }

    protected void applyCommonProperties(View page, float position) {
        int pageWidth = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);

        // With paging off, the offset cancels the pager's own slide, so pages stay stacked in
        // place; a 400-pixel page at position 0.5 gets -200.
        float translationX = isPagingEnabled()
                ? 0f
                : -pageWidth * position;

        page.setTranslationX(translationX);

        if (isFadeEnabled()) {
            // Pages fully off screen are hidden, all others fully visible
            float alpha = 0f;
            if (!(position <= -1) && !(position >= 1)) {
                alpha = 1;
            }
            page.setAlpha(alpha);
        } else {
            page.setAlpha(1);
        }
    }

    protected boolean isPagingEnabled() {
        return false;
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    protected abstract void applyTransform(View page, float position);

    protected void applyExtraTransform(View view, float position){};
}
