package Midaro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.Timer;

import snmp.stack.SnmpManager;

import tds.Int;
import tds.PrinterSettings;

import tekutils.DownloadDataDialog;
import tekutils.ThreadStatus;

public class PrinterInfo extends Observable implements ActionListener,Observer, Runnable {
	public static int cntReadyToRun=0;
	public static int cntRunning=0;
   	public int id;

    public String MacAddress;
    public String PrinterModel;
    public String PrinterIP;
    public GregorianCalendar LastJobDate;
    public boolean ClearAllJobs;
	private javax.swing.Timer printerTimer;
	public static boolean bCancel = false;
    public int recordIndex;
    public int noOfRecords;

    /**
     * <p>This method stops the printer timer</p>
     */
    public void KillTimer()
    {
    	// SetTimer or a retry must have created the timer first, or this throws.
    	this.printerTimer.stop();
    }
	public String errString;
	static int totalNoOfJobsCompleted;
	int wakeUpTime;
	static int totalNoOfJobs;

	DownloadDataDialog progressDlg = null;
	JProgressBar progressBar;
	static int pid;
	public int getTotalNoOfJobs()
	{
		SnmpManager s  = new SnmpManager();
		Int jobcount = new Int();

		this.recordIndex = s.getNoOfRecords(this.PrinterIP, this.LastJobDate,jobcount).value;

		if(jobcount.value>0)
			this.noOfRecords = jobcount.value;
		else
			this.noOfRecords = 0;

		// The total is static, so it adds up over all printers and all calls. Printers with 3 and
		// 5 jobs give 8 on the second call. A negative count adds 0, as noOfRecords is clamped.
		totalNoOfJobs = totalNoOfJobs + this.noOfRecords;
		return totalNoOfJobs;
	}

    public PrinterInfo(boolean b){}

    public PrinterInfo()
    {
    }
	
    /**
     * Only this constructor counts the printer as ready to run.
     */
    public PrinterInfo(DownloadDataDialog dlg )
	{
	this.progressDlg = dlg;
	if(dlg != null)
		dlg.JButton1.addActionListener(this);
	incrementReadyToRun();
	}
	
	private synchronized static void incrementReadyToRun()
	{
		cntReadyToRun++;
	}
	
	private synchronized static void decrementReadyToRun()
	{
		cntReadyToRun--;
	}
	
	/**
	 * Counts one more download as running, unless five already run; tells whether it did.
	 */
	private synchronized static boolean incrementRunning()
	{
		if(cntRunning >= 5)
			return false;
		cntRunning++;
		return true;
	}
	
	private synchronized static void decrementRunning()
	{
		cntRunning--;
	}
  	
    /**
     * <p>This method schedules the printer timer</p>
     */
    public void SetTimer(int time)
    {
    	this.wakeUpTime = time;
    		// Each call stops and replaces the previous timer, and fires once.
    		if(this.printerTimer != null)
    			this.printerTimer.stop();
    		this.printerTimer = new javax.swing.Timer(time,this);
			printerTimer.start();
			printerTimer.setRepeats(false);
    }
	
    /**
     * Called when a download thread reports completion. The object must be a ThreadStatus, and its
     * error string is passed on to this printer's observers.
     */
    public void update(java.util.Observable observable, Object object)
    {
		decrementRunning();
		
        System.out.println("OUTSIDETHREAD Printer"+this.id);
		System.out.println("ReadyToRun"+cntReadyToRun);
		
		System.out.println("Running"+cntRunning);
        this.setChanged();                              
		this.errString = ((ThreadStatus)object).errorString;
        notifyObservers(this);
        this.clearChanged();
    }
	
    public void copy(PrinterSettings printerSettings)
    {
        this.MacAddress = printerSettings.macAddress;
        this.PrinterModel = printerSettings.printerModel;
        this.PrinterIP = printerSettings.printerIP;
        this.LastJobDate = printerSettings.lastJobDate;
        this.ClearAllJobs = printerSettings.deleteRecordsStatus;

    }

    /**
     * <p>This method gets fired when a event occurs.</p>
     * <p>In case the event is due to the timer it handles it with all
     * the necessary jobs.</p>
     * <p>In case the user cancels the operation, the printer timer is
     * killed.</p>
     * @param e ActionEvent : This is the event which is generated.
     *
     */
    public void actionPerformed(ActionEvent e)
    {
    	// Only a source whose class is exactly javax.swing.JButton counts as a cancel; a JButton
    	// subclass does not. The flag is static, so a cancel applies to every printer, and a
    	// download thread is still started afterwards.
    	if ((e.getSource().getClass().getName()).compareTo("javax.swing.JButton") == 0)
   		{
           bCancel = true;
           if(this.printerTimer.isRunning())
           	this.printerTimer.stop();
   		}	
			new Thread(this).start();
    }

	public void run()
	{
		// At most five downloads run at once; otherwise retry in a minute
		if(incrementRunning())
		{
		System.out.println("Timer"+this.id+"count"+cntReadyToRun+"Entered");
		// The ready count drops only when a download actually starts, so a waiting printer stays
		// counted as ready.
		decrementReadyToRun();
		System.out.println("cntReadyToRunDecremented");
		
    	System.out.println("INSIDETHREAD Printer"+this.id);
		System.out.println("ReadyToRun"+cntReadyToRun);
		
		System.out.println("Running"+cntRunning);
		
		if(progressDlg != null)
			progressBar = progressDlg.JProgressBar1;
		else
			progressBar = null;
		
        	HTTPDownloadThread httpDownloadThread = new HTTPDownloadThread(this,progressDlg);

				if (httpDownloadThread.conn)
				{
        		httpDownloadThread.addObserver(this);
                httpDownloadThread.start();
                System.out.println("HTTP Thread launched\n");
		}
         else
        {
				SNMPDownloadThread snmpDownloadThread = new SNMPDownloadThread(this,progressDlg);

        		snmpDownloadThread.addObserver(this);
				snmpDownloadThread.start();
                System.out.println("SNMP Thread launched\n");
        }
	}
	else
	{
		// The retry timer fires once after 60000 ms and calls actionPerformed, which starts a new
		// thread that repeats this check.
		printerTimer = new javax.swing.Timer(60000,this);
        printerTimer.start();
		printerTimer.setRepeats(false);
		System.out.println("Timer"+this.id+"count"+"waiting");

	}

	}
}
