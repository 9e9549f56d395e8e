/*
 * Prints a fixed version string to standard output when run.
 */
package com.starmicronics.starjavapos;

public class Version {

    public static void main(final String[] args) {
        System.out.println("com.starmicronics.starjavapos - version 1009001 - November 8th, 2005");
    }

}
