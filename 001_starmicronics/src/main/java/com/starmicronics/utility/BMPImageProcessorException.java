/*
 * Checked exception carrying an int code, expected to be FILE_NOT_EXIST or
 * BMP_FILE_FORMAT_NOT_SUPPORT, read via getErrorCode.
 */
package com.starmicronics.utility;

public class BMPImageProcessorException extends Exception {
  private int errorCode = 0;

  public static final int FILE_NOT_EXIST = 1;
  public static final int BMP_FILE_FORMAT_NOT_SUPPORT = 2;

  public BMPImageProcessorException(int errorcode) {
    super();
    this.errorCode = errorcode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }
}
