package com.starmicronics.utility;

import java.util.Vector;

/**
 * This class provides a thread-safe mechanism for
 * a list of output buffers to be sent to a device.
 */
public class OutputDataSet
{

	public OutputDataSet()
	{
	}

	public OutputDataSet(Object tag)
	{
		m_tag = tag;
	}

/**
 * Returns the user's tag object associated with the OutputDataSet
 */
	public synchronized Object getTag()
	{
		return m_tag;
	}

/**
 * This function allows the user to associate a tag
 * with an OutputDataSet.
 * This is useful for associating PrintDataSets with each other.
 */
	public synchronized void setTag(Object tag)
	{
		m_tag = tag;
	}

/**
 * Returns the number of output buffers in the list
 */
	public synchronized int getSize()
	{
		return m_outputDataSet.size();
	}

/**
 * Adds a buffer to the list.
 */
	public synchronized void addOutputData(byte[] outputData)
	{
		m_outputDataSet.add(outputData);
	}

/**
 * Adds the list of buffers from one OutputDataSet object
 * to this OutputDataSet.
 */
	public synchronized void addOutputData(OutputDataSet provider)
	{
		// A null provider leaves this set unchanged.
		if (provider == null)
		{
			return;
		}
		// Copies the provider's buffer references in order, not the byte contents, so both sets
		// share the same arrays.
		m_outputDataSet.addAll(provider.m_outputDataSet);
	}

/**
 * Retreives a buffer from the list..
 */
	public synchronized byte[] getOutputData(int index)
		throws ArrayIndexOutOfBoundsException
	{
		// Checked under this object's lock so that the size test and the fetch see the same list.
		// A negative index still fails inside Vector.get.
		if (index >= m_outputDataSet.size())
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		return (byte[])m_outputDataSet.get(index);
	}

/**
 * Returns true if there are no buffers in the list
 */
	public synchronized boolean isEmpty()
	{
		return m_outputDataSet.isEmpty();
	}

	/**
	 * Holds byte[] entries only and is guarded by this object's monitor.
	 */
	Vector m_outputDataSet = new Vector();
	Object m_tag;
}
