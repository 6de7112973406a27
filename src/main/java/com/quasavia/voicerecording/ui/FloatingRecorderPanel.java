/*
 * Draws a floating recorder bubble over other apps as several separate WindowManager windows: a
 * small icon window, a square menu window that follows it, a full-screen scrim that catches taps
 * outside the menu, and a trash icon shown only while the bubble is held. The constructor inflates
 * the views and reads the sizes, and addViews builds the layout params, computes the vertical
 * limits, installs the gesture handling and attaches the windows. All drag, snap, expand and
 * auto-hide animations write into the same layout params and the shared flags expanded, isDragging
 * and isAnimating, which keep expand and collapse from running over a move. setState picks the
 * timer look and which menu buttons appear on the next expand, and menu taps collapse the menu
 * before reaching ButtonClickListener.
 */
package com.quasavia.voicerecording.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.DurationFormatter;
import com.quasavia.voicerecording.services.AudioService;

/**
 * Owns every window it adds. The layout params that all animators write into exist only after
 * addViews has run.
 */
public class FloatingRecorderPanel implements View.OnClickListener {

    private Context context;

    private WindowManager windowManager;

    /**
     * Side of the collapsed square bubble in pixels. It is also the start and end size of the menu
     * frame animation.
     */
    private int iconSize;

    /**
     * menuWidth is both the end size of the square menu frame animation and the divisor for button
     * scale. menuHeight sizes the menu window and the vertical snap band.
     */
    private int menuWidth;
    private int menuHeight;

    private View recorderLayout;
    private View menuLayout;
    /**
     * Full-screen window shown only while the menu is open, so a tap anywhere outside the menu
     * reaches its click listener and closes the menu.
     */
    private View scrimView;

    private FrameLayout touchArea;
    private FrameLayout menuFrame;
    private FrameLayout menuContainer;
    private FrameLayout recorderContainer;
    private AppCompatTextView timerText;

    private ImageView mainButton;
    private ImageView secondButton;
    private ImageView thirdButton;
    private ImageView fourthButton;
    private ImageView fifthButton;

    /**
     * Trash target added as its own window at the start of each press. Releasing the bubble over
     * it hides the floating view.
     */
    private ImageView overlayIcon;

    /**
     * All four windows use Gravity.CENTER, so x and y are pixel offsets from the screen centre
     * rather than from a corner.
     */
    private WindowManager.LayoutParams recorderParams;
    private WindowManager.LayoutParams menuParams;
    private WindowManager.LayoutParams touchCatcherParams;
    private WindowManager.LayoutParams overlayIconParams;

    private DisplayMetrics metrics;

    /**
     * expanded tracks whether the menu is open. isDragging and isAnimating make expandMenu and
     * collapseMenu return at once while a snap or slide runs. isOnRight starts true because the
     * initial x puts the bubble on the right edge.
     */
    private boolean expanded = false;
    private boolean isOnRight = true;
    private boolean isDragging = false;
    private boolean isAnimating = false;

    /**
     * Only 0, 1 and 2 change the view. 1 is idle, the only state in which auto-hide runs and
     * expanding nudges the bubble inward.
     */
    private int state = 1; // idle

    /**
     * The snap animator is kept after release so setState can replay it. That replay starts from
     * the x the bubble had at the last release.
     */
    private ValueAnimator edgeSnapAnimator;
    private ValueAnimator autoHideAnimator;
    private ValueAnimator fadeAnimator;

    private ButtonClickListener listener;

    /**
     * Vertical limits are centre-relative offsets set in addViews. Example with height 1920,
     * iconSize 150 and menuHeight 600: min/max are ±885, snapTop/snapBottom are ±510, and centerY
     * is 960.
     */
    private int minTopY;
    private int maxTopY;
    private int snapTopY;
    private int snapBottomY;
    private int centerY;
    /**
     * Last unclamped drag position. Only the clamped y is written back into the params.
     */
    private int dragX;
    private int dragY;
    private int screenWidth;

    /**
     * Reads display metrics and resource sizes once, so later rotation or size changes are not
     * picked up. Also builds every view, but adds none to the window manager.
     */
    public FloatingRecorderPanel(Context context, ButtonClickListener listener) {
        this.context = context;
        this.listener = listener;

        // getting the window manager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        metrics = new DisplayMetrics();
        // Full display size in pixels. Every centre-relative offset below is derived from it.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // width of the screen
        screenWidth = metrics.widthPixels;

        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.icon_view_collapse);
        menuWidth = this.context.getResources().getDimensionPixelSize(R.dimen.expand_menu_width);
        menuHeight = this.context.getResources().getDimensionPixelSize(R.dimen.expand_menu_height);

        scrimView = new View(this.context);
        scrimView.setVisibility(View.GONE);
        scrimView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.transparentYellow));

        // Inflated with a null parent because each layout becomes the root of its own window. Its
        // sizing comes from the WindowManager params, not from a parent.
        recorderLayout = LayoutInflater.from(context).inflate(R.layout.layout_recording_panel, null);
        menuLayout = LayoutInflater.from(context).inflate(R.layout.layout_recording_panel_expanded, null);

        menuContainer = menuLayout.findViewById(R.id.menuContainer);
        recorderContainer = recorderLayout.findViewById(R.id.containerView);

        // The trash icon is built in code: a delete image on a round background with 10dp padding
        // on each side.
        overlayIcon = new ImageView(this.context);
        overlayIcon.setImageResource(R.drawable.ic_delete);
        overlayIcon.setBackgroundResource(R.drawable.bg_gradient_round);
        overlayIcon.setPadding(
                this.context.getResources().getDimensionPixelOffset(R.dimen.dp_10),
                this.context.getResources().getDimensionPixelOffset(R.dimen.dp_10),
                this.context.getResources().getDimensionPixelOffset(R.dimen.dp_10),
                this.context.getResources().getDimensionPixelOffset(R.dimen.dp_10));

        touchArea = recorderLayout.findViewById(R.id.touchArea);
        menuFrame = menuLayout.findViewById(R.id.menuFrame);
        ImageView recorderImageView = recorderLayout.findViewById(R.id.recorderImageView);
        timerText = recorderLayout.findViewById(R.id.record_timer);

        mainButton = menuLayout.findViewById(R.id.mainBtn);
        secondButton = menuLayout.findViewById(R.id.btn2);
        thirdButton = menuLayout.findViewById(R.id.btn3);
        fourthButton = menuLayout.findViewById(R.id.btn4);
        fifthButton = menuLayout.findViewById(R.id.btn5);
    }

    /**
     * Shrinks the square menu frame from menuWidth to iconSize over 150 ms. Each button is scaled
     * by value/menuWidth, so with 600 and 150 the buttons go from 1.0 to 0.25. The menu container
     * is then hidden.
     */
    private void collapseMenu() {
        // A drag or another expand/collapse owns the frame size, so this call is dropped rather
        // than queued. expanded stays as it was.
        if (isDragging || isAnimating)
            return;

        // Set before the animation so a touch during the 150 ms already sees the menu as closed.
        expanded = false;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(menuWidth, iconSize);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                menuFrame.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                menuFrame.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                menuFrame.requestLayout();

                // The frame is square, so one ratio serves both axes of every button. The float
                // cast keeps it from truncating to 0.
                float scale = ((int) valueAnimator.getAnimatedValue()) / (float) menuWidth;
                mainButton.setScaleX(scale);
                secondButton.setScaleX(scale);
                thirdButton.setScaleX(scale);
                fourthButton.setScaleX(scale);
                fifthButton.setScaleX(scale);
                mainButton.setScaleY(scale);
                secondButton.setScaleY(scale);
                thirdButton.setScaleY(scale);
                fourthButton.setScaleY(scale);
                fifthButton.setScaleY(scale);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
                // GONE only at the end, so the shrinking buttons stay visible while they scale
                // down.
                menuContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The scrim hides as soon as collapsing starts, so taps pass through to the app
                // below during the animation.
                scrimView.setVisibility(View.GONE);
                isAnimating = true;
            }
        });
        valueAnimator.start();
    }

    /**
     * Chooses the buttons for the current state, then grows the menu frame from iconSize to
     * menuWidth. It also shows the scrim so an outside tap can close the menu.
     */
    private void expandMenu() {
        if (isDragging || isAnimating) return;

        expanded = true;

        // State 0 puts the stop image on the main button and shows buttons two and three. State 2
        // shows the same pair with the pause image. Idle shows buttons four and five instead.
        // INVISIBLE keeps the hidden buttons' space, so the visible ones stay put.
        switch (state) {
            case 0:
                mainButton.setImageResource(R.drawable.ic_stop);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.INVISIBLE);
                fifthButton.setVisibility(View.INVISIBLE);
                break;
            case 1: // idle
                mainButton.setImageResource(R.drawable.ic_pause);
                secondButton.setVisibility(View.INVISIBLE);
                thirdButton.setVisibility(View.INVISIBLE);
                fourthButton.setVisibility(View.VISIBLE);
                fifthButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                mainButton.setImageResource(R.drawable.ic_pause);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                fourthButton.setVisibility(View.INVISIBLE);
                fifthButton.setVisibility(View.INVISIBLE);
                break;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(iconSize, menuWidth);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                menuFrame.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                menuFrame.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                menuFrame.requestLayout();

                float scale = ((int) valueAnimator.getAnimatedValue()) / (float) menuWidth;
                mainButton.setScaleX(scale);
                secondButton.setScaleX(scale);
                thirdButton.setScaleX(scale);
                fourthButton.setScaleX(scale);
                fifthButton.setScaleX(scale);
                mainButton.setScaleY(scale);
                secondButton.setScaleY(scale);
                thirdButton.setScaleY(scale);
                fourthButton.setScaleY(scale);
                fifthButton.setScaleY(scale);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // In idle the bubble moves inward by a quarter of its size from whichever edge it
                // is on, for example 37 px for a 150 px icon. Only recorderParams moves, not
                // menuParams.
                if (state == 1) { // idle
                    if (isOnRight) {
                        recorderParams.x -= (iconSize / 4);
                    } else {
                        recorderParams.x += (iconSize / 4);
                    }

                    windowManager.updateViewLayout(recorderLayout, recorderParams);
                }

                scrimView.setVisibility(View.VISIBLE);
                menuContainer.setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        });
        valueAnimator.start();
    }

    /**
     * After the bubble is snapped, waits 2 s and then slides it a third of its size past the edge,
     * for example 50 px for a 150 px icon. At the end it is half transparent and 10dp smaller,
     * which is 30 px at density 3. It does nothing unless the state is idle and the menu is
     * closed.
     */
    private void autoHideToEdge() {
        if (state != 1 || expanded)
            return;

        final int margin = iconSize / 3;
        int finalX = recorderParams.x + (isOnRight ? margin : -margin);
        autoHideAnimator = ValueAnimator.ofInt(recorderParams.x, finalX);
        autoHideAnimator.setDuration(200);
        // The 2 s delay is what ACTION_DOWN cancels, so a touch within that window keeps the
        // bubble in place.
        autoHideAnimator.setStartDelay(2000);
        autoHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recorderParams.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(recorderLayout, recorderParams);
            }
        });
        autoHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancellation comes from a new touch. This resets isDragging so that touch can
                // expand or collapse the menu.
                isDragging = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                recorderLayout.setAlpha(0.5f);
                // Shrinks the window itself, not only the view. ACTION_DOWN and the snap start put
                // width and height back to iconSize.
                recorderParams.height = (int) (iconSize - 10 * metrics.density);
                recorderParams.width = (int) (iconSize - 10 * metrics.density);
                windowManager.updateViewLayout(recorderLayout, recorderParams);
            }
        });
        autoHideAnimator.start();
    }

    /**
     * Stops the fade and resets alpha to 0, so the next showOverlayIcon starts invisible again.
     * Any exception, for example when the icon window is not attached, is printed and ignored.
     */
    private void removeOverlayIcon() {
        try {
            fadeAnimator.cancel();
            overlayIconParams.alpha = 0;
            windowManager.removeViewImmediate(overlayIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the trash window at alpha 0 and fades it in over 200 ms after a 500 ms delay. A quick
     * tap therefore releases and removes it before it ever appears.
     */
    private void showOverlayIcon() {
        windowManager.addView(overlayIcon, overlayIconParams);

        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.setStartDelay(500);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    overlayIconParams.alpha = (float) animation.getAnimatedValue();
                    // Wrapped because the fade can still tick after the window was removed.
                    windowManager.updateViewLayout(overlayIcon, overlayIconParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fadeAnimator.start();
    }

    /**
     * Creates the layout params, places the bubble at the right edge, computes the vertical limits
     * and installs the gesture and click handlers. It then adds the scrim, menu and bubble
     * windows. Calling it twice adds the same views again.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addViews() {
        // Setting the parameters of the layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NOT_FOCUSABLE leaves key input with the app below. NOT_TOUCH_MODAL lets touches
            // outside the small window pass through. LAYOUT_NO_LIMITS lets auto-hide push the
            // bubble partly off screen.
            recorderParams = new WindowManager.LayoutParams(
                    iconSize,
                    iconSize,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            menuParams = new WindowManager.LayoutParams(
                    menuWidth,
                    menuHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // The scrim uses the full screen with no NOT_TOUCH_MODAL flag, so while visible it
            // takes every touch outside the windows stacked above it.
            touchCatcherParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            overlayIconParams = new WindowManager.LayoutParams(
                    context.getResources().getDimensionPixelOffset(R.dimen.overlay_icon_size),
                    context.getResources().getDimensionPixelOffset(R.dimen.overlay_icon_size),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            recorderParams = new WindowManager.LayoutParams(
                    iconSize,
                    iconSize,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            menuParams = new WindowManager.LayoutParams(
                    menuWidth,
                    menuHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            touchCatcherParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            overlayIconParams = new WindowManager.LayoutParams(
                    context.getResources().getDimensionPixelOffset(R.dimen.overlay_icon_size),
                    context.getResources().getDimensionPixelOffset(R.dimen.overlay_icon_size),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        recorderParams.gravity = Gravity.CENTER;
        // default position of recorder on screen
        recorderParams.x = (metrics.widthPixels / 2) - (iconSize / 2);
        recorderParams.y = 0;

        menuParams.gravity = Gravity.CENTER;
        menuParams.x = recorderParams.x;
        menuParams.y = 0;

        overlayIconParams.gravity = Gravity.CENTER;
        overlayIconParams.x = 0;
        // Puts the trash icon horizontally centred, with its centre one full icon size above the
        // bottom edge.
        overlayIconParams.y = metrics.heightPixels / 2 - context.getResources().getDimensionPixelOffset(R.dimen.overlay_icon_size);

        // start hidden
        overlayIconParams.alpha = 0;

        // The min/max pair keeps the whole bubble on screen while dragging. The snap pair is the
        // band where the taller menu still fits when it opens around the bubble.
        minTopY = -(metrics.heightPixels / 2 - iconSize / 2);
        maxTopY = (metrics.heightPixels / 2 - iconSize / 2);
        snapTopY = -(metrics.heightPixels / 2 - menuHeight / 2 - iconSize);
        snapBottomY = (metrics.heightPixels / 2 - menuHeight / 2 - iconSize);
        centerY = (metrics.heightPixels / 2);

        // Setting the touch listener for the recorder's touch area
        touchArea.setOnTouchListener(new View.OnTouchListener() {

            // Window position and finger position at ACTION_DOWN. Later events are measured from
            // these.
            private int startX, startY;
            private float startRawX, startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // A press closes an open menu, cancels a pending auto-hide and restores full
                    // size and opacity. It records the start positions and shows the trash icon.
                    // Returning true is what makes the MOVE and UP events of the gesture arrive
                    // here.
                    case MotionEvent.ACTION_DOWN:
                        if (expanded)
                            collapseMenu();

                        if (autoHideAnimator != null)
                            autoHideAnimator.cancel();

                        recorderContainer.setAlpha(1.0f);
                        recorderParams.height = iconSize;
                        recorderParams.width = iconSize;
                        windowManager.updateViewLayout(recorderLayout, recorderParams);

                        startX = recorderParams.x;
                        startY = recorderParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        showOverlayIcon();

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture the system takes away ends without a release, so the trash
                        // icon goes here and the next touch-down can add it again.
                        removeOverlayIcon();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the view moves with the window,
                        // so view-relative coordinates would shift under the finger.
                        int deltaXi = (int) (event.getRawX() - startRawX);
                        int deltaYi = (int) (event.getRawY() - startRawY);

                        dragX = startX + deltaXi;
                        dragY = startY + deltaYi;

                        // updating the layout
                        recorderParams.x = dragX;
                        // x is left free so the bubble can be dragged toward either side, while y
                        // is clamped to minTopY..maxTopY. The menu window follows to the same
                        // offsets.
                        recorderParams.y = dragY > maxTopY ? maxTopY : dragY < minTopY ? minTopY : dragY;
                        menuParams.x = recorderParams.x;
                        menuParams.y = recorderParams.y;

                        windowManager.updateViewLayout(recorderLayout, recorderParams);
                        windowManager.updateViewLayout(menuLayout, menuParams);

                        // Pulls the trash icon sideways toward the bubble, more strongly as the
                        // bubble nears the trash's height. Example with centerY 960 and trash y
                        // 810: x 400 at y -200 gives 200*150/1160 = 25. The bubble is clamped
                        // below centerY, so the divisor stays positive.
                        if (recorderParams.y != 0 && recorderParams.y < snapBottomY) {
                            int newX = (recorderParams.x / 2) * (centerY - overlayIconParams.y) / (centerY - recorderParams.y);
                            overlayIconParams.x = newX;
                            windowManager.updateViewLayout(overlayIcon, overlayIconParams);
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        // Total finger travel decides below whether the release is a tap or the
                        // end of a drag.
                        int distanceX = (int) (event.getRawX() - startRawX);
                        int distanceY = (int) (event.getRawY() - startRawY);
                        Rect trashRect = new Rect();
                        int loc[] = new int[2];
                        int iconLoc[] = new int[2];
                        // Hit test in screen coordinates: the trash rectangle is moved to its
                        // on-screen position, then checked against the touch area's top-left
                        // corner.
                        overlayIcon.getDrawingRect(trashRect);
                        overlayIcon.getLocationOnScreen(loc);
                        touchArea.getLocationOnScreen(iconLoc);
                        trashRect.offset(loc[0], loc[1]);
                        boolean isInTrash = trashRect.contains(iconLoc[0], iconLoc[1]);
                        // Dropping on the trash turns the record head preference off and asks
                        // AudioService to hide the floating view. The method returns before the
                        // snap and tap handling below.
                        if (isInTrash) {
                            AppPreferences appPreferences = AppPreferences.getInstance(context);
                            appPreferences.setRecordHead(false);
                            Intent timerIntent = new Intent(context, AudioService.class);
                            timerIntent.setAction("hide_floating_view");
                            context.startService(timerIntent);
                            return true;
                        }

                        // The side is chosen by where the finger is lifted, not by where the
                        // window is. RTL on the right makes the menu lay out from the screen edge
                        // inward.
                        if (event.getRawX() > screenWidth / 2) {
                            isOnRight = true;
                            menuContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        } else {
                            isOnRight = false;
                            menuContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                        }

                        // The snap target is the mirrored edge offset, for example ±465 for a 1080
                        // px screen and a 150 px icon.
                        edgeSnapAnimator = ValueAnimator.ofInt(recorderParams.x, isOnRight ? screenWidth / 2 - iconSize / 2 : -screenWidth / 2 + iconSize / 2);
                        edgeSnapAnimator.setDuration(200);
                        edgeSnapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        edgeSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                recorderParams.x = (int) animation.getAnimatedValue();
                                menuParams.x = recorderParams.x;
                                try {
                                    windowManager.updateViewLayout(recorderLayout, recorderParams);
                                    windowManager.updateViewLayout(menuLayout, menuParams);
                                } catch (Exception e) {
                                    // views are not attached
                                }
                            }
                        });
                        // Snap end clears isDragging and starts auto-hide. If a tap has just
                        // expanded the menu, autoHideToEdge returns without hiding.
                        edgeSnapAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                isDragging = false;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                isDragging = false;
                                autoHideToEdge();
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // isDragging blocks expand and collapse while snapping. The window
                                // also regains full size in case auto-hide shrank it.
                                isDragging = true;
                                recorderParams.height = iconSize;
                                recorderParams.width = iconSize;
                                windowManager.updateViewLayout(recorderLayout, recorderParams);
                            }
                        });

                        removeOverlayIcon();

                        // ACTION_UP is actually a click
                        if (Math.abs(distanceX) < 10 && Math.abs(distanceY) < 10) {
                            if (expanded) {
                                collapseMenu();
                            } else {
                                // Inside the snap band the menu opens at once. Outside it, the
                                // bubble first slides vertically to the nearer band limit, for
                                // example from -800 to -510, and then opens.
                                if (recorderParams.y >= snapTopY && recorderParams.y <= snapBottomY) {
                                    expandMenu();
                                } else {
                                    // One of the two branches below always applies, because this
                                    // else is only reached when y lies outside
                                    // snapTopY..snapBottomY.
                                    ValueAnimator positionAnimator = new ValueAnimator();
                                    if (recorderParams.y < snapTopY) {
                                        positionAnimator = ValueAnimator.ofInt(recorderParams.y, snapTopY);
                                    } else if (recorderParams.y > snapBottomY) {
                                        positionAnimator = ValueAnimator.ofInt(recorderParams.y, snapBottomY);
                                    }
                                    positionAnimator.setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator());
                                    positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            recorderParams.y = (int) animation.getAnimatedValue();
                                            menuParams.y = recorderParams.y;
                                            windowManager.updateViewLayout(recorderLayout, recorderParams);
                                            windowManager.updateViewLayout(menuLayout, menuParams);
                                        }
                                    });
                                    positionAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            isAnimating = false;
                                            isDragging = false;
                                            expandMenu();
                                        }

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            // Both flags are raised during the slide so no other
                                            // touch path can expand or collapse mid-move. They are
                                            // cleared before expandMenu, which returns early while
                                            // either is set.
                                            isAnimating = true;
                                            isDragging = true;
                                        }
                                    });
                                    positionAnimator.start();
                                }
                            }
                        } else {
                            // A drag always leaves the menu marked closed. The collapse at
                            // ACTION_DOWN already started shrinking it.
                            expanded = false;
                            edgeSnapAnimator.start();
                            return true;
                        }

                        edgeSnapAnimator.start();

                        return true;
                }
                return false;
            }
        });

        // Every menu button goes to the same onClick, which closes the menu and then forwards the
        // clicked view.
        mainButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);

        // A tap outside the menu closes it and, in idle, starts the countdown to auto-hide.
        scrimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded)
                    collapseMenu();

                autoHideToEdge();
            }
        });

        // Added in this order so the bubble sits above the menu and the menu above the scrim. A
        // BadTokenException, such as without overlay permission, is printed and the remaining
        // windows are not added.
        try {
            windowManager.addView(scrimView, touchCatcherParams);
            windowManager.addView(menuLayout, menuParams);
            windowManager.addView(recorderLayout, recorderParams);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void removeViews() {
        // A pending auto-hide or snap would move the detached windows. pause stops either without
        // running its end listener, which cancel would run.
        if (autoHideAnimator != null) autoHideAnimator.pause();
        if (edgeSnapAnimator != null) edgeSnapAnimator.pause();
        try {
            windowManager.removeViewImmediate(recorderLayout);
            windowManager.removeViewImmediate(menuLayout);
            windowManager.removeViewImmediate(scrimView);
            windowManager.removeViewImmediate(overlayIcon);
        } catch (Exception e) {
            // views are already removed
        }
    }

    /**
     * Stores the state that expandMenu reads at the next expand. State 0 shows the timer with a
     * deep orange tint, idle hides it and resets it to --:--, and state 2 only changes the tint to
     * red. Other values change nothing on screen.
     */
    public void setState(int mState) {
        this.state = mState;
        switch (state) {
            case 0:
                timerText.setVisibility(View.VISIBLE);
                timerText.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorDeepOrange)));
                break;
            case 1: // idle
                timerText.setVisibility(View.INVISIBLE);
                timerText.setText("--:--");
                break;
            case 2:
                timerText.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorRed)));
                break;
        }

        // Replays the last edge snap from the x it had at the last release, so the bubble
        // re-settles on its edge. Its end listener runs autoHideToEdge, which only acts in idle.
        if (edgeSnapAnimator != null)
            edgeSnapAnimator.start();
    }

    /**
     * Posts to the timer view's queue, so callers on any thread update the text on the UI thread.
     */
    public void updateTimerText(final int mDuration) {
        timerText.post(new Runnable() {
            @Override
            public void run() {
                timerText.setText(DurationFormatter.formatClock(mDuration));
            }
        });
    }

    /**
     * collapseMenu may be skipped while a drag or animation runs, but the listener is still called
     * with the clicked button.
     */
    @Override
    public void onClick(View view) {
        collapseMenu();
        listener.onButtonClick(view);
    }

    /**
     * One callback shared by all menu buttons. The receiver tells them apart by the view it is
     * given.
     */
    public interface ButtonClickListener {
        void onButtonClick(View v);
    }
}
