package com.starmicronics.utility;

import java.util.Vector;

/**
 * A thread-safe FIFO queue of byte arrays with an optional tag; arrays are stored by reference,
 * not copied.
 */
public class OutputDataSet {
  Vector m_outputDataSet;
  Object m_tag;

  public OutputDataSet() {
    m_outputDataSet = new Vector();
  }

  public OutputDataSet(Object tag) {
    m_outputDataSet = new Vector();
    m_tag = tag;
  }

  public synchronized Object getTag()
  {
    return m_tag;
  }

  public synchronized void setTag(Object tag)
  {
    m_tag = tag;
  }

  public synchronized void addOutputData(byte outputData[])
  {
    m_outputDataSet.add(outputData);
  }

  // moves all data of the given set into this one
  public synchronized void addOutputData(OutputDataSet outputDataSet)
  {
    // A null set is ignored rather than raising an error.
    if (outputDataSet == null)
      return;
    // Appended in order after existing data; the source set is emptied, so the data is moved, not
    // shared. The source is locked across copy and clear, so nothing added to it meanwhile is lost.
    synchronized (outputDataSet) {
      m_outputDataSet.addAll(outputDataSet.m_outputDataSet);
      outputDataSet.m_outputDataSet.removeAllElements();
    }
  }

  /**
   * Returns the oldest array first; an empty queue throws instead of returning null.
   */
  public synchronized byte[] getOutputData() throws OutputDataSetEmptyException
  {
    if (m_outputDataSet.isEmpty())
      throw new OutputDataSetEmptyException();
    else
      return (byte[]) m_outputDataSet.remove(0);
  }

  public synchronized boolean isEmpty()
  {
    return m_outputDataSet.isEmpty();
  }
}
