/*
 * Lets callers pass an anonymous listener that overrides only onAnimationEnd, the one method left
 * abstract.
 */
package com.mitatec.pregnancy.anim;

import android.view.animation.Animation;

/**
 * Animation listener with empty start and repeat callbacks, so subclasses only implement
 * onAnimationEnd.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {

    public void onAnimationStart( Animation animation ) {
    }

    public void onAnimationRepeat( Animation animation ) {
    }
}
