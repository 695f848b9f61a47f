/*
 * Drives a footer employee button that shows and hides a companion name button using two loaded
 * animations. setupEmployeeButton must run once per activity before any click. It loads both
 * animations, sets the starting icon, hides the name button and wires the click. Each click reads
 * the name button's visibility to pick an animation, and the animation listeners then update that
 * visibility and the icon. The icon set when the in-animation ends depends on employeeId, so a
 * later setEmployeeId only shows after the next in-animation or the next setup.
 */
package app.reservations.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.reservations.hr3.free.R;

public class EmployeeButtonAnimator {
    private Animation outAnimation;
    private Animation inAnimation;
    /**
     * -1 means no single employee is chosen and selects the fotterMenuRoundEmployeeAll_ico icon;
     * any other value selects fotterMenuRoundEmployee_ico.
     */
    private long employeeId = -1;

    public void setEmployeeId(long pEmployeeId) {
        employeeId = pEmployeeId;
    }

    public void setupEmployeeButton(Activity activity) {
        //вылет кнопки сотрудника
        outAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_employee_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Visibility flips as the animation starts, so a second click during this
                // animation already sees VISIBLE and plays the in-animation.
                activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(
                        ThemeUtils.getThemeResourceId(activity, R.attr.fotterMenuRoundEmployeeHide_ico));
            }
        });

        //залет кнопки сотрудника
        inAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_employee_in);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Hiding the name button here is what makes the next click choose the
                // out-animation again.
                activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);

                long employeeId = EmployeeButtonAnimator.this.employeeId;
                int buttonRes = (employeeId == -1) ? R.attr.fotterMenuRoundEmployeeAll_ico : R.attr.fotterMenuRoundEmployee_ico;

                ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(
                        ThemeUtils.getThemeResourceId(activity, buttonRes));
            }
        });

        // Same icon rule as at the end of the in-animation, applied once so the button is correct
        // before any click.
        long employeeId = EmployeeButtonAnimator.this.employeeId;
        int buttonRes = (employeeId == -1) ? R.attr.fotterMenuRoundEmployeeAll_ico : R.attr.fotterMenuRoundEmployee_ico;

        ((ImageButton) activity.findViewById(R.id.cp_employee_btn)).setImageResource(
                ThemeUtils.getThemeResourceId(activity, buttonRes));
        activity.findViewById(R.id.cp_employee_name_btn).setVisibility(View.INVISIBLE);

        activity.findViewById(R.id.cp_employee_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.findViewById(R.id.cp_employee_name_btn).getVisibility() == View.INVISIBLE) {
                    activity.findViewById(R.id.cp_employee_name_btn).startAnimation(outAnimation);
                } else {
                    activity.findViewById(R.id.cp_employee_name_btn).startAnimation(inAnimation);
                }
            }
        });
    }

}
