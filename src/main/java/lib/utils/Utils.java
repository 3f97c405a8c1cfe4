/*
 * Joins the String.valueOf form of each argument, so a null part appends "null".
 */
package lib.utils;

public class Utils {

    public static String concat(Object... parts) {
        StringBuilder buf = new StringBuilder();
        for (Object part : parts) {
            buf.append(String.valueOf(part));
        }
        return buf.toString();
    }

}
