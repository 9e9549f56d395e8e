package com.starmicronics.starjavapos;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The SP747, the auto-cutter dot printer of the SP717's line: the commands and cutter of the SP742.
 */
public class SP747 extends SP742
{
  public SP747(JposEntry entry) throws JposException
  {
    super(entry);
  }

  /**
   * Only the two names differ from the SP742; every other behaviour is inherited.
   */
  public String getPhysicalDeviceDescription()
  {
    return "Star Micronics single station dot printer";
  }

  public String getPhysicalDeviceName()
  {
    return "Star Micronics SP747";
  }
}
