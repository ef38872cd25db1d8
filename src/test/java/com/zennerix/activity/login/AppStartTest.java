package com.zennerix.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zennerix.AppTestSupport;
import com.zennerix.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The start: the launcher's splash, then the Sign in / Sign up choice; prints the screen and saves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void launcherShowsSplashThenSignInChoice() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zennerix");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<LoginActivity> launcher = Robolectric.buildActivity(LoginActivity.class, launch).create().start().postCreate(null).resume();
        LoginActivity activity = launcher.get();
        View root = activity.getWindow().getDecorView().getRootView();
        View choice = activity.findViewById(R.id.bottom_buttons_layout);
        // Read before the main looper runs: on a slow machine the splash timer (real time) may
        // already have posted the logo drop to it.
        System.out.println("Splash: " + AppTestSupport.texts(root));
        assertEquals(View.INVISIBLE, choice.getVisibility());
        launcher.visible();
        // the splash timer runs in real time, then the logo drops and the choice fades in
        AppTestSupport.idleUntil(() -> choice.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> texts = AppTestSupport.texts(root);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + texts);
        AppTestSupport.savePng(root, "target/start.png");
        assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("Sign up"));
    }
}
