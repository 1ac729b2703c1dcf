/*
 * Static helpers that animate views. The first two play the show_animation or hide_animation
 * resource on a container and switch its visibility at the point where the animation would
 * otherwise hide the change. scrollView slides a view vertically by the gap between its own
 * measured height and a header's measured height. It hands a ScrollAnimationListener the same
 * offset, and the listener keeps a button unclickable while the view moves, then re-lays out the
 * view at the shifted position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.yepdrive.driver.R;

public class AnimationHelper {

    /**
     * show from bottom using animation
     */
    public static void showFromBottom(Context context, final ViewGroup container) {
        Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.show_animation);
        // Visibility is set in onAnimationStart, so a hidden container becomes visible before the
        // first frame and the whole animation can be seen.
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(alphaAnim);
    }

    /**
     * hide with animation
     */
    public static void hideFromBottom(Context context, final ViewGroup container) {
        Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.hide_animation);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            // GONE is applied only when the animation ends, so the hide animation stays visible
            // while it runs.
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(alphaAnim);
    }


    /**
     * A TranslateAnimation moves only what is drawn, not the view's layout bounds, so this
     * listener commits the move with layout() once the animation finishes.
     */
    public static class ScrollAnimationListener implements Animation.AnimationListener {

        View view;   //view will be scrolled
        int offset;  //offset move
        ImageView button;   //cant click

        public ScrollAnimationListener(View view, int offset,ImageView button) {
            this.view = view;
            this.offset = offset;
            this.button = button;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The button stays unclickable for the whole move and is re-enabled in onAnimationEnd.
            button.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Top and bottom both shift by offset while left and right stay, e.g. bounds 0..1000
            // with offset -800 become -800..200.
            int left = view.getLeft();
            int top = view.getTop() + offset;
            int right = view.getRight();
            int buttom = view.getBottom()+  offset;
            //set clickable
            button.setClickable(true);
            //layout to new location
            view.layout(left, top, right, buttom);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Returns true only when an animation was started. For example, with a measured height of 1000
     * and a header of 200, the offset is 800. Scrolling up (isDown false) is allowed only while
     * bottom equals 1000, and it moves the view by -800. Scrolling down is allowed only while
     * bottom + 800 equals 1000, meaning bottom is 200 after an earlier up-scroll. Any other
     * position returns false and leaves the view untouched.
     */
    public static boolean scrollView(View view, View headBack, ImageView button, boolean isDown){
        int offset = view.getMeasuredHeight() - headBack.getMeasuredHeight();
        //bottom
        if(!isDown){
            if(view.getMeasuredHeight() - view.getBottom() != 0){
                return false;
            }else{
                offset = -offset;
            }
        }else{
            if(view.getBottom() + offset != view.getMeasuredHeight()){
                return false;
            }
        }

        // Moves only along y, from 0 to offset, over 700 ms.
        TranslateAnimation translate = new TranslateAnimation(0,0,0,offset);
        translate.setDuration(700);
        translate.setFillEnabled(true);
        // The listener gets the same signed offset, so the final layout matches where the
        // animation ended.
        translate.setAnimationListener(new AnimationHelper.ScrollAnimationListener(view, offset, button));
        view.startAnimation(translate);
        return true;
    }

}
