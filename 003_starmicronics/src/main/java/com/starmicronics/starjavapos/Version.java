/*
 * Prints the package's fixed version string to standard output when run.
 */
package com.starmicronics.starjavapos;

public class Version
{
	public static void main(String args[])
	{
		System.out.println("com.starmicronics.starjavapos - version 1009003 - June 28th, 2006");
	}
}
