/*
 * Unlike the real library, which connects to a printer, opening here only creates parent folders
 * and an empty file, and nothing here times out.
 */
package com.starmicronics.stario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Stand-in for the printer I/O library's port, which drives hardware: a plain file-backed device.
 * The port name is a file path and writes append to it; reads consume the bytes of the file
 * "portName.in"; every status comes from the file "portName.status", whose whitespace-separated
 * words either name a boolean field of StarPrinterStatus to set or are two-digit hex raw bytes.
 */
public class StarIOPort
{
    private final File m_file;

    public StarIOPort(String portName, String portSettings) throws StarIOPortException
    {
        m_file = new File(portName);
        try
        {
            if (m_file.getParentFile() != null)
                m_file.getParentFile().mkdirs();
            new FileOutputStream(m_file, true).close();
        }
        catch (IOException e)
        {
            throw new StarIOPortException("cannot open port " + portName + ": " + e.getMessage());
        }
    }

    /**
     * Settings and timeout are ignored here, while the real getPort uses them to connect.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException
    {
        return new StarIOPort(portName, portSettings);
    }

    public static void releasePort(StarIOPort port)
    {
        if (port != null)
            port.dispose();
    }

    public void dispose()
    {
    }

    public synchronized int writePort(byte[] data, int offset, int size) throws StarIOPortException
    {
        try (FileOutputStream out = new FileOutputStream(m_file, true))
        {
            out.write(data, offset, size);
            return size;
        }
        catch (IOException e)
        {
            throw new StarIOPortException("write failed: " + e.getMessage());
        }
    }

    public void writePort(byte[] data) throws StarIOPortException
    {
        writePort(data, 0, data.length);
    }

    public synchronized int readPort(byte[] buffer, int offset, int size) throws StarIOPortException
    {
        File in = new File(m_file.getPath() + ".in");
        if (!in.exists())
            return 0;
        try
        {
            byte[] pending = Files.readAllBytes(in.toPath());
            int n = Math.min(size, pending.length);
            System.arraycopy(pending, 0, buffer, offset, n);
            byte[] rest = new byte[pending.length - n];
            System.arraycopy(pending, n, rest, 0, rest.length);
            Files.write(in.toPath(), rest);
            return n;
        }
        catch (IOException e)
        {
            throw new StarIOPortException("read failed: " + e.getMessage());
        }
    }

    public synchronized StarPrinterStatus retreiveStatus() throws StarIOPortException
    {
        StarPrinterStatus status = new StarPrinterStatus();
        File file = new File(m_file.getPath() + ".status");
        if (!file.exists())
            return status;
        String[] words;
        try
        {
            words = new String(Files.readAllBytes(file.toPath()), "US-ASCII").trim().split("\\s+");
        }
        catch (IOException e)
        {
            throw new StarIOPortException("status read failed: " + e.getMessage());
        }
        byte[] raw = new byte[words.length];
        for (String word : words)
        {
            if (word.matches("[0-9a-fA-F]{2}"))
            {
                raw[status.rawLength++] = (byte) Integer.parseInt(word, 16);
                continue;
            }
            try
            {
                Field field = StarPrinterStatus.class.getField(word);
                if (field.getType() == boolean.class)
                    field.setBoolean(status, true);
            }
            catch (ReflectiveOperationException e)
            {
                // a word that names no field is ignored
            }
        }
        status.raw = raw;
        return status;
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException
    {
        return retreiveStatus();
    }

    /**
     * The real endCheckedBlock waits for the printer to finish the block, while this returns the
     * status file at once.
     */
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException
    {
        return retreiveStatus();
    }
}
