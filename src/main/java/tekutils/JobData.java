/*
 * Text fields start empty, not null, and numbers start at zero, so a job that is only partly
 * filled can still be stored and costed.
 */
package tekutils;

import java.util.GregorianCalendar;

/**
 * One job as the printer records it.
 */
public class JobData
{
	public String m_strUserName = "";
	public String m_strHostName = "";
	public String m_strProtocol = "";
	public String m_strFileName = "";
	public int m_iSheetsPrinted;
	public int m_iSidesPrinted;
	/**
	 * SnmpManager's COLUMNS never fill this field; the costing tests set it directly.
	 */
	public int m_iColorPlanesPrinted;
	public GregorianCalendar m_gcStartTime;
	public GregorianCalendar m_gcEndTime;
	public String m_strMediaType = "";
	public String m_strMediaSize = "";
	public double m_dCyanUsed;
	public double m_dMagentaUsed;
	public double m_dYellowUsed;
	public double m_dBlackUsed;
	public double m_dMKUsed;
	// -1: the printer gave no staple count
	public int m_iStaplesUsed = -1;
}
