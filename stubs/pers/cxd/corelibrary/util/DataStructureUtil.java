// Replacement for the corelibrary's DataStructureUtil (not served by any registry).
package pers.cxd.corelibrary.util;

import java.util.Collection;

public class DataStructureUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean haveElement(Collection<?> c) {
        return !isEmpty(c);
    }
}
