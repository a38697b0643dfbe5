package tds;

import java.util.GregorianCalendar;

/**
 * The stored settings of one printer.
 */
public class PrinterSettings
{
	public String macAddress;
	public String printerModel;
	public String printerIP;
	public GregorianCalendar lastJobDate;
	public boolean deleteRecordsStatus;
}
