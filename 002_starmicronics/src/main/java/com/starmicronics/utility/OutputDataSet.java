/*
 * Keeps an ordered list of byte-array chunks plus an arbitrary tag object, with every public
 * method synchronized on the instance. Chunks are appended singly or in bulk from another set,
 * then read back by index.
 */
package com.starmicronics.utility;

import java.util.Vector;

public class OutputDataSet {

    Vector m_outputDataSet = new Vector();
    Object m_tag;

    public OutputDataSet()
    {
    }

    public OutputDataSet( Object tag )
    {
        this.m_tag = tag;
    }

    public synchronized Object getTag()
    {
        return m_tag;
    }

    public synchronized void setTag( Object tag )
    {
        this.m_tag = tag;
    }

    public synchronized int getSize()
    {
        return m_outputDataSet.size();
    }

    public synchronized void addOutputData( byte[] data )
    {
        m_outputDataSet.add( data );
    }

    public synchronized void addOutputData( OutputDataSet outputDataSet )
    {
        if ( outputDataSet == null )
            return;

        // Appends the other set's chunks after the existing ones in their order; the arrays are
        // shared, not copied.
        m_outputDataSet.addAll( outputDataSet.m_outputDataSet );
    }

    public synchronized byte[] getOutputData( int index ) throws ArrayIndexOutOfBoundsException
    {
        // A negative index passes this test and reaches Vector.get, which throws the same
        // exception type.
        if ( index >= m_outputDataSet.size() ) throw new ArrayIndexOutOfBoundsException();

        return (byte[]) m_outputDataSet.get( index );
    }

    public synchronized boolean isEmpty()
    {
        return m_outputDataSet.isEmpty();
    }
}
