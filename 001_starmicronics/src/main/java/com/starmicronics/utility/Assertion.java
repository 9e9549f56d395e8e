/*
 * Checks a condition only while the static NDEBUG flag is true; a false condition prints a stack
 * trace carrying the message and ends the process with status 1.
 */
package com.starmicronics.utility;

public class Assertion {
    public static boolean NDEBUG = false;

    public static void ASSERT(boolean assertion, String message) {
        if (NDEBUG) {
            if (!assertion) {
                printStack(message);
            }
        }
    }

    private static void printStack(String message) {
        Throwable e = new Throwable(message);

        e.printStackTrace();

        System.exit(1);
    }
}
