/*
 * Thrown by OutputDataSet.getOutputData when its queue is empty.
 */
package com.starmicronics.utility;

public class OutputDataSetEmptyException extends Exception {
  public OutputDataSetEmptyException() {
    super();
  }
}
