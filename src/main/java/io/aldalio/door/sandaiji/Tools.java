package io.aldalio.door.sandaiji;

public class Tools {
    /**
     * The number the text holds, or defaultValue when it holds none (null included).
     */
    public static int toInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
