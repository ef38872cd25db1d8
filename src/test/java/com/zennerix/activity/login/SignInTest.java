package com.zennerix.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void signInWithUsernameAndPasswordOpensHome() {
        AtomicReference<Responses.Register> registered = new AtomicReference<>();
        RestAPI.register("ann@example.com", "secret12", "ann", "Ann", "Lee", "Oslo", new Callback<Responses.Register>() {
            @Override public void success(Responses.Register r, Response response) { registered.set(r); }
            @Override public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        AppTestSupport.idleUntil(() -> registered.get() != null);

        LoginActivity splash = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> splash.findViewById(R.id.bottom_buttons_layout).getVisibility() == android.view.View.VISIBLE);
        splash.findViewById(R.id.signin_button).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginWithUsernameActivity.class.getName(), signIn.getComponent().getClassName());

        LoginWithUsernameActivity login = Robolectric.buildActivity(LoginWithUsernameActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.sign_in_button).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(UserData.getAuthenticationToken());
    }
}
