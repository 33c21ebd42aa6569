// Replacement for the corelibrary's ReflectionUtil (not served by any registry): calls public
// methods (inherited ones too) by name; the varargs hold the parameter types, then the arguments.
package pers.cxd.corelibrary.util.reflection;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtil {

    public static Object invokeStaticMethod(Class<?> clazz, String name, Object... typesThenArgs) throws ReflectiveOperationException {
        return invoke(clazz, null, name, typesThenArgs);
    }

    public static Object invokeMethod(Object target, String name, Object... typesThenArgs) throws ReflectiveOperationException {
        return invoke(target.getClass(), target, name, typesThenArgs);
    }

    private static Object invoke(Class<?> clazz, Object target, String name, Object[] typesThenArgs) throws ReflectiveOperationException {
        int count = typesThenArgs.length / 2;
        Class<?>[] types = new Class<?>[count];
        for (int i = 0; i < count; i++) {
            types[i] = (Class<?>) typesThenArgs[i];
        }
        Method method = clazz.getMethod(name, types);
        return method.invoke(target, Arrays.copyOfRange(typesThenArgs, count, typesThenArgs.length));
    }
}
