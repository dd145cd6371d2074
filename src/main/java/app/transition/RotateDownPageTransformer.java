/*
 * Swings pages around their bottom centre like a fan, and keeps the pager's normal sideways slide.
 */
package app.transition;

import android.view.View;

public class RotateDownPageTransformer extends BasePageTransformer {

    private static final float ROT_MOD = -1.25f;

    @Override
    protected void applyTransform(View page, float position) {
        final float width = page.getWidth();
        final float height = page.getHeight();
        // At position 1 the page turns 18.75 degrees, since 1 × -15 × -1.25 = 18.75.
        final float rotation = position * -15f * ROT_MOD;
        page.setPivotX(width * .5f);
        page.setPivotY(height);
        page.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
