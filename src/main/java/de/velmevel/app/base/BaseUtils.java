package de.velmevel.app.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null, empty and list helpers shared by the app; ViewUtils adds the view helpers.
 */
public class BaseUtils {
    /**
     * Values put by name for the rest of the app.
     */
    protected static final Map<String, Object> values = new HashMap<String, Object>();

    protected BaseUtils() {
    }

    /**
     * Hands each element to the handler until the handler sets outResultHolder.value to true.
     */
    public static <T, R> void iterate(List<T> list, Handler<T, R> handler) {
        ResultHolder<Boolean> stop = new ResultHolder<Boolean>(false);
        for (T t : new ArrayList<T>(list)) {
            handler.handle(stop, t);
            if (Boolean.TRUE.equals(stop.value)) break;
        }
    }

    /**
     * Keeps the elements for which the handler returns true, until it sets outResultHolder.value to true.
     */
    public static <T> List<T> filter(List<T> list, Handler<T, Boolean> handler) {
        List<T> result = new ArrayList<T>();
        ResultHolder<Boolean> stop = new ResultHolder<Boolean>(false);
        for (T t : list) {
            if (Boolean.TRUE.equals(handler.handle(stop, t))) result.add(t);
            if (Boolean.TRUE.equals(stop.value)) break;
        }
        return result;
    }

    /**
     * Removes the references to the given object.
     */
    public static <T> void removeReference(List<WeakReference<T>> list, T object) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).get() == object) list.remove(i);
        }
    }

    public static <T> T first(List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Null, an empty string or an empty collection.
     */
    public static boolean isNullOrEmpty(Object object) {
        return object == null || (object instanceof String && isEmpty((String) object))
                || (object instanceof Collection && isEmpty((Collection<?>) object));
    }

    public static <T> T requireNotNull(T object, String message) {
        if (object == null) throw new IllegalArgumentException(message);
        return object;
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) throw new IllegalStateException(message);
    }

    public static void putValue(String name, Object value) {
        values.put(name, value);
    }

    public static String arrayToString(Object[] array) {
        return Arrays.toString(array);
    }

    public static String intArrayToString(int[] array) {
        return Arrays.toString(array);
    }

    public interface Handler<T, R> {
        R handle(ResultHolder<Boolean> outResultHolder, T t);
    }

    public interface ListFilter<T> extends Handler<T, Boolean> {
    }

    public interface Callback<T> {
        void call(T t);
    }
}
