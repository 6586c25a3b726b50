/*
 * Builds a bottom tab bar by inflating a fixed layout into this frame, tinting each tab's check
 * box icon and wiring a click listener onto every direct child of the inflated root. A tab click
 * goes to the registered TabClickListener, and the checked box moves through setTabBackground only
 * when the listener returns true. Callers can also set the selection directly, update the badge
 * and app-count markers, block all touches with setInterceptAnyEvent, and slide the whole bar out
 * of view and back with showAndHide.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnevel.android.lyyd.report.R;

public class BadgeLayout extends FrameLayout {
    /**
     * Tab containers and the check boxes inside them are looked up once in init, and every other
     * method assumes the inflated layout has them.
     */
    private FrameLayout layoutMain, layoutMessage, layoutMyPage, layoutYiban;
    private CheckBox cbMain, cbApp, cbContact, cbMy, cbClass, cbYiban;
    /**
     * Read from the XML attribute before init runs so that init can pick the starting tab; it
     * stays false when the view is built from code.
     */
    private boolean isDefaultSelectMyPage;
    private TextView tvBadgeNum, tvAppNum;
    /**
     * While this is null, tab clicks do nothing and the checked box does not change.
     */
    private TabClickListener onTabClickListener;
    //是否拦截底部栏的所有事件
    private boolean interceptAnyEvent;


    public BadgeLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public BadgeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes must be read before init, because init picks the starting tab from
            // isDefaultSelectMyPage; the TypedArray is recycled right after reading.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BadgeLayout);
            isDefaultSelectMyPage = typedArray.getBoolean(R.styleable.BadgeLayout_defaultSelectMyPage, false);
            typedArray.recycle();
        }
        init();
    }

    public void setInterceptAnyEvent(boolean interceptAnyEvent) {
        this.interceptAnyEvent = interceptAnyEvent;
    }

    /**
     * Clicks the layoutMain container, which runs the same listener as a user tap;
     * setTabBackground pairs that id with cbApp, so the app box becomes checked only if the
     * listener accepts. Any exception from the lookup or the click is printed and swallowed.
     */
    public void performAppClick() {
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        try {
            viewGroup.findViewById(R.id.layoutMain).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the layoutMessage container, which setTabBackground pairs with cbMain; GONE also frees
     * the tab's space in the bar.
     */
    public void hideMain() {
        layoutMessage.setVisibility(GONE);
    }

    private void init() {
        // attachToRoot is true, so the inflated root becomes child 0 of this view; performAppClick
        // and the click wiring below both rely on that position.
        LayoutInflater.from(getContext()).inflate(R.layout.mobile_campus_layout_yiban_badge, this, true);
        layoutMain = findViewById(R.id.layoutMain);
        layoutMessage = findViewById(R.id.layoutMessage);
        layoutMyPage = findViewById(R.id.layoutMyPage);
        layoutYiban = findViewById(R.id.layoutYiban);
        cbMain = findViewById(R.id.cbMain);
        cbApp = findViewById(R.id.cbApp);
        cbContact = findViewById(R.id.cbContact);
        cbMy = findViewById(R.id.cbMy);
        cbClass = findViewById(R.id.cbClass);
        cbYiban = findViewById(R.id.cbYiban);

        tvBadgeNum = findViewById(R.id.tvBadgeNum);
        tvAppNum = findViewById(R.id.tvAppNum);

        setCheckedDrawable(cbMain, R.mipmap.mobile_campus_home_select, R.mipmap.mobile_campus_home);
        setCheckedDrawable(cbApp, R.mipmap.mobile_campus_work_select, R.mipmap.mobile_campus_work);
        setCheckedDrawable(cbContact, R.mipmap.mobile_campus_addresslist_select, R.mipmap.mobile_campus_addresslist);
        setCheckedDrawable(cbMy, R.mipmap.mobile_campus_my_select, R.mipmap.mobile_campus_my);
        setCheckedDrawable(cbClass, R.mipmap.mobile_campus_class_select, R.mipmap.mobile_campus_class);
        setCheckedDrawableWithYiban(cbYiban, R.mipmap.mobile_campus_yiban_select, R.mipmap.mobile_campus_yiban);

        // Non-clickable boxes let touches fall through to the surrounding tab container, whose
        // listener decides the selection, and a box cannot toggle itself.
        cbMain.setClickable(false);
        cbApp.setClickable(false);
        cbContact.setClickable(false);
        cbMy.setClickable(false);
        cbClass.setClickable(false);
        cbYiban.setClickable(false);
        // The starting selection skips the listener: the my-page tab when the XML attribute is
        // set, otherwise the layoutMessage tab.
        if (isDefaultSelectMyPage) {
            setTabBackground(R.id.layoutMyPage);
        } else {
            setTabBackground(R.id.layoutMessage);
        }

        // Every direct child of the inflated root gets a listener, so any child acts as a tab; for
        // an id that setTabBackground does not know, no box changes even when the listener returns
        // true.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View tab = viewGroup.getChildAt(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        if (onTabClickListener.onTabSelect(tab, tab.getId())) {
                            setTabBackground(v.getId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a two-image state drawable and tints it, so a checked, pressed or selected box shows
     * the selected image in the primary color and any other box shows the normal image in the
     * normal color; the icon sits above the box text.
     */
    private void setCheckedDrawable(CheckBox checkBox, int checkDrawable, int drawableId) {
        Drawable checkedDrawable = ContextCompat.getDrawable(getContext(), checkDrawable).mutate();
        Drawable normalDrawable = ContextCompat.getDrawable(getContext(), drawableId).mutate();

        // Colors line up by index with the states below; the empty state set matches everything,
        // so it must stay last, because the first matching entry wins and it would hide the
        // others.
        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.mobile_campus_primary_color),
                ContextCompat.getColor(getContext(), R.color.mobile_campus_primary_color),
                ContextCompat.getColor(getContext(), R.color.mobile_campus_primary_color),
                ContextCompat.getColor(getContext(), R.color.mobile_campus_normal_color)
        };

        int[][] states = new int[4][];
        int i = 0;
        states[i++] = new int[]{android.R.attr.state_checked};
        states[i++] = new int[]{android.R.attr.state_pressed};
        states[i++] = new int[]{android.R.attr.state_selected};
        states[i] = new int[]{};

        StateListDrawable stateListDrawable = getStateListDrawable(checkedDrawable, normalDrawable);
        Drawable tintedDrawable = getStateDrawable(stateListDrawable, colors, states);
        // setCompoundDrawables draws with the drawable's current bounds, which start empty, so
        // without this call the icon would not appear.
        tintedDrawable.setBounds(0, 0, tintedDrawable.getMinimumWidth(), tintedDrawable.getMinimumHeight());
        checkBox.setCompoundDrawables(null, tintedDrawable, null, null);
    }

    /**
     * Uses the same two-image state drawable as setCheckedDrawable but applies no tint, so this
     * tab's icons keep their own colors.
     */
    private void setCheckedDrawableWithYiban(CheckBox checkBox, int checkDrawable, int drawableId) {
        Drawable checkedDrawable = ContextCompat.getDrawable(getContext(), checkDrawable).mutate();
        Drawable normalDrawable = ContextCompat.getDrawable(getContext(), drawableId).mutate();

        StateListDrawable stateListDrawable = getStateListDrawable(checkedDrawable, normalDrawable);
        stateListDrawable.setBounds(0, 0, stateListDrawable.getMinimumWidth(), stateListDrawable.getMinimumHeight());
        checkBox.setCompoundDrawables(null, stateListDrawable, null, null);
    }

    /**
     * Copies the drawable through its constant state when there is one and uses the original
     * otherwise, then wraps and mutates it so the tint list applies only to this copy and not to
     * other drawables that share the state.
     */
    private Drawable getStateDrawable(Drawable ori, int[] colors, int[][] states) {
        ColorStateList colorStateList = new ColorStateList(states, colors);
        Drawable.ConstantState state = ori.getConstantState();
        Drawable newDrawable = DrawableCompat.wrap(state == null ? ori : state.newDrawable()).mutate();
        DrawableCompat.setTintList(newDrawable, colorStateList);
        return newDrawable;
    }

    /**
     * As with the color list, the three active states come first and the empty set comes last, as
     * the fallback to the normal image.
     */
    private StateListDrawable getStateListDrawable(Drawable checkDrawable, Drawable normalDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Changes only visibility; the marker keeps whatever text the layout gives it.
     */
    public void setAppNum(boolean isShow) {
        if (isShow) {
            tvAppNum.setVisibility(VISIBLE);
        } else {
            tvAppNum.setVisibility(GONE);
        }
    }

    /**
     * While interceptAnyEvent is set, this view takes every touch before it reaches the tabs, so
     * no tab listener fires; otherwise FrameLayout's default decision applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptAnyEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * isShown also needs every ancestor to be visible and the view to be attached, so this returns
     * false while the bar itself is hidden, even after setAppNum(true).
     */
    public boolean isAppNumShow() {
        return tvAppNum.isShown();
    }

    /**
     * Zero hides the badge and any other value, negatives included, shows it; values above 99 are
     * capped in the text, e.g. 150 shows "99+" and 42 shows "42". The text is set even while the
     * badge is hidden.
     */
    public void setBadgeNum(int num) {
        if (num == 0) {
            tvBadgeNum.setVisibility(GONE);
        } else {
            tvBadgeNum.setVisibility(VISIBLE);
        }
        if (num > 99) {
            tvBadgeNum.setText("99+");
        } else {
            tvBadgeNum.setText(String.valueOf(num));
        }
    }

    public void setOnTabClickListener(TabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Checks the box paired with the given container id and unchecks the other five, with
     * layoutMessage paired to cbMain and layoutMain paired to cbApp. An id not listed here leaves
     * every box as it was.
     */
    public void setTabBackground(int id) {
        if (id == R.id.layoutMessage) {
            cbMain.setChecked(true);
            cbApp.setChecked(false);
            cbContact.setChecked(false);
            cbMy.setChecked(false);
            cbClass.setChecked(false);
            cbYiban.setChecked(false);
        } else if (id == R.id.layoutMain) {
            cbMain.setChecked(false);
            cbApp.setChecked(true);
            cbContact.setChecked(false);
            cbMy.setChecked(false);
            cbClass.setChecked(false);
            cbYiban.setChecked(false);
        } else if (id == R.id.layoutContact) {
            cbMain.setChecked(false);
            cbApp.setChecked(false);
            cbContact.setChecked(true);
            cbMy.setChecked(false);
            cbClass.setChecked(false);
            cbYiban.setChecked(false);
        } else if (id == R.id.layoutMyPage) {
            cbMain.setChecked(false);
            cbApp.setChecked(false);
            cbContact.setChecked(false);
            cbMy.setChecked(true);
            cbClass.setChecked(false);
            cbYiban.setChecked(false);
        } else if (id == R.id.layoutClass) {
            cbMain.setChecked(false);
            cbApp.setChecked(false);
            cbContact.setChecked(false);
            cbMy.setChecked(false);
            cbClass.setChecked(true);
            cbYiban.setChecked(false);
        } else if (id == R.id.layoutYiban) {
            cbMain.setChecked(false);
            cbApp.setChecked(false);
            cbContact.setChecked(false);
            cbMy.setChecked(false);
            cbClass.setChecked(false);
            cbYiban.setChecked(true);
        }
    }

    /**
     * Hiding runs only while the bar is shown: it slides down by its measured height and fades
     * from 1 to 0 over 300 ms, then becomes GONE. Showing runs only while the bar is not shown: it
     * becomes visible at the start, then slides back to 0 and fades in. isShown also checks
     * ancestors, so a bar whose parent is hidden counts as not shown.
     */
    public void showAndHide(boolean isHide) {
        if (isHide) {
            if (isShown()) {
                // Moving by the measured height pushes the bar fully below where it sat; a bar
                // that has not been measured has height 0 and only fades.
                ObjectAnimator animator_y = ObjectAnimator.ofFloat(this, "translationY", getMeasuredHeight());
                ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator_y, animator_alpha);
                animatorSet.setDuration(300);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Setting GONE after the fade means the invisible bar stops taking layout
                        // space and touches.
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.start();
            }
        } else {
            if (!isShown()) {
                // Only a target value is given, so translation animates from wherever hiding left
                // it, usually the measured height, back to 0.
                ObjectAnimator animator_y = ObjectAnimator.ofFloat(this, "translationY", 0f);
                ObjectAnimator animator_alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator_y, animator_alpha);
                animatorSet.setDuration(300);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The view must be VISIBLE at the start, or the fade-in would run on a
                        // GONE view and show nothing.
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Returning true accepts the tab and moves the checked box to it, while false keeps the
     * current selection; id is the tapped container's id.
     */
    public interface TabClickListener {
        boolean onTabSelect(View v, int id);
    }
}
