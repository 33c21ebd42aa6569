// Replacement for the corelibrary's ExceptionUtil (not served by any registry).
package pers.cxd.corelibrary.util;

public class ExceptionUtil {

    /**
     * For {@code throw ExceptionUtil.rethrow(t)}: unchecked throwables as they are, others wrapped.
     */
    public static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
