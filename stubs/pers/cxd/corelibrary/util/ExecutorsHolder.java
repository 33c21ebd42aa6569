// Replacement for the corelibrary's ExecutorsHolder (not served by any registry): the shared io pool.
package pers.cxd.corelibrary.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsHolder {
    private static final ExecutorService sIO = Executors.newCachedThreadPool();

    public static ExecutorService io() {
        return sIO;
    }
}
