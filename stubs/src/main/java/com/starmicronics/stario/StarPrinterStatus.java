package com.starmicronics.stario;

/**
 * Stand-in for the printer I/O library's status: only the fields the device services read. The
 * file-backed StarIOPort fills it from the port's status file.
 */
public class StarPrinterStatus
{
    public boolean offline;
    public boolean coverOpen;
    public boolean paperEmpty;
    public boolean paperNearEmptyInner;
    public boolean compulsionSwitch;
    public byte[] raw = new byte[0];
    public int rawLength;
}
