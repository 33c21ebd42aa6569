// Replacement for the corelibrary's SingletonFactory (not served by any registry): one cached
// instance per class, built through its (possibly private) no-arg constructor.
package pers.cxd.corelibrary;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SingletonFactory {
    private static final Map<Class<?>, Object> sInstances = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T findOrCreate(Class<T> clazz) {
        Object instance = sInstances.get(clazz);
        if (instance == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            sInstances.put(clazz, instance);
        }
        return (T) instance;
    }
}
