/*
 * Prints a fixed identification line for the package to standard output.
 */
package com.starmicronics.starjavapos;

public class Version
{
	public static void main( String[] args )
	{
		System.out
				.println( "com.starmicronics.starjavapos - version 1009013 - November 28th, 2008" );
	}
}
