/*
 * Animates two footer areas of an activity: a footer info bar that slides away and is then removed
 * from layout, and a button strip that the ft_menu button toggles open and closed. setupFooterMenu
 * loads one showing and one hiding animation into the fields, closes the strip and installs the
 * click listener that picks between them, so it must run before the button is used. The strip's
 * visibility changes only inside the animation callbacks, and the click handler reads that
 * visibility to decide which way to go.
 */
package app.reservations.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.reservations.hr3.free.R;

public class FooterAnimator {

    /**
     * Shows the button strip; loaded in setupFooterMenu and reused on every click.
     */
    private Animation footerOutAnimation;

    /**
     * Hides the button strip; loaded in setupFooterMenu alongside footerOutAnimation.
     */
    private Animation footerInAnimation;

    private void hideFooterInfobar(final Activity activity) {
        Animation myAnimation;
        // A new animation is loaded on every call, so each hide gets its own listener bound to the
        // given activity.
        myAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.anim_hide_fotter_infobar);
        myAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE only after the animation ends lets it play on a visible view and
                // then frees the bar's layout space.
                activity.findViewById(R.id.listview_footerA).setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        activity.findViewById(R.id.listview_footerA).startAnimation(myAnimation);
    }

    public void hideFooterInfobarIfVisible(Activity activity) {
        // Keeps the hide animation from replaying on a bar that is already GONE or INVISIBLE.
        if (activity.findViewById(R.id.listview_footerA).getVisibility() == View.VISIBLE)
            hideFooterInfobar(activity);
    }

    public void setupFooterMenu(final Activity activity) {
        footerOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.anim_ft_btns_out);
        footerOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils
                        .getThemeResourceId(activity, R.attr.fotterMenuRoundHide_ico));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The strip is made visible as the animation starts so it can be drawn while
                // sliding in.
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
            }
        });
        footerInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.anim_ft_btns_in);
        footerInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE, not GONE, is the value the click handler tests for, so this state
                // marks the strip as closed.
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils
                        .getThemeResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(ThemeUtils
                .getThemeResourceId(activity, R.attr.fotterMenuRoundMenu_ico));

        // Starts closed, matching the menu icon set just above.
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.ft_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than INVISIBLE counts as open, so a click while the strip
                // is shown, even while an animation runs, plays the hiding animation.
                if (activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE)
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(footerOutAnimation);
                else
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(footerInAnimation);
            }
        });
    }

}
