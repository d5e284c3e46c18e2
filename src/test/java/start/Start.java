/*
 * Drives the app under Robolectric from text lines: launch starts the server, binds the SDK
 * service in-process, resets the bridge's static instance and sets up GameActivity. replay splits
 * each line into words, runs "use" and "wait" itself, and otherwise resolves a class (through the
 * alias map) and method reflectively, converting each word to the parameter's type. After each
 * line, settle advances the main looper's clock with real time, launching started activities and
 * destroying finishing ones. The engine calls added during the line and any change of the front
 * screen's text are then appended to the output. The front activity is tracked by a lifecycle
 * callback that launch registers, so front() stays null until then.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrivel.ue4.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * The start, usable from tests: launches GameActivity with the stand-in server and the SDK
 * service bound, then replays engine calls, one line each:
 * <pre>
 *   use com.tencent.tme.live.std.api.TMESLiveSDKManager   (lets the class go by its simple name)
 *   TMESLiveSDKManager.sendCommand init {"appid":"1"}       (a static call, string arguments)
 *   wait 2000                                               (lets the program run 2 s)
 *   # a comment
 * </pre>
 * An argument is a word, a "quoted string", a JSON object/array, null, @activity (the activity in
 * front) or @app. Each call prints "> line" and "= return value"; each call into the engine is
 * printed as it comes ("[native] ..."); the screen in front is printed when it changes.
 */
public final class Start {
    /** Real milliseconds each call is given to run (also -Dsettle). */
    public static long settleMs = Long.getLong("settle", 800);

    /**
     * Maps a simple class name to its full name; it is static and outlives launches, and a later
     * "use" with the same simple name replaces the earlier entry.
     */
    private static final Map<String, String> ALIASES = new HashMap<>();
    /**
     * Every activity controller the runner created; finishFinished removes the ones whose
     * activities are finishing.
     */
    private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<>();
    /**
     * Set on each resume, and cleared on destroy only when the destroyed activity is the one in
     * front, so a background activity going away leaves it unchanged.
     */
    private static Activity sFront;
    /**
     * The last screen line printed; launch resets it so the first replay prints the screen.
     */
    private static String sLastScreen = "";

    static {
        ALIASES.put("TMESLiveSDKManager", "com.tencent.tme.live.std.api.TMESLiveSDKManager");
    }

    private Start() {
    }

    /** Starts the server, makes SDKProcessService bindable and launches GameActivity. */
    public static GameActivity launch() throws Exception {
        StandInServer.start();
        // Views that redraw every frame (the danmaku layer) would keep idle() advancing the clock
        // for ever; with the choreographer paused, frames come as settle() lets the clock run.
        ShadowChoreographer.setPaused(true);
        // Clears what a previous launch left, so controllers and the front activity of an earlier
        // run are not reused.
        CONTROLLERS.clear();
        sFront = null;
        sLastScreen = "";
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { sFront = a; }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            // Only the front activity clears sFront; destroying another activity leaves it as it
            // is.
            @Override public void onActivityDestroyed(Activity a) { if (sFront == a) sFront = null; }
        });
        // The binder is registered before the activity is set up, so a bind made while the
        // activity starts already finds it.
        bindable(app, "com.tencent.tme.live.std.api.SDKProcessService");
        newGameProcess();
        // Removes calls from earlier runs; calls made during this setup stay in the list, but
        // replay prints only those added after each line begins.
        GameActivity.ENGINE_CALLS.clear();
        // setup creates, starts and resumes the activity, so the callback above makes it the front
        // activity.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        CONTROLLERS.add(c);
        settle(100);
        return c.get();
    }

    /** Android binds the app's service in its process; here the service is created in this one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindable(Application app, String serviceClass) throws Exception {
        // A missing service class is reported and skipped, so launch goes on with nothing bound.
        Class cls;
        try {
            cls = Class.forName(serviceClass);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + serviceClass + " is not in the build");
            return;
        }
        // The service is created in this process and its binder registered for its component name,
        // so binding to that component returns this binder.
        android.app.Service service = (android.app.Service) Robolectric.buildService(cls).create().get();
        IBinder binder = service.onBind(new Intent(app, cls));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
    }

    /** Each launch is a new game process: its side of the bridge has bound nothing yet. */
    private static void newGameProcess() {
        try {
            // Clears the static instance through reflection; any failure is only printed, and
            // launch continues.
            Field wrapper = Class.forName("com.tencent.tme.live.std.api.HostAPIWrapper").getDeclaredField("sInstance");
            wrapper.setAccessible(true);
            wrapper.set(null, null);
        } catch (ReflectiveOperationException e) {
            System.out.println("[start] " + e);
        }
    }

    public static List<String> replay(String... lines) throws Exception {
        return replay(java.util.Arrays.asList(lines));
    }

    /** Runs each line; returns the printed output. */
    public static List<String> replay(List<String> lines) throws Exception {
        List<String> out = new ArrayList<>();
        for (String raw : lines) {
            // Blank lines and lines starting with "#" are skipped: they print nothing and give the
            // program no time to run.
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Taken before the line runs, so only the engine calls this line causes are copied
            // below.
            int before = GameActivity.ENGINE_CALLS.size();
            List<String> words = split(line);
            // A "use" line is not echoed and does not settle; "use a.b.C" lets later lines call
            // C.method.
            if (words.get(0).equals("use")) {
                String fqn = words.get(1);
                ALIASES.put(fqn.substring(fqn.lastIndexOf('.') + 1), fqn);
                continue;
            }
            print(out, "> " + line);
            // A wait line prints no "= " line and settles for the given milliseconds instead of
            // settleMs.
            if (words.get(0).equals("wait")) {
                settle(Long.parseLong(words.get(1)));
            } else {
                try {
                    print(out, "= " + call(words));
                } catch (Throwable t) {
                    // Reflection wraps the method's own exception, so it is unwrapped and the line
                    // shows, e.g., "! java.lang.IllegalStateException: ..." rather than the
                    // wrapper.
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    print(out, "! " + cause);
                }
                settle(settleMs);
            }
            // Engine calls can be appended from other threads, so the list is locked while the new
            // part is copied.
            synchronized (GameActivity.ENGINE_CALLS) {
                out.addAll(GameActivity.ENGINE_CALLS.subList(before, GameActivity.ENGINE_CALLS.size()));
            }
            // The screen line is printed only when it differs from the last one printed, so
            // unchanged screens add nothing.
            String screen = screen();
            if (!screen.equals(sLastScreen)) {
                sLastScreen = screen;
                print(out, screen);
            }
        }
        return out;
    }

    /** Lets the program run for ms real milliseconds: the main looper's clock keeps pace. */
    public static void settle(long ms) throws InterruptedException {
        // The do-while runs at least once, so settle(0) still idles the looper and handles started
        // and finished activities once; each round sleeps 10 ms and advances the looper clock by
        // the real time elapsed, about 80 rounds for 800 ms.
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            finishFinished();
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (System.currentTimeMillis() < end);
    }

    /** The activity in front, or null. */
    public static Activity front() {
        return sFront;
    }

    private static Object call(List<String> words) throws Exception {
        String target = words.get(0);
        // Splits at the last dot: "TMESLiveSDKManager.sendCommand" gives the alias
        // TMESLiveSDKManager and the method sendCommand; a target with no dot throws here, which
        // replay prints as "!".
        int dot = target.lastIndexOf('.');
        String clsName = target.substring(0, dot);
        String methodName = target.substring(dot + 1);
        Class<?> cls = Class.forName(ALIASES.getOrDefault(clsName, clsName));
        List<String> args = words.subList(1, words.size());
        // The first public method whose name and parameter count both match is used, so overloads
        // with the same count are not told apart.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.size()) {
                Object self = null;
                if (!Modifier.isStatic(m.getModifiers())) {
                    // Instance methods are called on the object the class's static getInstance()
                    // returns.
                    self = cls.getMethod("getInstance").invoke(null);
                }
                Object[] values = new Object[args.size()];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object result = m.invoke(self, values);
                // Void methods print "(void)", while a method that returns null prints "= null".
                return m.getReturnType() == void.class ? "(void)" : result;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        // These three words are checked before the parameter type, so "null" becomes null whatever
        // the type, and @activity gives the current front activity or null.
        if (word.equals("null")) return null;
        if (word.equals("@activity")) return sFront;
        if (word.equals("@app")) return RuntimeEnvironment.getApplication();
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        // Every other type, including JSON parameters, receives the word as a String.
        return word;
    }

    /** Words, "quoted strings" (unquoted) and balanced JSON objects/arrays. */
    static List<String> split(String line) {
        // For example, a "b c" {"k":[1]} splits into three words: a, then b c, then {"k":[1]}.
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    // A backslash keeps the next character as is, and a quote with no closing
                    // quote runs to the end of the line.
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) i++;
                    sb.append(line.charAt(i));
                }
                words.add(sb.toString());
                i++;
                continue;
            }
            if (c == '{' || c == '[') {
                // Braces and brackets share one depth counter, and characters inside JSON strings
                // are skipped, so {"a":"}"} stays one word; an unbalanced word runs to the end of
                // the line.
                int depth = 0;
                boolean inString = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (inString) {
                        if (d == '\\') i++;
                        else if (d == '"') inString = false;
                    } else if (d == '"') {
                        inString = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if ((d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
            } else {
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) i++;
            }
            words.add(line.substring(start, i));
        }
        return words;
    }

    /** Android launches the activities the program starts; here the runner does. */
    private static void launchStarted() {
        // Drains every queued started intent; implicit intents are printed but not launched, and a
        // class that cannot be launched is reported and skipped.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                System.out.println("[start] started " + intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
                System.out.println("[start] launching " + cn.getClassName());
                CONTROLLERS.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (Throwable t) {
                System.out.println("[start] cannot launch " + cn.getClassName() + ": " + t);
            }
        }
    }

    /** Takes finished activities down, as Android would. */
    private static void finishFinished() {
        // Iterates over a copy because finished controllers are removed while looping; destroying
        // the front activity clears sFront through the lifecycle callback.
        for (ActivityController<?> c : new ArrayList<>(CONTROLLERS)) {
            if (c.get().isFinishing()) {
                CONTROLLERS.remove(c);
                try {
                    c.pause().stop().destroy();
                } catch (Throwable t) {
                    System.out.println("[start] " + c.get().getClass().getName() + " destroy failed: " + t);
                }
            }
        }
    }

    private static String screen() {
        // The line reads "[screen]", the activity's class name, then " | " and each text it shows,
        // or "[screen] (none)" when no activity is in front.
        Activity a = sFront;
        if (a == null) {
            return "[screen] (none)";
        }
        StringBuilder sb = new StringBuilder("[screen] " + a.getClass().getName());
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Appends the shown texts under a view, " | " before each. */
    public static void texts(View v, StringBuilder sb) {
        // A hidden view skips its whole subtree; texts are collected depth first in child order.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /**
     * Each line is both returned to the caller and printed at once.
     */
    private static void print(List<String> out, String line) {
        out.add(line);
        System.out.println(line);
    }
}
