package tds;

import java.util.GregorianCalendar;

/**
 * Holds a date and time that a call hands back.
 */
public class TIME
{
	public GregorianCalendar value;
}
