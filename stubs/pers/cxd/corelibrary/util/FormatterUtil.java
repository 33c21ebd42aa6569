// Replacement for the corelibrary's FormatterUtil (not served by any registry): date and number
// formats (a new instance per call, as they are not thread-safe).
package pers.cxd.corelibrary.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatterUtil {

    public static DateFormat getyyyyMMddHHmmssFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static DateFormat getHHmmssFormatter() {
        return new SimpleDateFormat("HHmmss", Locale.CHINA);
    }

    public static NumberFormat get_0dot0Formatter() {
        return new DecimalFormat("0.0");
    }
}
