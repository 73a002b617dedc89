package com.dalrira.utils.update.tools;

/**
 * Argument checks of the update library.
 */
public class Preconditions {

    /**
     * Throws a NullPointerException with the given message when any of the objects is null.
     */
    public static void assetNotNull(String message, Object... objects) {
        if (objects == null) {
            throw new NullPointerException(message);
        }
        for (Object object : objects) {
            if (object == null) {
                throw new NullPointerException(message);
            }
        }
    }

    public static void assetNotNull(Object... objects) {
        assetNotNull("argument is null", objects);
    }
}
