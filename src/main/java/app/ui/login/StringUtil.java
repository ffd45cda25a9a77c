/*
 * Identity mapping: decode returns the very reference it is given, null included.
 */
package app.ui.login;

/**
 * Stand-in: the screen's hidden strings are kept blank, and this hands its input back unchanged.
 * It is no decoder.
 */
public class StringUtil {

    public static String decode(String s) {
        return s;
    }
}
