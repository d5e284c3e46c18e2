package misc;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The engine's C++ side of the zplan player bridges, for call files (the start calls statics
 * only): it creates a bridge as the engine does over JNI and calls it by the identifier it gave.
 * <pre>
 *   ZplanEngine.create com.tencent.zplan.thumbplayer.core.api.TPPlayerNativeInstance 7
 *   ZplanEngine.call 7 setDataSourceURL http://host/clip.mp4 {"audioSampleRate":48000}
 *   ZplanEngine.call 7 seekTo 5000
 * </pre>
 * A JSON argument fills the public fields of the options class the method takes.
 */
public final class ZplanEngine {
    private static final Map<Long, Object> PLAYERS = new HashMap<>();

    private ZplanEngine() {
    }

    public static String create(String className, long identifier) throws Exception {
        Object player = Class.forName(className).getConstructor().newInstance();
        player.getClass().getMethod("setIdentifier", long.class).invoke(player, identifier);
        PLAYERS.put(identifier, player);
        return className.substring(className.lastIndexOf('.') + 1) + " " + identifier;
    }

    public static Object call(long identifier, String method) throws Exception {
        return invoke(identifier, method);
    }

    public static Object call(long identifier, String method, String a) throws Exception {
        return invoke(identifier, method, a);
    }

    public static Object call(long identifier, String method, String a, String b) throws Exception {
        return invoke(identifier, method, a, b);
    }

    private static Object invoke(long identifier, String name, String... args) throws Exception {
        Object player = PLAYERS.get(identifier);
        for (Method m : player.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                }
                Object result = m.invoke(player, values);
                return result instanceof int[] ? Arrays.toString((int[]) result) : result;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    private static Object convert(String word, Class<?> type) throws Exception {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == String.class) return word;
        Object options = type.getConstructor().newInstance();
        JSONObject json = new JSONObject(word);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Field f = type.getField(key);
            f.set(options, convert(json.get(key).toString(), f.getType()));
        }
        return options;
    }
}
