/*
 * Runs the app under Robolectric from a script of steps, acting for both the JavaScript side and
 * the device's user and hardware. run splits the script with split and passes each step to step,
 * which fills in placeholders and dispatches on the first word. After each step it opens any
 * activity the current one started (follow), draws a frame and prints any new toast. launch
 * creates MainActivity and its ReactInstanceManager once, and every other step relies on it. The
 * steps share current (the activity in front), views (numbered mounted views) and eventValues
 * (event fields for $NAME). A failing step is recorded and the script goes on; the test fails at
 * the end, naming every failed step.
 */
package com.ralleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oss.standin.OssServer;

/**
 * Starts the app under Robolectric and does, step by step, what React Native's JS side and the
 * phone would do (README, "Start"). Steps come from -Dsteps="step; step; ..." (or -Dsteps=@file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * The activity from the first launch; tilt takes the sensor manager from it even after other
     * activities have come to the front.
     */
    private ActivityController<MainActivity> main;
    /**
     * The activity in front; start and follow pause it and replace it, and tap, drag, permissions,
     * draw and idle all act on it.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Null until launch runs, so its null check makes the launch happen only once.
     */
    private ReactInstanceManager host;
    /**
     * Steps refer to views as #1, #2, … in mount order (list index = number − 1); unmount leaves
     * the entry in place, so later numbers don't shift.
     */
    private final List<View> views = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    /**
     * Null until an "oss" step; before that, "$oss" stays literally in the step text.
     */
    private OssServer oss;
    /**
     * Empty until a "media" step, so "$media" is replaced by nothing before one.
     */
    private String mediaUri = "";
    /**
     * The last permission request that got an answer, so a later grant or deny doesn't answer the
     * same request twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** Each value of the emitted events by name, the last one wins: $NAME in a step. */
    private final Map<String, Object> eventValues = java.util.Collections.synchronizedMap(new java.util.HashMap<>());

    /**
     * Flushes after every line, so each line is visible at once, interleaved with stack traces in
     * the same stream.
     */
    private static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /**
     * Toasts already printed; after a step, a toast is printed only if the shown count has gone
     * up.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Without -Dsteps the script is empty: no step runs and the test passes.
        String steps = System.getProperty("steps", "");
        if (steps.startsWith("@")) {
            // "@path" reads the whole file at path as UTF-8, and it is then split like inline
            // text.
            steps = new String(Files.readAllBytes(new File(steps.substring(1)).toPath()), "UTF-8");
        }
        // frames come as the clock passes their time; posting one doesn't move the clock, as on a phone
        ShadowChoreographer.setPaused(true);
        try {
            for (String step : split(steps)) {
                out("> " + step);
                try {
                    step(step);
                    // Runs after the step, so an activity the step started is opened before the
                    // frame is drawn.
                    follow();
                    // Drawing after every step makes view side effects of a frame (onDraw,
                    // computeScroll) happen as they would on screen.
                    if (current != null) draw();
                    if (ShadowToast.shownToastCount() > toasts) {
                        toasts = ShadowToast.shownToastCount();
                        out("toast " + ShadowToast.getTextOfLatestToast());
                    }
                } catch (Throwable t) {
                    // The failure is recorded and the loop moves to the next step instead of
                    // stopping the script.
                    failures.add(step);
                    out("step failed: " + t);
                    t.printStackTrace(System.out);
                }
            }
        } finally {
            if (oss != null) {
                // In finally, so the server stops even when the loop throws.
                oss.stop();
            }
        }
        if (!failures.isEmpty()) {
            // Thrown only after every step has run, listing each failed step in order.
            throw new AssertionError("failed steps: " + failures);
        }
    }

    /** Splits at ';' and new lines outside quotes, braces and brackets. */
    private static List<String> split(String steps) {
        // Example: `mount V {"a":"x;y"}; wait 100` gives two steps, `mount V {"a":"x;y"}` and
        // `wait 100`, because the ';' inside the quotes doesn't split.
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < steps.length(); i++) {
            char c = steps.charAt(i);
            if (quoted) {
                // Inside quotes, a backslash and the character after it are copied together, so \"
                // doesn't end the quoted text.
                if (c == '\\' && i + 1 < steps.length()) {
                    cur.append(c).append(steps.charAt(++i));
                    continue;
                }
                // Only an unescaped '"' ends quoting; braces and brackets inside quotes don't
                // change depth.
                quoted = c != '"';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if ((c == ';' || c == '\n') && depth == 0) {
                // Each piece is trimmed and blank pieces are dropped, so ";;" or empty lines make
                // no steps.
                if (cur.toString().trim().length() > 0) out.add(cur.toString().trim());
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        if (cur.toString().trim().length() > 0) out.add(cur.toString().trim());
        return out;
    }

    private void step(String step) throws Exception {
        // The fixed names are replaced first; "$ext" becomes the parent of the public
        // "score-acc-data" directory.
        step = step.replace("$oss", oss == null ? "$oss" : oss.getEndpoint())
                .replace("$media", mediaUri)
                .replace("$ext", Environment.getExternalStoragePublicDirectory("score-acc-data").getParent());
        // Any "$NAME" left is then replaced by the last emitted event value under that key;
        // unknown names stay as written.
        java.util.regex.Matcher ref = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(step);
        StringBuffer replaced = new StringBuffer();
        while (ref.find()) {
            // quoteReplacement keeps '$' and '\' in event values from being read as group
            // references.
            ref.appendReplacement(replaced, java.util.regex.Matcher.quoteReplacement(eventValues.containsKey(ref.group(1))
                    ? String.valueOf(eventValues.get(ref.group(1))) : ref.group()));
        }
        step = ref.appendTail(replaced).toString();
        // The first word picks the command. rest keeps the raw text for JSON arguments, and a
        // holds its whitespace-split words; "tap 100 200" gives a = {"100", "200"}.
        String[] w = step.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (w[0]) {
            case "screen":
                RuntimeEnvironment.setQualifiers(rest);
                break;
            case "launch":
                launch();
                break;
            case "oss":
                // Starts OssServer over target/oss-standin with fixed credentials and creates each
                // bucket named in the step.
                oss = new OssServer(new File("target/oss-standin"), "STS.example", "example-secret", "example-token").start();
                for (String bucket : a) oss.createBucket(bucket);
                out("oss stand-in at " + oss.getEndpoint() + " storing under " + oss.getRoot().getAbsolutePath()
                        + "; credentials AccessKeyId STS.example, AccessKeySecret example-secret, SecurityToken example-token");
                break;
            case "copy": {
                File dir = new File(Environment.getExternalStoragePublicDirectory("score-acc-data"), "musicXml");
                dir.mkdirs();
                // The copy is named by the second word if one is given, otherwise by the source
                // file's name.
                File to = new File(dir, a.length > 1 ? a[1] : new File(a[0]).getName());
                Files.copy(new File(a[0]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                out("copied to " + to);
                break;
            }
            case "media": {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                File to = new File(dir, new File(a[0]).getName());
                Files.copy(new File(a[0]).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, to.getAbsolutePath());
                // The URI comes from MediaProvider.insert, so the first media step gets id 1 on
                // the external images URI.
                mediaUri = RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
                out("media " + mediaUri + " -> " + to);
                break;
            }
            case "grant":
            case "deny":
                permissions(w[0].equals("grant"), a);
                break;
            case "audio":
                audio(new File(a[0]));
                break;
            case "mount": {
                String name = a[0];
                // Everything after the view name is a JSON object of props; nothing there means
                // null props.
                String props = rest.substring(name.length()).trim();
                View view = launch().createView(name, props.isEmpty() ? null : map(new JSONObject(props)));
                views.add(view);
                idle();
                out("view #" + views.size() + " " + name + " (" + view.getClass().getSimpleName() + ")");
                break;
            }
            case "props":
                // "#2" drops the '#' and becomes index 1; the rest of the text is a JSON object of
                // props.
                launch().updateView(views.get(Integer.parseInt(a[0].substring(1)) - 1),
                        map(new JSONObject(rest.substring(a[0].length()).trim())));
                idle();
                break;
            case "unmount":
                launch().dropView(views.get(Integer.parseInt(a[0].substring(1)) - 1));
                idle();
                break;
            case "call":
                call(a[0], rest.substring(a[0].length()).trim());
                break;
            case "start":
                start(a);
                break;
            case "fragment":
                fragment(rest);
                break;
            case "tap":
                // Hold time in ms defaults to 50.
                tap(Float.parseFloat(a[0]), Float.parseFloat(a[1]), a.length > 2 ? Long.parseLong(a[2]) : 50);
                break;
            case "drag":
                drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]),
                        a.length > 4 ? Long.parseLong(a[4]) : 300);
                break;
            case "tilt":
                tilt(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                break;
            case "wait":
                pass(Long.parseLong(a[0]));
                break;
            case "pause":
                // launch first, so current is set even when pause is the first step.
                launch();
                current.pause();
                idle();
                break;
            case "resume":
                launch();
                current.resume();
                idle();
                break;
            case "png":
                png(new File(a[0]));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    /** Launches MainActivity (through the manifest's MainApplication) once, and prints every event JS would get. */
    private ReactInstanceManager launch() {
        if (host == null) {
            // Set before the activity is created, so the app finds external storage mounted from
            // its first start.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Robolectric's MediaPlayer plays nothing; it takes any source as one second of sound
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            // setup() takes the activity through create, start and resume and makes it visible.
            main = Robolectric.buildActivity(MainActivity.class).setup();
            current = main;
            // the phone's accelerometer, for the orientation listener
            shadowOf((android.hardware.SensorManager) main.get().getSystemService(android.content.Context.SENSOR_SERVICE))
                    .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
            host = ((MainApplication) main.get().getApplication()).getReactNativeHost().getReactInstanceManager();
            // Events the app emits to RCTDeviceEventEmitter arrive here. Map payloads add their
            // keys to eventValues for "$NAME" use, and other payloads are only printed.
            host.getCurrentReactContext().registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                    (name, data) -> {
                        if (data instanceof ReadableMap) eventValues.putAll(((ReadableMap) data).toHashMap());
                        out("event " + name + " " + json(data));
                    });
            idle();
            out("launched " + main.get().getClass().getName() + " in " + main.get().getApplication().getClass().getName());
        }
        return host;
    }

    private void call(String target, String args) throws Exception {
        String module = target.substring(0, target.indexOf('.'));
        String method = target.substring(target.indexOf('.') + 1);
        // Arguments are either a JSON array or comma-separated JSON values wrapped into one; `"a",
        // 2` becomes ["a",2].
        JSONArray values = new JSONArray(args.startsWith("[") ? args : "[" + args + "]");
        Object moduleObject = launch().getNativeModule(module);
        if (moduleObject == null) throw new IllegalArgumentException("no module " + module);
        Method m = null;
        // Searches the class and then its superclasses; the first class with a matching
        // @ReactMethod wins, and within one class the last matching overload found wins.
        for (Class<?> c = moduleObject.getClass(); c != null && m == null; c = c.getSuperclass()) {
            for (Method candidate : c.getDeclaredMethods()) {
                if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) m = candidate;
            }
        }
        if (m == null) throw new IllegalArgumentException(module + " has no @ReactMethod " + method);
        Class<?>[] types = m.getParameterTypes();
        Object[] callArgs = new Object[types.length];
        int next = 0;
        // Callback parameters get a callback that prints its arguments and use up no JSON value.
        // Other parameters take JSON values in order; a missing value gives null through opt.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                callArgs[i] = (Callback) cbArgs -> out("callback " + target + " " + args(cbArgs));
            } else {
                Object v = values.opt(next++);
                // A JSON object becomes a WritableMap and JSON null becomes null; other values,
                // arrays included, pass as org.json parsed them.
                callArgs[i] = v instanceof JSONObject ? map((JSONObject) v) : v == JSONObject.NULL ? null : v;
            }
        }
        Object result = host.callFunction(module, method, callArgs);
        // Only non-void methods print a result.
        if (m.getReturnType() != void.class) out("returned " + target + " " + json(result));
        idle();
    }

    private void permissions(boolean grant, String[] names) {
        Activity activity = launch() != null ? current.get() : null;
        ShadowActivity shadow = shadowOf(activity);
        // Captured before any permission changes, so it is the request waiting when the step
        // began.
        ShadowActivity.PermissionsRequest pending = shadow.getLastRequestedPermission();
        for (String name : names) {
            // Short names get the platform prefix: RECORD_AUDIO becomes
            // android.permission.RECORD_AUDIO.
            String permission = name.contains(".") ? name : "android.permission." + name;
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
            }
            // a request waiting for this permission gets the user's answer
            if (pending != null && pending != answered) {
                for (int i = 0; i < pending.requestedPermissions.length; i++) {
                    if (pending.requestedPermissions[i].equals(permission)) {
                        activity.onRequestPermissionsResult(pending.requestCode, new String[]{permission},
                                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
                        answered = pending;
                        out((grant ? "granted " : "denied ") + permission + " to the waiting request");
                    }
                }
            }
        }
        idle();
    }

    private void start(String[] a) throws Exception {
        String name = a[0];
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        String found = null;
        for (ActivityInfo info : activities) {
            // Matches the full class name or a suffix after a dot, so "PlayActivity" finds
            // "x.y.PlayActivity"; two matches are an error.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                if (found != null) throw new IllegalArgumentException(name + " names more than one activity; give the full name");
                found = info.name;
            }
        }
        if (found == null) throw new IllegalArgumentException(name + " is not an activity in the manifest");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(found));
        for (int i = 1; i < a.length; i++) {
            // Extras are strings split at the first '=', so "k=a=b" puts "a=b" under "k".
            intent.putExtra(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
        }
        launch();
        // The activity in front is paused before the new one is set up, as the device does when
        // another activity comes to the front.
        current.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found);
        current = Robolectric.buildActivity(cls, intent).setup();
        idle();
        out("started " + found);
    }

    private void tap(float x, float y, long hold) {
        Activity activity = launch() != null ? current.get() : null;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share the down time; the UP event is stamped hold ms later.
        MotionEvent up = MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        // The clock moves by the hold time between DOWN and UP, so long-press timeouts posted to
        // the looper can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** DOWN at X1,Y1, 20 MOVEs along the line to X2,Y2 over ms, then UP there. */
    private void drag(float x1, float y1, float x2, float y2, long ms) {
        Activity activity = launch() != null ? current.get() : null;
        long now = SystemClock.uptimeMillis();
        // 22 events: i=0 is DOWN at the start point, i=1..20 are MOVEs, and i=21 is UP at the end
        // point with the last MOVE's time. With ms=300, each MOVE comes 15 ms after the previous
        // one.
        for (int i = 0; i <= 21; i++) {
            // Integer division: each slice is ms/20, so ms=310 advances the clock 15 ms per MOVE.
            if (i > 0 && i <= 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 20));
            int at = Math.min(i, 20);
            MotionEvent e = MotionEvent.obtain(now, now + ms * at / 20,
                    i == 0 ? MotionEvent.ACTION_DOWN : i > 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * at / 20, y1 + (y2 - y1) * at / 20, 0);
            activity.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** One accelerometer reading (m/s², X Y Z) to the listeners registered with the phone's sensor manager. */
    private void tilt(float x, float y, float z) {
        launch();
        android.hardware.SensorManager sensors =
                (android.hardware.SensorManager) main.get().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    /** Opens an activity that the current one started (e.g. on a tap), as the phone would. */
    private void follow() throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's list, so each started activity
        // is opened once, and only one per step.
        Intent next = current == null ? null : shadowOf(current.get()).getNextStartedActivity();
        // Intents without an explicit component are printed nowhere and ignored.
        if (next != null && next.getComponent() != null) {
            out("started " + next.getComponent().getClassName() + " " + next.getExtras());
            current.pause();
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            idle();
        }
    }

    /** Adds a fragment (simple name in com.github.garterix.vivace.fragment, or full name) over the current activity. */
    private void fragment(String name) throws Exception {
        Activity activity = launch() != null ? current.get() : null;
        // A name without a dot is looked up in the app's fragment package.
        android.app.Fragment fragment = (android.app.Fragment) Class.forName(name.contains(".") ? name
                : "com.github.garterix.vivace.fragment." + name).getDeclaredConstructor().newInstance();
        // commitNow adds the fragment to the content view before the method goes on, so its views
        // exist below.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        if (fragment instanceof android.app.ListFragment) {
            android.widget.ListView list = ((android.app.ListFragment) fragment).getListView();
            int[] at = new int[2];
            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).getLocationInWindow(at);
                // Each row's centre in window coordinates is printed for use in a tap step; a row
                // at 0,200 sized 1080x100 prints 540,250.
                out("row " + i + " " + list.getAdapter().getItem(i) + " at " + (at[0] + list.getChildAt(i).getWidth() / 2)
                        + "," + (at[1] + list.getChildAt(i).getHeight() / 2));
            }
        }
    }

    /**
     * Lets ms pass on the UI looper's clock and, alongside, in real time for other threads. In each 20 ms
     * slice the looper catches up with real time and the screen is drawn as a frame; a frame that would
     * end past ms is dropped, as a phone drops frames it can't keep up with, so the clocks end together.
     */
    private void pass(long ms) throws InterruptedException {
        long start = System.nanoTime(), done = 0, frame = 0;
        while (done < ms) {
            long real = (System.nanoTime() - start) / 1000000;
            // Sleeps until real time reaches the end of this 20 ms slice.
            if (real < done + 20) Thread.sleep(done + 20 - real);
            // The slice ends at done+20 or at the real elapsed time if that is later, never past
            // ms; with ms=50 on pace, the looper reaches 20, 40 and then 50.
            long to = Math.min(ms, Math.max(done + 20, (System.nanoTime() - start) / 1000000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(to - done));
            done = to;
            long drawn = System.nanoTime();
            // A frame is drawn only if elapsed time plus the last draw's duration stays under ms;
            // frame holds that last duration in ms.
            if (current != null && (drawn - start) / 1000000 + frame < ms) {
                draw();
                frame = (System.nanoTime() - drawn) / 1000000;
            }
        }
    }

    private void png(File file) throws Exception {
        launch();
        Bitmap bitmap = draw();
        // Creates missing parent directories; a bare file name has no parent and writes to the
        // working directory.
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out("saved " + bitmap.getWidth() + "x" + bitmap.getHeight() + " screen to " + file.getAbsolutePath());
    }

    /** Draws the current activity's screen, as the phone draws a frame (onDraw, computeScroll). */
    private Bitmap draw() {
        Activity activity = current.get();
        // Runs pending looper work first, so the frame shows its results.
        idle();
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // Before the first layout the decor is 0x0; it is then measured and laid out to exactly
        // the display size.
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs what is due on the UI looper, and lays out the current window if it asked to be, at this same clock time. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // the window's root (ViewRootImpl) is the decor's parent once the window is added
        Object root = current == null ? null : current.get().getWindow().getDecorView().getParent();
        if (root != null) {
            // Runs the pending measure, layout and draw pass at once instead of waiting for a
            // frame callback; the second idle then runs what that pass posted.
            ReflectionHelpers.callInstanceMethod(root, "doTraversal");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * AudioRecord reads the WAV's 16-bit samples as a microphone would give them (at the recorder's
     * sample rate, paced in real time), then silence.
     */
    private void audio(File wav) throws Exception {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header ("RIFF", size, "WAVE") to reach the first chunk.
        int pos = 12;
        int dataStart = -1, dataLength = 0, wavRate = 0;
        while (pos + 8 <= bytes.limit()) {
            String id = new String(bytes.array(), pos, 4, "US-ASCII");
            int size = bytes.getInt(pos + 4);
            if (id.equals("fmt ")) {
                // The sample rate sits 4 bytes into the fmt chunk's body, after the format and
                // channel count.
                wavRate = bytes.getInt(pos + 12);
            } else if (id.equals("data")) {
                dataStart = pos + 8;
                // Capped to the bytes the file really has, so a data chunk whose stated size runs
                // past the end is read only as far as it goes.
                dataLength = Math.min(size, bytes.limit() - dataStart);
                break;
            }
            // Chunks are padded to an even length, so an odd size skips one more byte.
            pos += 8 + size + (size & 1);
        }
        if (dataStart < 0) throw new IllegalArgumentException(wav + " has no data chunk");
        final short[] samples = new short[dataLength / 2];
        // Consecutive little-endian 16-bit values, two bytes each.
        for (int i = 0; i < samples.length; i++) samples[i] = bytes.getShort(dataStart + 2 * i);
        out("AudioRecord now reads " + samples.length + " samples of " + wav);
        final int rate = wavRate;
        // Each read asks the provider for a source, so the read positions live out here, one per
        // AudioRecord: each hears the whole WAV, as each would hear the room.
        final Map<AudioRecord, double[]> positions = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Entries are held weakly, so a recorder that is no longer used drops its position.
            private final double[] next = positions.computeIfAbsent(record, r -> new double[]{0});

            private short sample() {
                int i = (int) next[0];
                // Steps through the WAV by its rate over the recorder's rate: a 22050 Hz file read
                // by a 44100 Hz recorder advances 0.5, so each sample is given twice; no
                // interpolation is done.
                next[0] += (double) rate / record.getSampleRate();
                // Past the end, reads give 0, which is silence.
                return i < samples.length ? samples[i] : 0;
            }

            private void pace(AudioRecord r, int count) {
                try {
                    // Sleeps as long as the samples would take to record: 4410 samples at 44100 Hz
                    // mono sleep 100 ms; the max(1, …) keeps a zero rate from dividing by zero.
                    Thread.sleep(count * 1000L / Math.max(1, r.getSampleRate() * r.getChannelCount()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) data[offset + i] = sample();
                pace(record, size);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Each sample fills a little-endian byte pair; a trailing odd byte is neither
                // filled nor counted in the returned length.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = sample();
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                pace(record, size / 2);
                return size - (size & 1);
            }

            @Override
            public int readInFloatArray(float[] data, int offset, int size, boolean isBlocking) {
                // Divides by 32768 so samples fall in [-1, 1).
                for (int i = 0; i < size; i++) data[offset + i] = sample() / 32768f;
                pace(record, size);
                return size;
            }
        });
    }

    /**
     * JSON integers stay ints, while other numbers (longs, decimals) become doubles; arrays are
     * put as their JSON text. So {"n":3,"x":1.5} gives int 3 and double 1.5.
     */
    private static WritableMap map(JSONObject o) throws Exception {
        WritableMap map = new JavaOnlyMap();
        for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = o.get(k);
            if (v == JSONObject.NULL) map.putNull(k);
            else if (v instanceof JSONObject) map.putMap(k, map((JSONObject) v));
            else if (v instanceof Boolean) map.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) map.putInt(k, (Integer) v);
            else if (v instanceof Number) map.putDouble(k, ((Number) v).doubleValue());
            else map.putString(k, String.valueOf(v));
        }
        return map;
    }

    /** A callback's arguments, strings as they are (the modules answer JSON text). */
    private static String args(Object[] values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) {
            b.append(b.length() > 0 ? ", " : "").append(v instanceof String ? (String) v : json(v));
        }
        return b.toString();
    }

    private static String json(Object value) {
        try {
            // Maps print as JSON objects, and arrays of arguments as JSON arrays whose map items
            // are converted too.
            if (value instanceof ReadableMap) return new JSONObject(((ReadableMap) value).toHashMap()).toString();
            if (value instanceof Object[]) {
                JSONArray array = new JSONArray();
                for (Object o : (Object[]) value) array.put(o instanceof ReadableMap ? new JSONObject(((ReadableMap) o).toHashMap()) : o);
                return array.toString();
            }
            // Strings come back quoted; other values print as String.valueOf; if conversion
            // throws, the plain String.valueOf is used.
            return JSONObject.wrap(value) instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /** The part of MediaStore the app reads: images by id with their file path (_data). */
    public static class MediaProvider extends ContentProvider {
        /**
         * A file path's index is its id minus one.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Ids count from 1 in insert order, whatever URI the insert was given.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Without a projection, rows have the _ID and DATA columns.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            long id = ContentUris.parseId(uri);
            // Ids outside 1..paths.size() give an empty cursor.
            if (id >= 1 && id <= paths.size()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // The DATA column gets the path, and every other requested column gets the id.
                    row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? paths.get((int) id - 1) : id;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
