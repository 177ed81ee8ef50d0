package com.application.aware.safetylink.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;

import com.syrolix.bivy.bluetooth.BivyStickDeviceScanner;
import com.syrolix.bivy.bluetooth.BlueToothConnection;

import device.BivyStick;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays a user on the app under Robolectric: launches activities the app starts, returns results,
 * finds views by id name, clicks, types, goes back, lets time pass, grants permissions, switches
 * the network and prints or photographs the screen. Used by the start runner and the tests.
 */
public class AppDriver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** The open activities, top first; static so that the next driver can end them. */
    private static final Deque<Entry> stack = new ArrayDeque<>();
    /** The services running in the current test's app; static so that the next driver can end them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private final Application app = ApplicationProvider.getApplicationContext();
    private CharSequence lastToast;

    /** While true, every connection made without a proxy of its own goes to a closed port (the stand-ins stay up). */
    private static volatile boolean offline;

    static {
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return offline ? List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)))
                        : system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public AppDriver() {
        offline = false;
        // A new test is a new app process: the services of the last one end with it, threads
        // (such as network links) included.
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // It belonged to a torn-down app; what it could stop is stopped.
            }
        }
        services.clear();
        binders.clear();
        try {
            close();
        } catch (RuntimeException e) {
            stack.clear();
        }
        // Nor has it a snackbar showing: Material keeps the one shown last in a static manager,
        // whose timeout went with the last test's looper, so no later snackbar would show.
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Its LocalBroadcastManager too: the singleton hands receivers the context of the app that made it.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // So do its Bluetooth link with a Bivy Stick and a scan for one.
        if (BlueToothConnection.INSTANCE.isConnected()) {
            BlueToothConnection.INSTANCE.disconnect().enqueue();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        BivyStickDeviceScanner.INSTANCE.stopScan();
        // Sounds play (Robolectric's player has to be told how long they are).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The phone's id, which a new device has and Robolectric leaves empty.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "5a3c19e07b2d4f81");
    }

    public Activity launchLauncher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        settle();
        return activity();
    }

    /** Opens the app, allows the phone id and logs in with the seeded users' password. */
    public void logIn(String login) {
        launchLauncher();
        allow();
        type("user_login", login);
        type("user_password", "Safe-Work-1");
        click("login_button");
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Ends the app as its process would end, destroying the activities still open, so that
     * nothing of this test answers what the next test's app broadcasts.
     */
    public void close() {
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            if (top) {
                controller.pause().stop();
                top = false;
            }
            controller.destroy();
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry top = stack.peek();
            if (top != null) {
                top.controller.pause().stop();
            }
            // A new task ends the activities of the old one.
            while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
                stack.pop().controller.destroy();
            }
            stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the host's part for services, which Robolectric leaves to the test: creates a started
     * service, hands it each start command, connects it to bindService callers and destroys it when
     * stopped, disconnecting them first.
     */
    @SuppressWarnings("unchecked")
    private void followServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
                IBinder binder = controller.get().onBind(started);
                if (binder != null) {
                    binders.put(name, binder);
                    connect(started.getComponent(), binder);
                }
            }
            controller.withIntent(started).startCommand(0, 1);
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
            if (controller != null) {
                if (binders.remove(stopped.getComponent().getClassName()) != null) {
                    connect(stopped.getComponent(), null);
                }
                controller.destroy();
            }
        }
    }

    /**
     * Binds to the component get the binder from now on, and the connections bound so far (made
     * without BIND_AUTO_CREATE, before the service ran) connect now; a null binder disconnects them.
     * Only services that return a binder come here, and the app binds one service alone.
     */
    private void connect(ComponentName component, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (binder != null) {
                connection.onServiceConnected(component, binder);
            } else {
                connection.onServiceDisconnected(component);
            }
        }
    }

    /** Runs what is due on the main looper, then follows services and started and finished activities. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            followServices();
            Entry top = stack.peek();
            if (top == null) {
                return;
            }
            Activity current = top.controller.get();
            ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            Intent fromApp = shadowOf(app).getNextStartedActivity();
            if (next != null && next.intent.getComponent() != null) {
                start(next.intent, next.requestCode);
            } else if (fromApp != null && fromApp.getComponent() != null) {
                start(fromApp, -1);
            } else if (current.isFinishing()) {
                stack.pop();
                top.controller.pause().stop().destroy();
                Entry parent = stack.peek();
                if (parent == null) {
                    return;
                }
                if (top.requestCode >= 0) {
                    shadowOf(parent.controller.get()).receiveResult(top.controller.getIntent(),
                            shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                }
                parent.controller.restart().resume();
            } else {
                return;
            }
        }
    }

    /** Lets {@code seconds} pass on the app's clock and in real time (for network threads). */
    public void waitSeconds(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Lets time pass, up to {@code seconds}, until the condition holds; fails the test, showing the screen, if it never does. */
    public void until(BooleanSupplier condition, double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            waitSeconds(0.1);
        }
        assertTrue(show(), condition.getAsBoolean());
    }

    /** Gives the phone a GPS fix where it stands. */
    public void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.42);
        fix.setLongitude(-75.69);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /** Waits in real time, up to {@code seconds}, for a view with that id name to show. */
    public View await(String idName, double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            View view = find(idName);
            if (view != null && view.isShown()) {
                return view;
            }
            waitSeconds(0.1);
        }
        return find(idName);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (activity() != null) {
            roots.add(activity().getWindow().getDecorView());
        }
        return roots;
    }

    public View find(String idName) {
        return find(idName, View.class);
    }

    /** The first view on screen with that id name and of that type. */
    public <T extends View> T find(String idName, Class<T> type) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots()) {
            View view = id != 0 ? first(root, id, type) : withText(root, idName);
            if (view != null) {
                return type.cast(view);
            }
        }
        return null;
    }

    private View first(View view, int id, Class<?> type) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View require(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalStateException("not on screen: " + idName);
        }
        return view;
    }

    /** Clicks the view with that id name, or else the shown toolbar menu item (overflow included) of that id. */
    public void click(String idName) {
        Menu menu = find(idName) == null ? toolbarMenu() : null;
        MenuItem item = menu != null ? menu.findItem(app.getResources().getIdentifier(idName, "id", app.getPackageName())) : null;
        if (item != null && item.isVisible()) {
            menu.performIdentifierAction(item.getItemId(), 0);
        } else {
            require(idName).performClick();
        }
        settle();
    }

    /** The current activity's toolbar menu, or null. */
    private Menu toolbarMenu() {
        View toolbar = activity().findViewById(app.getResources().getIdentifier("toolbar", "id", app.getPackageName()));
        return toolbar instanceof Toolbar ? ((Toolbar) toolbar).getMenu() : null;
    }

    private static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Swipes the shown row (id name or text) off its list to the right, as a finger does. */
    public void swipe(String idName) throws InterruptedException {
        View row = require(idName);
        ViewGroup list = (ViewGroup) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        waitSeconds(1);
    }

    /** Clicks the view showing that text (or its clickable parent), scrolling lists down, then up, to reach it. */
    public void tap(String text) {
        for (int i = 0; i < 20; i++) {
            for (View root : roots()) {
                View view = findText(root, text);
                if (view != null) {
                    while (!view.isClickable() && view.getParent() instanceof View
                            && !(view.getParent() instanceof android.widget.AdapterView)) {
                        view = (View) view.getParent();
                    }
                    if (view.getParent() instanceof android.widget.AdapterView) {
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                    settle();
                    return;
                }
                scroll(root, i < 10 ? 1 : -1);
            }
            settle();
        }
        throw new IllegalStateException("not on screen: " + text);
    }

    private View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void scroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            view.scrollBy(0, direction * view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i), direction);
            }
        }
    }

    /** Picks the item with that id name from the current activity's options menu. */
    public void menu(String idName) {
        shadowOf(activity()).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        settle();
    }

    /** Puts the text into the first field on screen with that id name. */
    public void type(String idName, String text) {
        EditText field = find(idName, EditText.class);
        if (field == null) {
            throw new IllegalStateException("no field on screen: " + idName);
        }
        field.setText(text);
        settle();
    }

    public String text(String idName) {
        return String.valueOf(((TextView) require(idName)).getText());
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** Grants the permissions the current activity asked for last and hands it the result. */
    public void allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Switches the Bivy Stick stand-in on or off (off: it drops its link and stops advertising). */
    public void device(boolean on) {
        BivyStick.setOn(on);
        settle();
    }

    /** Switches the default network, telling the registered callbacks; while off, the app's connections fail. */
    public void network(boolean on) {
        offline = !on;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
        shadowOf(cm).setDefaultNetworkActive(on);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (on) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(org.robolectric.shadows.ShadowNetwork.newInstance(0));
            }
        }
        settle();
    }

    /** The visible screen as text: one line per view with an id or text. */
    public String show() {
        StringBuilder out = new StringBuilder("== " + activity().getClass().getSimpleName() + "\n");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        Menu menu = toolbarMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                out.append("menu ").append(app.getResources().getResourceEntryName(menu.getItem(i).getItemId()))
                        .append(" \"").append(menu.getItem(i).getTitle()).append("\"\n");
            }
        }
        for (View root : roots()) {
            describe(root, out, "");
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        if (view.getId() > 0) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code
            }
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.widget.CompoundButton || view instanceof android.widget.CheckedTextView) {
            line.append(((android.widget.Checkable) view).isChecked() ? " [on]" : " [off]");
        }
        if (view instanceof android.webkit.WebView) {
            line.append(" url=").append(((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getError() != null) {
            line.append(" error=\"").append(((TextInputLayout) view).getError()).append('"');
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        if (view.getAlpha() < 1f) {
            line.append(" [dimmed]");
        }
        if (name != null || line.length() > 0) {
            out.append(indent).append(name != null ? name : view.getClass().getSimpleName()).append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    /** Saves the screen (the activity, and a dialog over it) as a PNG file. */
    public void shot(String file) throws IOException {
        View root = roots().get(0);
        if (root.getWidth() == 0) {
            root = activity().getWindow().getDecorView();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
