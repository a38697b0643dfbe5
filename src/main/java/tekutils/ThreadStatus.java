package tekutils;

/**
 * The outcome of one printer's download, sent by the download threads to their observers.
 */
public class ThreadStatus
{
	public String MacAddress;
	public String PrinterIP;
	public String errorString;
	public boolean exitStatus;
}
