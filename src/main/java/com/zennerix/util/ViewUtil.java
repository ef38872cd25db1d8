/*
 * Static helpers for Android views: setting a background or a circular outline by API level,
 * showing and hiding the soft keyboard, alpha fades, screen size and rotation queries, device
 * model checks, a card aspect ratio and a profile colour. fadeOut attaches one shared listener
 * that sets the view GONE when its animator ends, while fadeIn makes the view VISIBLE before
 * animating. The screen-size getters record the first width and height read through an Activity in
 * static fields and return those when given null, which is how homeCardAspectRatio gets a width
 * from a Context that is not an Activity.
 */
package com.zennerix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.zennerix.R;

public class ViewUtil {
    // Screens wider than this are treated as extra wide
    private static final int WIDE_SCREEN_SIZE = 1400;


    /**
     * Width and height read on the first Activity call of each getter. They stay 0 until then and
     * are never updated afterwards, so they keep the orientation seen at that first call; callers
     * passing null get these values.
     */
    private static int s_knownScreenWidth = 0;
    private static int s_knownScreenHeight = 0;

    /**
     * Sets the animated view to GONE when its fade-out ends. It holds no state, so one instance is
     * shared by every fade-out animator.
     */
    private static class GoneOnAnimationEnd implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }
        @Override
        public void onAnimationEnd(Animator animator) {
            // Only fadeOut registers this listener, always on an ObjectAnimator, so the cast
            // holds; a null target is skipped.
            View view = (View) ((ObjectAnimator)animator).getTarget();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // End is still reported after a cancel, so stop listening to keep the view visible.
            animator.removeListener(this);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private static final GoneOnAnimationEnd s_goneOnAnimationEnd = new GoneOnAnimationEnd();

    /**
     * Uses setBackground from API 16 and the older setBackgroundDrawable below it; both apply the
     * same drawable.
     */
    public static void setViewBackgroundDrawableSafe(View aView, Drawable aDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aView.setBackground(aDrawable);
        }
        else {
            aView.setBackgroundDrawable(aDrawable);
        }
    }

    public static void setCircularButtonViewOutlineProviderIfSupported(final Context aContext, final View aView) {
        // Outlines exist only from API 21, so older devices keep the view unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // NO-OP
            return;
        }

        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The diameter is read from the dimension resource on every outline request and
                // the oval is anchored at the top-left corner, so it ignores the view's own size:
                // a 48 px dimension gives a 48 by 48 oval at (0,0) even on a 60 px view.
                int diameter = aContext.getResources().getDimensionPixelSize(R.dimen.round_button_size);
                outline.setOval(0, 0, diameter, diameter);
            }
        };
        aView.setOutlineProvider(viewOutlineProvider);
    }

    public static void showKeypad(Context aContext) {
        InputMethodManager inputManager = (InputMethodManager) aContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // shown hides it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void fadeIn(View aView,
                       long aAnimationDuration, boolean aSmoothlyBringFromCurrent) {
        aView.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn;
        // With aSmoothlyBringFromCurrent the animator starts from the view's current alpha, so a
        // view left at 0.4 by an interrupted fade-out goes from 0.4 to 1; otherwise alpha jumps to
        // 0 and then rises to 1.
        if (aSmoothlyBringFromCurrent) {
            fadeIn = ObjectAnimator.ofFloat(aView, "alpha", 1.0f);
        }
        else {
            fadeIn = ObjectAnimator.ofFloat(aView, "alpha", 0.0f, 1.0f);
        }
        // A duration of zero or less keeps the animator's default duration.
        if (aAnimationDuration > 0) {
            fadeIn.setDuration(aAnimationDuration);
        }
        fadeIn.start();
    }

    public static void fadeOut(View aView,
                        long aAnimationDuration, boolean aSmoothlyBringFromCurrent) {
         // The view stays visible while fading and is set GONE by the shared listener only when
         // the animation ends.
         ObjectAnimator fadeOut;
         if (aSmoothlyBringFromCurrent) {
            fadeOut = ObjectAnimator.ofFloat(aView, "alpha", 0.0f);
         }
         else {
            fadeOut = ObjectAnimator.ofFloat(aView, "alpha", 1.0f, 0.0f);
         }
         if (aAnimationDuration > 0) {
             fadeOut.setDuration(aAnimationDuration);
         }
         // Below API 18 there is no auto-cancel, so a fade-in started during a running fade-out
         // does not stop it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
             // A later alpha animation of this view, such as a fade-in, cancels this fade-out.
             fadeOut.setAutoCancel(true);
         }
         fadeOut.addListener(s_goneOnAnimationEnd);
         fadeOut.start();
    }

    public static void fadeView(View aView, boolean aFadeIn,
                         long aAnimationDuration, boolean aSmoothlyBringFromCurrent) {
        if (aFadeIn) {
            fadeIn(aView, aAnimationDuration, aSmoothlyBringFromCurrent);
        }
        else {
            fadeOut(aView, aAnimationDuration, aSmoothlyBringFromCurrent);
        }
    }

    /**
     * A null Activity gets the cached height, which is 0 if no Activity call has happened yet.
     * Otherwise the current display height in pixels is returned, and it is stored only if nothing
     * was cached.
     */
    public static int getScreenHeight(final Activity aActivity) {
        if (aActivity == null) {
            return s_knownScreenHeight;
        }
        Display screenDisplay = aActivity.getWindowManager().getDefaultDisplay();
        Point screenPointSize = new Point();
        screenDisplay.getSize(screenPointSize);
        if (s_knownScreenHeight == 0) {
            s_knownScreenHeight = screenPointSize.y;
        }
        return screenPointSize.y;
    }

    public static int getScreenWidth(final Activity aActivity) {
        if (aActivity == null) {
            return s_knownScreenWidth;
        }
        Display screenDisplay = aActivity.getWindowManager().getDefaultDisplay();
        Point screenPointSize = new Point();
        screenDisplay.getSize(screenPointSize);
        if (s_knownScreenWidth == 0) {
            s_knownScreenWidth = screenPointSize.x;
        }
        return screenPointSize.x;
    }

    public static boolean isWideScreen(final Activity aActivity) {
        // The comparison is strict: a width of 1400 px is not wide and 1401 is. A null Activity
        // checks the cached width, so the result is false before any width was recorded.
        return (getScreenWidth(aActivity) > WIDE_SCREEN_SIZE);
    }

    /**
     * Matches when either Build.DEVICE or Build.MODEL, upper-cased, contains both marker words, or
     * when Build.MODEL contains the model code case-sensitively; any one match makes the result
     * true.
     */
    public static boolean isGalaxyS9() {
        boolean isGalaxyS9 = false;
        final String deviceName = Build.DEVICE;
        final String modelName = Build.MODEL;
        isGalaxyS9 = isGalaxyS9 || (deviceName.toUpperCase().contains("GALAXY") && deviceName.toUpperCase().contains("S9"));
        isGalaxyS9 = isGalaxyS9 || (modelName.toUpperCase().contains("GALAXY") && modelName.toUpperCase().contains("S9"));
        isGalaxyS9 = isGalaxyS9 || modelName.contains("SM-G965U");

        return isGalaxyS9;
    }

    public static boolean useSoftwareLayerForShadow() {
        // True for every device except one exact, case-sensitive Build.MODEL value.
        return !Build.MODEL.equals("Pixel 2");
    }

    /**
     * Returns the rotation of the screen from its "natural" orientation in degrees: 0, 90, 180
     * or 270.
     * Normally, this will return 0 for portrait and 90 for landscape. But in some cases it can be
     * 180 for reverse portrait and 270 for reverse landscape.
     *
     * @param context needed to get the window service in order to get the window manager.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            // return 0 for safety
            return 0;
        }
        // Any value that is not one of the Surface rotation constants falls through to the default
        // and yields 0, as ROTATION_0 does.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    /**
     * Aspect ratio is height / width, where the width is the screen width minus the card's
     * horizontal margins.
     *
     * @param context used to get window dimensions and resources
     * @return calculated aspect ratio.
     */
    public static float homeCardAspectRatio(final Context context) {
        // Example: a 200 px card height, a 16 px margin and a 1080 px screen give 200 / (1080 -
        // 32) ≈ 0.191.
        float cardHeight =  (float)context.getResources()
                .getDimensionPixelSize(R.dimen.event_card_height);
        float horizontalMargins = 2 * (float)context.getResources()
                .getDimensionPixelSize(R.dimen.event_card_button_horizontal_margin);
        // A non-Activity context passes null, so the width comes from the cache. If nothing is
        // cached the width is 0, the card width becomes minus the margins and the ratio is
        // negative.
        Activity activity = (context instanceof Activity) ? (Activity)context : null;
        int screenWidth = getScreenWidth(activity);

        float cardWidth = screenWidth - horizontalMargins;
        float cardAspectRatio = cardHeight / cardWidth;
        return cardAspectRatio;

    }

    /**
     * Does nothing for a null context. Otherwise focusView must be non-null, because its window
     * token identifies the window whose keyboard is hidden.
     */
    public static void hideKeypad(final Context context, final View focusView) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static int getProfileColor(final Context context, final boolean isPrivate, final boolean isMuted, final boolean isBlocked) {
        // Blocked wins over muted, and muted over private; with none set the public colour is
        // used, so private and muted gives the muted colour. The resource is resolved to a colour
        // int before returning.
        int color = R.color.account_public_color;

        if (isBlocked) {
            color = R.color.account_blocked_color;
        } else if (isMuted) {
            color = R.color.account_muted_color;
        } else if (isPrivate) {
            color = R.color.account_private_color;
        }

        return ContextCompat.getColor(context, color);
    }
}
