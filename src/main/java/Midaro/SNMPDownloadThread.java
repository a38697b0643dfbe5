/*
 * Downloads job accounting records from one printer over SNMP on a low-priority daemon thread,
 * prices and stores them, and reports the outcome to observers. start launches run. run asks the
 * printer how many jobs exist since the stored last job date and loads cost settings. It then
 * fetches jobs in batches into one reused array, costing and saving each batch. Afterwards it
 * creates users, saves the new last job date and optionally clears the printer's job data.
 * Outcomes go out as a ThreadStatus with the printer's MAC and IP; bStatus, cleared when the run
 * ends, is what waitTillDownLoadisComplete and isAlive report.
 */
package Midaro;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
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

public class SNMPDownloadThread extends Observable implements Runnable
		
{
	/**
	 * Used only to read and rewrite the download status when the dialog is cancelled; the last job
	 * date is saved through a separate Printer created near the end of run.
	 */
	private Printer tekDS = new Printer();
	public Thread SNMPThread = null;
	/**
	 * True from construction until run finishes or fails, or start fails.
	 */
	boolean bStatus = true;
	/**
	 * Size of the batch array reused for every getJobAccTable call; rJobCount says how many
	 * entries of the current batch are filled.
	 */
	final int MAX_RECORDS = 50;
    PrinterInfo printerInfo ;
    JobDataXtended jobDataXtended[];
	DownloadDataDialog dlg;
    /**
     * Still null when handed to RecordManipulation in run; it is allocated only after all batches,
     * just before buildUserList.
     */
    TableFields [][] userRecord;
	Vector userName;
	UaJobDb uaJobDb;
	UaCostDb uaCostDb;
	RecordManipulation recManipulation;
	User user;
	Printer printer;
	SnmpManager snmpMan ;
	TIME lastJobDate;
	ThreadStatus threadStatus;
	
	
	/**
	 * Only stores the printer details and optional dialog; nothing is contacted until start.
	 */
	public SNMPDownloadThread (PrinterInfo pi,DownloadDataDialog dldlg)
	{
		printerInfo = pi;
		dlg= dldlg;
	}
	
	public void start (){
		// A second call does nothing while SNMPThread is set, so one object downloads at most
		// once.
		if (SNMPThread == null)
		{
			try
			{
				SNMPThread = new Thread (this, "SNMPDownloadThread");
				SNMPThread.setPriority (Thread.MIN_PRIORITY);
				// As a daemon the download does not keep the JVM running on its own.
				SNMPThread.setDaemon(true);
				SNMPThread.start ();
			}
			catch(Exception except)
			{
		 	  // Failure path shared by the whole class: observers get exitStatus false, then
		 	  // bStatus is cleared so waiters are released.
		 	  threadStatus = new ThreadStatus();
           	  threadStatus.MacAddress = printerInfo.MacAddress;
           	  threadStatus.PrinterIP = printerInfo.PrinterIP;
           	  threadStatus.exitStatus = false;
             
	       	  setChanged();
			  notifyObservers(threadStatus);
			  bStatus = false;
			  SNMPThread.stop();
			  return;
			}
			
		}
	}
	
	public void run()
	{
		try
		{
		Int rTotalJobs = new Int();
		Int rRecordsRead = new Int();
		Int rJobCount = new Int();
		int totalRecords = 0;
		// Stays -1, which skips the download loop, unless the printer reports a positive job
		// total.
		int noOfHeaders = -1;
       
	    Vector costCal = new Vector();
        snmpMan = new SnmpManager();


		// Copy of the last job date truncated to whole seconds; it is used for the record count
		// query. Each saved batch moves it on to its last job's end time, which is then stored as
		// the printer's last job date.
		GregorianCalendar gcTempLastJobDate = new GregorianCalendar(
        										printerInfo.LastJobDate.get(Calendar.YEAR),
        										printerInfo.LastJobDate.get(Calendar.MONTH),
                                                printerInfo.LastJobDate.get(Calendar.DATE),
                                                printerInfo.LastJobDate.get(Calendar.HOUR_OF_DAY),  
                                                printerInfo.LastJobDate.get(Calendar.MINUTE),       
                                                printerInfo.LastJobDate.get(Calendar.SECOND));
		// Returns the start index for the first batch, or -1 on failure; rTotalJobs receives the
		// job count since the truncated date.
		Int rIndexRes = snmpMan.getNoOfRecords(printerInfo.PrinterIP,gcTempLastJobDate,rTotalJobs);
       
        if (rIndexRes.value != -1)
        {
        	// A total of zero is reported exactly like a failure, with exitStatus false.
        	if (rTotalJobs.value > 0)
        		noOfHeaders = rTotalJobs.value;
        	else
        	{
        		threadStatus = new ThreadStatus();
           	    threadStatus.MacAddress = printerInfo.MacAddress;
           		threadStatus.PrinterIP = printerInfo.PrinterIP;
           		threadStatus.exitStatus = false;
             
	        	setChanged();
			    notifyObservers(threadStatus);
			    bStatus = false;
			    SNMPThread.stop();
        	}
        }
        else
        {
        	threadStatus = new ThreadStatus();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP = printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
             
	    	setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			SNMPThread.stop();
       }
		/*JOB CANCEL CODE*/
		if(dlg != null)
		{ 
			// Checked once before any batch is fetched, so a cancelled dialog stops the run with
			// exitStatus false.
			if(dlg.bCancel)
			{
				Char tempDownloadStatus = new Char();
				tekDS.getDownloadStatus(printerInfo.MacAddress,tempDownloadStatus);
				// Status '3' is written back as '1' and '2' as '0'; any other value is written
				// back unchanged.
				if (tempDownloadStatus.value == '3')
				{
					tempDownloadStatus.value = '1';
				}
				else if (tempDownloadStatus.value == '2')
				{
					tempDownloadStatus.value = '0';
				}
				tekDS.setDownloadStatus(printerInfo.MacAddress,tempDownloadStatus);
				threadStatus = new ThreadStatus();
           		threadStatus.MacAddress = printerInfo.MacAddress;
           		threadStatus.PrinterIP = printerInfo.PrinterIP;
           		threadStatus.exitStatus = false;
             
	       		setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				SNMPThread.stop();
			}
		}
				
       
       /*JOB CANCEL CODE USTO HERE*/
		uaCostDb = new UaCostDb();
		// Keyed on the printer model and the untruncated last job date; costCal is filled here and
		// handed to RecordManipulation for pricing.
		if(uaCostDb.GetCostSetting(printerInfo.PrinterModel, printerInfo.LastJobDate, costCal) == false)
		{
			threadStatus = new ThreadStatus();
           	threadStatus.errorString = uaCostDb.getLastErrorString();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP = printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
             
	    	setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			SNMPThread.stop();
		}
       	uaCostDb.closeConnection();
       	// Allocated once and refilled by each batch, so entries past rJobCount may still hold the
       	// previous batch's jobs.
       	jobDataXtended = new JobDataXtended[MAX_RECORDS];
       	
       	for(int q=0; q<MAX_RECORDS;q++)
       	{
       		jobDataXtended[q] = new JobDataXtended();
       	}
       	userName = new Vector();
       	// userName is shared with RecordManipulation, and its size after the batches sets the row
       	// count of userRecord.
       	recManipulation = new RecordManipulation (costCal,printerInfo,userName,userRecord);
       	uaJobDb = new UaJobDb ();
       	
	//**** download data from the device *****	
		
       while (noOfHeaders > 0)
       {
       		System.out.println ("before download");
       		// Unlike the check before the loop, a cancel here only breaks out, so users, the last
       		// job date and the success notification still follow for batches already saved.
       		if(dlg != null)
			{
				if(dlg.bCancel)
				{
					Char tempDownloadStatus = new Char();
					tekDS.getDownloadStatus(printerInfo.MacAddress,tempDownloadStatus);
					if (tempDownloadStatus.value == '3')
					{
						tempDownloadStatus.value = '1';
					}
					else if (tempDownloadStatus.value == '2')
					{
						tempDownloadStatus.value = '0';
					}
					tekDS.setDownloadStatus(printerInfo.MacAddress,tempDownloadStatus);
					break;
				}
			}
			
      		// The returned index becomes the start of the next batch and the loop condition, so
      		// the loop ends once it is 0 or below. rJobCount is -1 when the jobs could not be read.
      		rIndexRes = snmpMan.getJobAccTable(printerInfo.PrinterIP,rIndexRes,jobDataXtended,rJobCount);
      		System.out.println ("After download rec index =" + rIndexRes.value);
      		// The -1 check is done before the count is used by CostCalculation and saveToJobTable
      		// below.
      		if (rJobCount.value == -1)
      		{
      			threadStatus = new ThreadStatus();
           		threadStatus.MacAddress = printerInfo.MacAddress;
           		threadStatus.PrinterIP = printerInfo.PrinterIP;
           		threadStatus.exitStatus = false;
             
	    		setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				SNMPThread.stop();
      		}
      		
      		noOfHeaders = rIndexRes.value;
			
			// Prices only the first rJobCount entries of the batch with the cost settings loaded
			// earlier.
			if (!recManipulation.CostCalculation (jobDataXtended, rJobCount.value))
	        {
	        	threadStatus = new ThreadStatus();
           		threadStatus.MacAddress = printerInfo.MacAddress;
           		threadStatus.PrinterIP = printerInfo.PrinterIP;
           		threadStatus.exitStatus = false;
             
	    		setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				SNMPThread.stop();
	        }
	   
	    	if(uaJobDb.saveToJobTable(jobDataXtended, rJobCount.value) == false)
	        {
	        	threadStatus = new ThreadStatus();
           		threadStatus.errorString = uaJobDb.getLastErrorString();
           		threadStatus.MacAddress = printerInfo.MacAddress;
           		threadStatus.PrinterIP = printerInfo.PrinterIP;
           		threadStatus.exitStatus = false;
             
	    		setChanged();
				notifyObservers(threadStatus);
				bStatus = false;
				SNMPThread.stop();
	        }
	        // An empty batch or a missing end time keeps the previous date; for a batch of 37
	        // jobs, entry 36's end time becomes the new date.
	        if (rJobCount.value > 0 && jobDataXtended[rJobCount.value - 1].m_gcEndTime != null)
	        	gcTempLastJobDate = jobDataXtended[rJobCount.value - 1].m_gcEndTime;
	        if (dlg != null)
    		{
    			if (dlg.JProgressBar1 != null)
				{
					// The check comes before the addition, so the bar can pass the expected total:
					// with noOfRecords 120 and batches of 50, totals go 50, 100, then 150.
					if (totalRecords < printerInfo.noOfRecords)
					{
						totalRecords = totalRecords + rJobCount.value;
						int jb = dlg.JProgressBar1.getValue();
						dlg.JProgressBar1.setValue (jb + rJobCount.value);
					}
				} 
    		}
      }
		uaJobDb.closeConnection();

        user = new User();

        // Two fields per user; buildUserList fills the rows from the names gathered during
        // costing.
        userRecord = new TableFields[userName.size()][2];
        if(recManipulation.buildUserList(userRecord) == false)
		{
        	threadStatus = new ThreadStatus();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP = printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
             
	    	setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			SNMPThread.stop();
		}

      
	    // Runs even when the download loop broke on a cancel, creating users for the batches
	    // already saved.
	    if(user.createUsers(userRecord) == false)
	    {
	    	threadStatus = new ThreadStatus();
           	threadStatus.errorString = user.getLastError ();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP = printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
            
	    	setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			SNMPThread.stop();
	    }

	    printer = new Printer();
	    
	    lastJobDate = new TIME( );
	    // Holds the end time of the last job saved, or the truncated copy of the original date if
	    // no batch gave one.
	    lastJobDate.value = gcTempLastJobDate;
	    if(printer.setLastJobDate(printerInfo.MacAddress, lastJobDate) == false)
	    {
	    	threadStatus = new ThreadStatus();
           	threadStatus.errorString = printer.getLastError ();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP = printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
            
	    	setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			SNMPThread.stop();
	    }
	    
	    // Done only after the new last job date is stored; the result of the delete is not
	    // checked.
	    if(printerInfo.ClearAllJobs == true)
		{
			snmpMan.deleteAllJobData(printerInfo.PrinterIP);
		}
		
		// Success is reported with exitStatus true.
		bStatus = false;
		threadStatus = new ThreadStatus();
        threadStatus.MacAddress = printerInfo.MacAddress;
        threadStatus.PrinterIP = printerInfo.PrinterIP;
        threadStatus.exitStatus = true;
        setChanged();
		notifyObservers(threadStatus);
		return;
	   }
		catch(Exception except)
		{
			// ThreadDeath is an Error, not an Exception, so paths ended by stop() never reach this
			// block; only their notification before stop() is sent.
			System.out.println (except.getMessage());
			threadStatus = new ThreadStatus();
           	threadStatus.MacAddress = printerInfo.MacAddress;
           	threadStatus.PrinterIP =printerInfo.PrinterIP;
           	threadStatus.exitStatus = false;
            setChanged();
			notifyObservers(threadStatus);
			bStatus = false;
			return;
		}
		finally
		{
			// Also reached when stop() ends the run: ThreadDeath passes through here.
			if (uaCostDb != null)
				uaCostDb.closeConnection();
			if (uaJobDb != null)
				uaJobDb.closeConnection();
		}
	}
	
	
	/**
	 * Must be synchronized because wait() needs this object's monitor; an interrupt or other
	 * exception silently ends the wait.
	 */
	public synchronized void waitTillDownLoadisComplete()
	{
		try
		{
			// Polls every 10 seconds until the run ends and clears bStatus.
			while (bStatus)
			{  
				Thread.yield();
				wait(10000);
			}
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Reports bStatus, which the run clears when it ends.
	 */
	public boolean isAlive()
	{
		// On success bStatus is cleared before observers are notified, on failure paths after, so
		// it can read false before or after the final status is sent.
		return bStatus;
	}
}
