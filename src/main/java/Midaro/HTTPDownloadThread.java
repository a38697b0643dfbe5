/*
 * Downloads a printer's job accounting file over HTTP as comma-separated text, turns its rows into
 * JobDataXtended records, and stores them with cost and user data. The constructor opens the
 * stream and reads the header line through Initialize, which maps each header column to a slot in
 * Ordered. start then runs run on a background thread. run asks SNMP where to begin and how many
 * rows to read, then calls parseFile over and over on the same open stream, costing and saving
 * each batch of up to MAX_RECORDS rows. It then creates users, stores the last job date and tells
 * observers the outcome through a ThreadStatus whose exitStatus is true only on the success path.
 */
package Midaro;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import snmp.stack.SnmpManager;

import tds.Char;
import tds.Int;
import tds.Printer;
import tds.TIME;
import tds.TableFields;
import tds.User;

import tekutils.DownloadDataDialog;
import tekutils.JobDataXtended;
import tekutils.ThreadStatus;

import uadatabase.UaCostDb;
import uadatabase.UaJobDb;

/**
 * Extends Observable so that registered observers receive each ThreadStatus passed to
 * notifyObservers, on failure as well as on success.
 */
public class HTTPDownloadThread extends Observable implements Runnable
{
	/**
	 * Length of the jobDataXtended buffer and the most rows one parseFile call reads; each batch
	 * is costed and saved before the next is read.
	 */
	final int MAX_RECORDS = 50;
	/**
	 * Length of Ordered: slots 0 to 16 get names and can be mapped, and slot 17 keeps fieldValue
	 * -1, which no 1-based column number ever matches.
	 */
	final int MAX_JOBFIELDS = 18;
	/**
	 * Count of non-empty comma tokens in the header line, set by Initialize; hasMoreCommas and
	 * removeCommas compare data rows against it.
	 */
	public int maxFields;
	/**
	 * Job index column of the most recently parsed row, overwritten by each row; after a
	 * cancellation run uses it to fetch the entry before it over SNMP.
	 */
	public int lastRecordIndex; 
	/**
	 * Set by Initialize only after it has read every header token without meeting an unknown name.
	 */
	public boolean OrderDone = false;
	/**
	 * Cleared when the URL, the stream or the header fails in the constructor; run itself never
	 * reads it.
	 */
	public boolean conn = true;
	/**
	 * Matches the place of each empty field in a line. StringTokenizer skips empty fields, so a
	 * space is put there to keep each as a token of its own.
	 */
	static final String EMPTY_FIELD = "^(?=,)|(?<=,)(?=,|$)";
	/**
	 * Makes the skip of leading rows happen only on the first parseFile call, because later calls
	 * carry on from where the stream stopped.
	 */
	boolean firstParse = true;
	/**
	 * Indexed by target field; fieldValue holds the 1-based header column that feeds the field, or
	 * -1 when the header has none.
	 */
	Order[] Ordered;
	/**
	 * Used only to read and write the download status when a cancellation is handled.
	 */
	private Printer tekDS = new Printer();
	
	PrinterInfo printerInfo;
	JobDataXtended[] jobDataXtended;
	DownloadDataDialog dlg;
	/**
	 * Still null when it is passed to the RecordManipulation constructor; run creates the array
	 * later and buildUserList fills it.
	 */
	TableFields[][] userRecord;
	/**
	 * Handed to RecordManipulation; its size after all batches sets the number of rows in
	 * userRecord.
	 */
	Vector userName;
	UaJobDb uaJobDb;
	UaCostDb uaCostDb;
	RecordManipulation recManipulation;
	User user;
	Printer printer;
	SnmpManager snmpMan;
	TIME lastJobDate;
	ThreadStatus threadStatus;
	URL url;
	URL clearURL;
	BufferedInputStream istreamDescriptor;
	BufferedInputStream clearStream;
	/**
	 * Created at most once by start; the failure branches of run call stop on it.
	 */
	public Thread HTTPThread = null;
	/**
	 * Cleared when the run ends; isAlive reports it.
	 */
	boolean bStatus = true;

	/**
	 * After construction, conn tells whether the header was read and fully recognized; the stream
	 * is left positioned at the first data row.
	 */
	public HTTPDownloadThread(PrinterInfo printerInfo, DownloadDataDialog dlg)
	{
		this.printerInfo = printerInfo;
		this.dlg = dlg;

		try
		{
			// Every slot starts unmapped (-1), so a field missing from the header is never matched
			// in parseFile.
			Ordered = new Order[MAX_JOBFIELDS];
			int Index = 0;
			while(Index < MAX_JOBFIELDS)
			{
				Ordered[Index] = new Order();
				Ordered[Index].fieldValue = -1;
				Index++;
			}
			url = new URL("http://" +printerInfo.PrinterIP+ "/jobacct.dat");
			// The stream stays open. Initialize consumes only the header line and parseFile later
			// reads the data rows from the same position.
			istreamDescriptor = new BufferedInputStream(url.openStream());
			// OrderDone is still false at this point, so Initialize always runs; it returns a
			// positive count only when the header has at least one column and all of them are
			// known. Otherwise conn is cleared.
			if(( OrderDone) || ((Initialize( istreamDescriptor)) > 0))
				return;
			else
			{
				conn =  false;
				return;
			}
		}
		catch(MalformedURLException mal)
		{
			mal.printStackTrace();
			conn = false;
			return;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			conn = false;
			return;
		}
	}
	/**
	 * Any exception while counting yields false, so the row is then tokenized unchanged.
	 */
	boolean hasMoreCommas(String s)
		{
		        int noOfCommas = 0;
		        try
		        {
		            StringTokenizer tok = new StringTokenizer(s,",");
		            noOfCommas = tok.countTokens();
		            // Empty fields count, as parseFile has filled them. Only a line with more fields
		            // than the header, from commas in its job name, is sent through removeCommas; a
		            // shorter one is parsed as it is.
		            if(noOfCommas <= maxFields )
		                {
		                    System.out.println("No Xtra tokens"+noOfCommas);
		                    return false;
		                }
		                else
		                {
		                    System.out.println("Some Xtra Tokens"+noOfCommas);
		            return true;
		                }
		        }
		        catch(Exception e)
		        {
		            return false;
		        }
		}
/**
 * Returns the number of header columns, or 0 when the header is empty, holds an unknown name or
 * cannot be read. Example: the header "Job index,User name,Job name" sets slot 16 to 1, slot 0 to
 * 2 and slot 2 to 3, sets maxFields to 3 and returns 3.
 */
int Initialize(BufferedInputStream istreamDescriptor)
	{
	        int nc,kindex = 0,FieldCount = 0,ch;
	        String str = new String();
	        String str0 = new String();
	        // Only the index of each slot matters to parseFile, whose switch writes the field with
	        // the same number.
	        Ordered[0].fieldName = "m_strUserName";
	        Ordered[1].fieldName = "m_strProtocol";
	        Ordered[2].fieldName = "m_strFileName";
	        Ordered[3].fieldName = "m_strHostName";
	        Ordered[4].fieldName ="m_iSheetsPrinted";
	        Ordered[5].fieldName = "m_iSidesPrinted";
	        Ordered[6].fieldName = "m_gcStartTime";
	        Ordered[7].fieldName = "m_gcEndTime";
	        Ordered[8].fieldName = "m_strMediaType";
	        Ordered[9].fieldName = "m_strMediaSize";
	        Ordered[10].fieldName = "m_dCyanUsed";
	        Ordered[11].fieldName = "m_dMagentaUsed";
	        Ordered[12].fieldName = "m_dYellowUsed";
	        Ordered[13].fieldName = "m_dBlackUsed";
	        Ordered[14].fieldName = "m_dMKUsed";
	        Ordered[15].fieldName = "m_iStaplesUsed";
	        Ordered[16].fieldName = "m_dJobIndex";

	        try
	        {
	            // Each byte is taken as one char. A trailing carriage return stays in str0, but
	            // the trim of the last token removes it.
	            while((ch = istreamDescriptor.read()) != '\n' && ch != -1)
	            {
	                char c = (char)ch;
	                str0 = str0+c;
	            }
	            // StringTokenizer skips empty tokens, so ",," in the header adds no column, and
	            // neither maxFields nor the column numbers count it.
	            StringTokenizer tok = new StringTokenizer(str0,",");
	            maxFields = tok.countTokens();
	            while(tok.hasMoreTokens())
	            {
	                // Numbers start at 1. Names matched with empty braces, such as Host IP, still
	                // take a number, which keeps the later columns aligned with the data rows.
	                nc = ++kindex;
	                str = tok.nextToken().trim();
	                if(str.equalsIgnoreCase("Job index"))
	                    Ordered[16].fieldValue = nc;
	                else  if(str.equalsIgnoreCase("Protocol"))
	                    Ordered[1].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Host IP"))
	                    {
	                    }
	                else if(str.equalsIgnoreCase("User name"))
	                    Ordered[0].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Host name"))
	                    Ordered[3].fieldValue = nc;
	                else if(str.equalsIgnoreCase("File name"))
	                    {
	                    }
	                else if(str.equalsIgnoreCase("Job name"))
	                    Ordered[2].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Pages printed"))
	                    Ordered[4].fieldValue=nc;
	                else  if(str.equalsIgnoreCase("Pages(Sheets) printed"))
	                    Ordered[4].fieldValue=nc;
	                else  if(str.equalsIgnoreCase("Pages(sides) printed"))
	                    Ordered[5].fieldValue=nc;
	                else if(str.equalsIgnoreCase("Start time"))
	                    Ordered[6].fieldValue =nc;
	                else if(str.equalsIgnoreCase("End time"))
	                    Ordered[7].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Interpreter duration"))
	                    {
	                    }
	                else if(str.equalsIgnoreCase("Media type") || (str.equalsIgnoreCase("Paper type")))
	                    Ordered[8].fieldValue =nc;
	                else if(str.equalsIgnoreCase("Media size") || str.equalsIgnoreCase("Paper size"))
	                    Ordered[9].fieldValue=nc;
	                else if(str.equalsIgnoreCase("Cyan used"))
	                    Ordered[10].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Magenta used"))
	                    Ordered[11].fieldValue =nc;
	                else if(str.equalsIgnoreCase("Yellow Used"))
	                    Ordered[12].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Black Used"))
	                    Ordered[13].fieldValue = nc;
	                else if(str.equalsIgnoreCase("Maintenance Kit Used"))
	                    Ordered[14].fieldValue=nc;
	                else if(str.equalsIgnoreCase("Staples Used"))
	                    Ordered[15].fieldValue = nc;
	                else
	                {
	                    // unrecognized column header
	                    return FieldCount;
	                }
	            }
	            // Reached only when every token matched, so FieldCount equals maxFields here.
	            FieldCount=kindex;
	            OrderDone = true;
	            return FieldCount;
	        }
	        catch(IOException ex)
	        {
	            return FieldCount;
	        }
		}
	/**
	 * The thread is low priority and a daemon, so it does not keep the JVM running. A second call
	 * does nothing once HTTPThread exists.
	 */
	public void start()
		{
			try
			{
				if(HTTPThread == null)
				{
					HTTPThread = new Thread(this, "HTTPDownloadThread");
					HTTPThread.setPriority(Thread.MIN_PRIORITY);
					HTTPThread.setDaemon(true);
					HTTPThread.start();
				}
			}
			catch(Exception e)
			{
				// If creating or starting the thread throws, observers get a failed ThreadStatus
				// and isAlive turns false.
				threadStatus = new ThreadStatus();
				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
		}
	/**
	 * Returns the number of rows read by this call, from 0 to MAX_RECORDS, and fills entries 0 to
	 * that number minus 1 of jobDataXtended. Only a row ended by a newline counts, so text after
	 * the last newline is dropped when the stream ends. The entries are reused from batch to batch
	 * and are not cleared, so a field with no header column keeps whatever the entry held before.
	 */
	int parseFile(BufferedInputStream istreamDescriptor, JobDataXtended[] jobDataXtended, int NoOfRecords)
		{
	        int nc,RCount = 0,noFields = 0,ch,a = 1;
	        String str = new String();
	        String str0 = new String();
	        try{
	            if(firstParse)
	            {
	                // Runs only on the first call for this stream. It skips NoOfRecords - 1 lines
	                // so parsing starts at that record. For example, 5 skips four lines; the
	                // header was already consumed by Initialize. A file that ends first leaves
	                // nothing to parse.
	                while(a < NoOfRecords)
	                {
	                    while((ch = istreamDescriptor.read()) != '\n' && ch != -1)
	                    {
	                    }
	                    ++a;
	                }
	                firstParse = false;
	            }
	            // Each byte is appended to str until a newline, which completes a row.
	            while(RCount < MAX_RECORDS)
	            {
	                if((ch = istreamDescriptor.read()) == -1)
	                    break;
	                else if(ch != '\n')
	                {
	                    char c = (char)ch;
	                    str = str+c;
	                }
	                else
	                {
	                    // Without this step, an empty field would shift every later column number
	                    // by one.
	                    str = str.replaceAll(EMPTY_FIELD, " ");
	                    if(hasMoreCommas(str))
	                    {
	                        str = removeCommas(str);
	                    }
	                    StringTokenizer items = new StringTokenizer(str,",");
	                    while(items.hasMoreTokens())
	                    {
	                        boolean Entered = false;
	                        // The 1-based position of this token in the row; it is compared with
	                        // the column numbers that Initialize stored.
	                        nc = ++noFields;
	                        str0 = items.nextToken().trim();
	                        int index = 0;
	                        // Scans for the slot mapped to this column and stops at the first slot
	                        // after a match.
	                        while(index < MAX_JOBFIELDS)
	                        {
	                            if(Ordered[index].fieldValue == nc)
	                            {
	                                Entered = true;
	                                switch(index)
	                                {
	                                case 0:
	                                    jobDataXtended[RCount].m_strUserName = str0;
	                                    break;
	                                case 1:
	                                    jobDataXtended[RCount].m_strProtocol = str0;
	                                    break;
	                                case 2:
	                                    jobDataXtended[RCount].m_strFileName = str0;
	                                    break;
	                                case 3:
	                                    jobDataXtended[RCount].m_strHostName = str0;
	                                    break;
	                                case 4:
	                                    // Only IOException is caught in this method. A non-numeric
	                                    // value, such as an empty field that became a space and
	                                    // was trimmed to "", makes new Integer throw
	                                    // NumberFormatException, which reaches run's catch.
	                                    jobDataXtended[RCount].m_iSheetsPrinted = new Integer(str0);
	                                    break;
	                                case 5:
	                                    jobDataXtended[RCount].m_iSidesPrinted = new Integer(str0);
	                                    break;
	                                case 6:
	                                    jobDataXtended[RCount].m_gcStartTime = dateParse(str0);
	                                    break;
	                                case 7:
	                                    jobDataXtended[RCount].m_gcEndTime = dateParse(str0);
	                                    break;
	                                case 8:
	                                    // A media type of "Plain Paper", in any case, is stored as
	                                    // "Paper"; other values are kept as read.
	                                    if(str0.equalsIgnoreCase("Plain Paper"))
	                                         str0 = "Paper";
	                                    jobDataXtended[RCount].m_strMediaType = str0;
	                                    break;
	                                case 9:
	                                    jobDataXtended[RCount].m_strMediaSize = str0;
	                                    break;
	                                case 10:
	                                    // doubleParse keeps the text after the last '%', so
	                                    // "12.5%" becomes "12.5" before new Double.
	                                    str0 = doubleParse(str0);
	                                    jobDataXtended[RCount].m_dCyanUsed = new Double(str0);
	                                    break;
	                                case 11:
	                                    str0 = doubleParse(str0);
	                                    jobDataXtended[RCount].m_dMagentaUsed = new Double(str0);
	                                    break;
	                                case 12:
	                                    str0 = doubleParse(str0);
	                                    jobDataXtended[RCount].m_dYellowUsed = new Double(str0);
	                                    break;
	                                case 13:
	                                    str0 = doubleParse(str0);
	                                    jobDataXtended[RCount].m_dBlackUsed = new Double(str0);
	                                    break;
	                                case 14:
	                                    str0 = doubleParse(str0);
	                                    jobDataXtended[RCount].m_dMKUsed = new Double(str0);
	                                    break;
	                                case 15:
	                                    jobDataXtended[RCount].m_iStaplesUsed = new Integer(str0);
	                                    break;
	                                case 16:
	                                    lastRecordIndex = new Integer(str0);
	                                    break;
	                                }
	                            }
	                            else if(Entered)
	                            {
	                                break;
	                            }
	                            ++index;
	                        }
	                    }
	                    // Resets the row text and column counter so that the next row is numbered
	                    // from 1 again.
	                    str = "";
	                    noFields = 0;
	                    RCount++;
	                }
	            }
	            return RCount;
	        }
	        catch(IOException ex)
	        {
	            return RCount;
	        }

	}
    // Rejoins the file name column when the name itself contained commas
    String removeCommas(String str)
	{
	    // Any exception, such as running out of tokens in the second loop, makes the method return
	    // null.
	    int count = 0;
	    try{
	        StringTokenizer items = new StringTokenizer(str,",");
	        String str0 = new String();
	        // Copies the columns before the Job name column, each followed by a comma; count ends
	        // equal to that column number.
	        while(++count < Ordered[2].fieldValue && items.hasMoreTokens())
	        {
	            str0 = str0+items.nextToken()+",";
	        }
	        // Rejoin the surplus tokens into the name column until the tokens left match the
	        // header tail. Example: maxFields 4, Job name at column 2, line "u,a,b,c": the first
	        // loop takes "u,", this loop joins "a" and "b" into "ab", and the result is "u,ab,c,".
	        // The commas inside the name are dropped, and the trailing comma adds only an empty
	        // field past the last column.
	        while(items.countTokens() != ( maxFields - count))
	        {
	            str0 = str0+items.nextToken();
	        }
	            // Closes the rejoined name column with its comma.
	            str0 = str0+",";
	           while(items.hasMoreTokens())
	            str0 = str0+items.nextToken()+",";
	        return str0;
	    }catch(Exception e){
	        return null;
	    }
	}
	/**
	 * Expects "month/day/year hour:minute:second" with a space between the parts; if there are
	 * several pairs, the last pair wins. Any exception, such as an odd number of space-separated
	 * parts or a missing number, returns null.
	 */
	public GregorianCalendar dateParse(String str)
	{
	    try
	    {
		    jobDateTime objTime = new jobDateTime();
		    String str1 = new String();
		    String str0 = new String();
		    StringTokenizer tok;
		    tok = new StringTokenizer(str," ");
		    while(tok.hasMoreTokens())
		    {
		        str1 = tok.nextToken();
		        str0 = tok.nextToken();
		    }
		    str1 = str1.trim();
		    str0 = str0.trim();
		    StringTokenizer tok1 = new StringTokenizer(str1,"/");
		    while(tok1.hasMoreTokens())
		    {
		        objTime.jobMonth = new Integer( tok1.nextToken());
		        objTime.jobDate = new Integer(tok1.nextToken());
		        objTime.jobYear = new Integer(tok1.nextToken());
		    }
		    StringTokenizer tok2 = new StringTokenizer(str0,":");
		    while(tok2.hasMoreTokens())
		    {
		        objTime.jobHour = new Integer(tok2.nextToken());
		        objTime.jobMinute = new Integer(tok2.nextToken());
		        objTime.jobSecond = new Integer(tok2.nextToken());
		    }
		    // The month in the text is 1-based and GregorianCalendar's is 0-based, so a month of 1
		    // becomes 0, which is January.
		    GregorianCalendar date = new GregorianCalendar((objTime.jobYear),(objTime.jobMonth-1),(objTime.jobDate),(objTime.jobHour),(objTime.jobMinute),(objTime.jobSecond));
		    return date;
	    }
	    catch(Exception e)
	    {
	        return null;
	    }
	}
	/**
	 * Returns the last token between '%' characters, for example "ab%12" gives "12". A string made
	 * only of '%' has no tokens and is returned as it is.
	 */
	String doubleParse(String str)
	{
	    try{
	        StringTokenizer tok = new StringTokenizer(str,"%");
	        while(tok.hasMoreTokens())
	            str = tok.nextToken();
	        return str;
	    }
	    catch(Exception e){
	        return null;
	    }
	}
	public void run()
	{
		try
		{
			// Stays -1 unless SNMP reports a positive count, so the download loop runs only for a
			// positive count.
			int NoOfRecords = -1;
			int ProgressCount = 0;
			Int lastIndex = new Int();
			Int index = new Int();
			Vector Cost_Settings = new Vector();

			snmpMan = new SnmpManager();
			// Rebuilt field by field to second precision, so milliseconds in LastJobDate are not
			// carried over. Each saved batch moves it on to its last job's end time.
			GregorianCalendar gcLastJobDate = new GregorianCalendar(printerInfo.LastJobDate.get(GregorianCalendar.YEAR),printerInfo.LastJobDate.get(GregorianCalendar.MONTH),printerInfo.LastJobDate.get(GregorianCalendar.DATE),printerInfo.LastJobDate.get(GregorianCalendar.HOUR_OF_DAY),printerInfo.LastJobDate.get(GregorianCalendar.MINUTE),printerInfo.LastJobDate.get(GregorianCalendar.SECOND));
			// An index.value of -1 counts as failure. Otherwise index.value later serves parseFile
			// as the record to start from, and lastIndex.value as the number of records to read.
			index = snmpMan.getNoOfRecords(printerInfo.PrinterIP, gcLastJobDate, lastIndex );
			if(index.value != -1)
			{
				if(lastIndex.value > 0)
					NoOfRecords = lastIndex.value;
				else {
					System.out.println("HTTP Thread fails 1\n");
					threadStatus = new ThreadStatus();

					threadStatus.MacAddress = printerInfo.MacAddress;
					threadStatus.PrinterIP = printerInfo.PrinterIP;
					threadStatus.exitStatus = false;
					setChanged();
					notifyObservers(threadStatus);
					bStatus = false;
					// When run is executing on HTTPThread, stop throws ThreadDeath in this thread.
					// That is an Error, so catch(Exception) does not handle it; each failure
					// branch ends the run this way once observers have been told.
					HTTPThread.stop();
				}
			}
			else  {
				threadStatus = new ThreadStatus();

				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
			// A cancellation made before the download begins rewrites the stored status, mapping
			// '3' to '1' and '2' to '0' and leaving any other value unchanged, and then ends the
			// run as a failure.
			if((dlg!=null) && (dlg.bCancel == true) )
			{
				Char DownloadStatus = new Char();
				tekDS.getDownloadStatus(printerInfo.MacAddress, DownloadStatus);
				if(DownloadStatus.value == '3') {
				   DownloadStatus.value = '1';
				}else if(DownloadStatus.value == '2') {
					DownloadStatus.value = '0';
				}
				tekDS.setDownloadStatus(printerInfo.MacAddress, DownloadStatus);
				threadStatus = new ThreadStatus();

				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();

			}
			uaCostDb = new UaCostDb();

			// Fills Cost_Settings for the printer model and the last job date; RecordManipulation
			// receives that vector and uses it when costing each batch.
			if( !uaCostDb.GetCostSetting(printerInfo.PrinterModel, printerInfo.LastJobDate, Cost_Settings) )
	 	    {
				threadStatus = new ThreadStatus();
				threadStatus.errorString = uaCostDb.getLastErrorString();
				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
	        uaCostDb.closeConnection();

			// Allocated once and refilled by every parseFile call.
			jobDataXtended = new JobDataXtended[MAX_RECORDS];
			for(int i=0;i<MAX_RECORDS;i++)
				jobDataXtended[i] = new JobDataXtended();

			userName = new Vector();
			recManipulation = new RecordManipulation(Cost_Settings, printerInfo, userName, userRecord);
			uaJobDb = new UaJobDb();

			while(NoOfRecords > 0)
			{
				if((dlg != null) && (dlg.bCancel == true))
				{
					Char DownloadStatus = new Char();
					tekDS.getDownloadStatus(printerInfo.MacAddress, DownloadStatus);
					if(DownloadStatus.value == '3') {
						DownloadStatus.value = '1';
					}else if(DownloadStatus.value == '2') {
						DownloadStatus.value = '0';
					}
					tekDS.setDownloadStatus(printerInfo.MacAddress, DownloadStatus);
					break;
				}
				else{
					int result = 0;
					// index.value matters only on the first call, since firstParse then turns
					// false. A result of 0 means no complete row was left, and this branch ends
					// the run as a failure.
					if((result = parseFile(istreamDescriptor, jobDataXtended, index.value)) <= 0)
					{
						threadStatus = new ThreadStatus();
						threadStatus.MacAddress = printerInfo.MacAddress;
						threadStatus.PrinterIP = printerInfo.PrinterIP;
						threadStatus.exitStatus = false;
						setChanged();
						notifyObservers(threadStatus);
						bStatus = false;
						HTTPThread.stop();
						continue;
					}
					else
						NoOfRecords -= result;
					// CostCalculation and saveToJobTable both receive result, so only the entries
					// filled in this batch are processed.
					if(!recManipulation.CostCalculation(jobDataXtended, result))
					{
						threadStatus = new ThreadStatus();

						threadStatus.MacAddress = printerInfo.MacAddress;
						threadStatus.PrinterIP = printerInfo.PrinterIP;
						threadStatus.exitStatus = false;
						setChanged();
						notifyObservers(threadStatus);
						bStatus = false;
						HTTPThread.stop();
					}
					if(!uaJobDb.saveToJobTable(jobDataXtended, result))
					{
						threadStatus = new ThreadStatus();
						threadStatus.errorString = uaJobDb.getLastErrorString();
						threadStatus.MacAddress = printerInfo.MacAddress;
						threadStatus.PrinterIP = printerInfo.PrinterIP;
						threadStatus.exitStatus = false;
						setChanged();
						notifyObservers(threadStatus);
						bStatus = false;
						HTTPThread.stop();
					}
					// The last saved job's end time is stored as the last job date at the end.
					if(jobDataXtended[result - 1].m_gcEndTime != null)
						gcLastJobDate = jobDataXtended[result - 1].m_gcEndTime;
					// The bar moves only while ProgressCount is below printerInfo.noOfRecords; the
					// batch that crosses it still counts in full. Example: with a limit of 80,
					// batches of 50 and 50 both advance the bar, by 100 in total.
					if((dlg != null) && (dlg.JProgressBar1 != null))
					{
						if( ProgressCount < printerInfo.noOfRecords)
						{
							ProgressCount = ProgressCount + result;
							int ProgressValue = dlg.JProgressBar1.getValue();
							dlg.JProgressBar1.setValue(ProgressValue + result);
						}
					}
				}
			}

			uaJobDb.closeConnection();

			user = new User();
			// Two columns for each user collected in userName during costing.
			userRecord = new TableFields[userName.size()][2];
			if(!recManipulation.buildUserList(userRecord))
			{
				threadStatus = new ThreadStatus();

				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
			if(!user.createUsers(userRecord))
			{

                threadStatus = new ThreadStatus();
                threadStatus.errorString = user.getLastError();

                threadStatus.MacAddress = printerInfo.MacAddress;
                threadStatus.PrinterIP = printerInfo.PrinterIP;
                threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
			printer = new Printer();
			lastJobDate = new TIME();

			// A cancel that ends the loop with records left stores, as the last job date, the end
			// time that getJobAccTable places in entry 0 for the job before lastRecordIndex.
			if(((dlg!=null) && (dlg.bCancel == true)) && (NoOfRecords > 0))
			{
				Char DownloadStatus = new Char();
				tekDS.getDownloadStatus(printerInfo.MacAddress, DownloadStatus);
				if(DownloadStatus.value == '3') {
					DownloadStatus.value = '1';
				}else if(DownloadStatus.value == '2') {
					DownloadStatus.value = '0';
				}
				tekDS.setDownloadStatus(printerInfo.MacAddress, DownloadStatus);
				index.value = lastRecordIndex-1;
				Int status = new Int();
				status.value = -1;
				snmpMan.getJobAccTable(printerInfo.PrinterIP,  index,jobDataXtended,status);
				lastJobDate.value = jobDataXtended[0].m_gcEndTime;
			}
			else
			{
				// No cancellation: the stored date is the last saved job's end time.
				lastJobDate.value = gcLastJobDate;
			}

			// Saving the date comes before the optional clearing of the printer's job data, so
			// data is cleared only after the date has been recorded.
			if(printer.setLastJobDate(printerInfo.MacAddress, lastJobDate) == false)
			{
				threadStatus = new ThreadStatus();
				threadStatus.errorString = printer.getLastError();
				threadStatus.MacAddress = printerInfo.MacAddress;
				threadStatus.PrinterIP = printerInfo.PrinterIP;
				threadStatus.exitStatus = false;
				setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				HTTPThread.stop();
			}
			if(printerInfo.ClearAllJobs) {
				snmpMan.deleteAllJobData(printerInfo.PrinterIP);
			}
			// bStatus is cleared before the success notification, so an observer that calls
			// isAlive already sees false.
			bStatus = false;
			threadStatus = new ThreadStatus();

			threadStatus.MacAddress = printerInfo.MacAddress;
			threadStatus.PrinterIP = printerInfo.PrinterIP;
			threadStatus.exitStatus = true;
			setChanged();
			notifyObservers(threadStatus);
		}
		catch(Exception e)
		{
			threadStatus = new ThreadStatus();
			threadStatus.MacAddress = printerInfo.MacAddress;
			threadStatus.PrinterIP = printerInfo.PrinterIP;
			threadStatus.exitStatus = false;
			bStatus = false;
			setChanged();
			notifyObservers(threadStatus);
		}
		finally
		{
			// Also reached when stop() ends the run: ThreadDeath passes through here.
			if(uaCostDb != null)
				uaCostDb.closeConnection();
			if(uaJobDb != null)
				uaJobDb.closeConnection();
		}
	}
	/**
	 * synchronized because wait needs this object's monitor. The class itself never calls notify,
	 * so each pass waits the full ten seconds unless it is woken otherwise, and the method may
	 * return up to that long after bStatus is cleared. An interrupt is swallowed and ends the wait
	 * at once.
	 */
	public synchronized void waitTillDownLoadisComplete()
		{
			 try
				{
					while(bStatus)
			          {
						 Thread.yield();
						 wait(10000);
			          }

				}
				catch(Exception e)
				{

				}
		}
	/**
	 * Reports bStatus and not the state of the thread: true from construction until a run path or
	 * a failed start clears it.
	 */
	public boolean isAlive()
		{
			return bStatus;
		}
	/**
	 * fieldValue is the 1-based header column or -1; fieldName labels the slot.
	 */
	class Order
	{
	    int fieldValue;
	    String fieldName;
	}
	/**
	 * Holds the parsed parts of a date; jobMonth keeps the 1-based month from the text.
	 */
	class jobDateTime
	{
	    public int jobYear;
	    public int jobMonth;
	    public int jobDate;
	    public int jobHour;
	    public int jobMinute;
	    public int jobSecond;
	}
}
