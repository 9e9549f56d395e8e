package com.starmicronics.stario;

/**
 * Stand-in for the printer I/O library's exception: a failure to open, write, read or get the
 * status of a port.
 */
public class StarIOPortException extends Exception
{
    public StarIOPortException(String message)
    {
        super(message);
    }
}
