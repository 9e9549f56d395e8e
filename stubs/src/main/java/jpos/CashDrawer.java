package jpos;

/**
 * Stand-in for the JavaPOS cash drawer control, which no registry here serves: the programs call
 * only the members of BaseJposControl on it.
 */
public class CashDrawer extends BaseJposControl
{
}
