package com.zennerix.activity.events;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** What the event tests share: a device at a place, the app's start, events made through the API. */
final class EventScreens {
    static final double LAT = 59.91, LNG = 10.75;
    /** The screens open, and the intents that opened them. */
    private static final Map<Activity, ActivityController<?>> s_controllers = new HashMap<>();
    private static final Map<Activity, Intent> s_startedBy = new HashMap<>();

    private EventScreens() {
    }

    /** A new device: Play services there, location and storage granted, the GPS fix at LAT/LNG. */
    static void newDevice() {
        AppTestSupport.playServicesInstalled();
        deviceAt(LAT, LNG);
    }

    static void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Ends the screens opened (their timers stop with them), as the system does when the app goes. */
    static void closeAll() {
        s_controllers.values().forEach(ActivityController::close);
        s_controllers.clear();
        s_startedBy.clear();
    }

    /** The app started anew (what ran before is closed): the launcher with a stored token goes on to Home. */
    static HomeActivity home() {
        closeAll();
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return next(launcher, HomeActivity.class);
    }

    /** Follows the activity's next started intent, which must open the given class; the activity it leaves is stopped. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        s_controllers.put(controller.get(), controller);
        s_startedBy.put(controller.get(), intent);
        if (s_controllers.containsKey(from) && !from.isFinishing()) {
            s_controllers.get(from).pause().stop();
        }
        return controller.get();
    }

    /** The finished activity hands its result (if it set one) back to the one that started it, which comes back. */
    static void back(Activity finished, Activity to) {
        AppTestSupport.idleUntil(finished::isFinishing);
        s_controllers.remove(finished).close();
        Intent startedBy = s_startedBy.remove(finished);
        if (shadowOf(finished).getResultIntent() != null) {
            shadowOf(to).receiveResult(startedBy, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        s_controllers.get(to).restart().resume();
        AppTestSupport.idleUntil(() -> true);
    }

    /** The event screen as a tap on an event card in Home opens it. */
    static EventDetailActivity open(HomeActivity home, Event event) {
        home.onClickEvent(event);
        EventDetailActivity detail = next(home, EventDetailActivity.class);
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.title) != null);
        return detail;
    }

    /** A public event going on now for an hour at LAT/LNG, made by the signed-in user. */
    static Event publicEvent(String name) {
        return publicEvent(name, LAT, 0, 3600000L);
    }

    /** A public event at lat/LNG (a fifth of a mile round) from startsIn to startsIn + lasts (ms from now). */
    static Event publicEvent(String name, double lat, long startsIn, long lasts) {
        Date start = new Date(System.currentTimeMillis() + startsIn);
        return AppTestSupport.<Responses.SaveEvent>call(cb -> RestAPI.saveEvent(name, "", lat, LNG, 0.2, start, new Date(start.getTime() + lasts), 5, "",
                0, 1, new ArrayList<>(), "", null, cb)).event;
    }

    /** A photo taken at the place now, uploaded into the event by the signed-in user; its id. */
    static String photo(Event event) {
        try {
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String meta = "{\"event_id\":[\"" + event.id + "\"],\"gps_latitude\":" + LAT + ",\"gps_longitude\":" + LNG + "}";
            return AppTestSupport.<Responses.UploadResponse>call(cb -> RestAPI.uploadMedia(RuntimeEnvironment.getApplication(), Uri.fromFile(file),
                    "upload", file.getName(), RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto, meta, null, cb)).photo.getId();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the view; the looper then runs (ButterKnife takes one click per frame). */
    static void tap(Activity activity, int id) {
        view(activity, id).performClick();
        AppTestSupport.idleUntil(() -> true);
    }

    /** The activity goes to the background (another app in front) and comes back. */
    static void awayAndBack(Activity activity) {
        s_controllers.get(activity).pause().stop().restart().resume();
        AppTestSupport.idleUntil(() -> true);
    }

    /** Taps the view with the given id in the list row that shows the text. */
    static void tapRow(View root, String text, int id) {
        View row = find(root, text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        AppTestSupport.idleUntil(() -> true);
    }

    /** The list's row (a RecyclerView child) that shows the text. */
    static View row(View list, String text) {
        View row = find(list, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The shown text view with exactly this text. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }
}
