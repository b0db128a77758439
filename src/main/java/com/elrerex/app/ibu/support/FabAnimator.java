package com.elrerex.app.ibu.support;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.github.clans.fab.FloatingActionMenu;

public final class FabAnimator {
    private FabAnimator() {
    }

    /**
     * Turns the menu's icon a quarter turn each time the menu opens or closes.
     */
    public static void animateIconToggle(FloatingActionMenu menu) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator turn = ObjectAnimator.ofFloat(menu.getMenuIconView(), "rotation", 0f, 90f);
        turn.setDuration(150);
        set.play(turn);
        menu.setIconToggleAnimatorSet(set);
    }
}
