package com.starmicronics.commandemulator;

/**
 * Stand-in for the command converter, which no served package provides: it passes the data
 * through unchanged, whatever the configuration.
 */
public class CommandEmulator
{
    public CommandEmulator(String configuration)
    {
    }

    public CommandEmulator(String configurationType, byte[] configuration)
    {
    }

    public byte[] emulate(byte[] data, int length)
    {
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }
}
