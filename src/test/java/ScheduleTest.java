import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.util.concurrent.BlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

import Midaro.PrinterInfo;

import tekutils.DownloadDataDialog;

public class ScheduleTest extends Fixtures
{
	static final String PRINTER = "127.0.0.6";

	@BeforeClass
	public static void startPrinters() throws Exception
	{
		startPrinter(PRINTER, HEADER, JOBS);
	}

	@Test
	public void aScheduledDownloadMovesTheBarAndReportsToThePrintersObserver() throws Exception
	{
		Connection db = newDatabase();
		DownloadDataDialog dlg = new DownloadDataDialog();
		PrinterInfo printer = printer(new PrinterInfo(dlg), PRINTER, 10);
		BlockingQueue<Object> reports = observe(printer);
		printer.getTotalNoOfJobs();
		// Only the three jobs of the 11th to 13th end after noon on the 10th.
		assertEquals(3, printer.noOfRecords);
		printer.SetTimer(10);
		assertSame(printer, next(reports));
		assertNull(printer.errString);
		assertEquals("3", query(db, "SELECT COUNT(*) FROM JOBS"));
		assertEquals(3, dlg.JProgressBar1.getValue());
		printer.KillTimer();
	}

	@Test
	public void aDownloadsErrorReachesThePrintersObserver() throws Exception
	{
		// No driver accepts this URL, so the test expects errString to be set.
		System.setProperty("uadatabase.url", "jdbc:nowhere:test");
		PrinterInfo printer = printer(new PrinterInfo(null), PRINTER, 10);
		BlockingQueue<Object> reports = observe(printer);
		printer.SetTimer(10);
		next(reports);
		assertNotNull(printer.errString);
	}

	@Test
	public void aSixthDownloadWaitsForItsTurn() throws Exception
	{
		Connection db = newDatabase();
		PrinterInfo printer = printer(new PrinterInfo(null), PRINTER, 10);
		int iRunning = PrinterInfo.cntRunning;
		// This stands for five downloads already running; the finally block restores the shared
		// count for later tests.
		PrinterInfo.cntRunning = 5;
		try
		{
			printer.SetTimer(10);
			// Two seconds give a download that was not held back time to store rows.
			Thread.sleep(2000);
			assertEquals("0", query(db, "SELECT COUNT(*) FROM JOBS"));
		}
		finally
		{
			printer.KillTimer();
			PrinterInfo.cntRunning = iRunning;
		}
	}

	@Test
	public void cancelStopsTheDownloadAndStepsItsStatusBack() throws Exception
	{
		Connection db = newDatabase();
		execute(db, "INSERT INTO PRINTERS (MAC_ADDRESS, DOWNLOAD_STATUS) VALUES (?, ?)", MAC, "3");
		DownloadDataDialog dlg = new DownloadDataDialog();
		PrinterInfo printer = printer(new PrinterInfo(dlg), PRINTER, 10);
		BlockingQueue<Object> reports = observe(printer);
		// With 60000 rather than 10, the report awaited below comes from the cancel click.
		printer.SetTimer(60000);
		dlg.JButton1.doClick();
		next(reports);
		assertEquals("1", query(db, "SELECT DOWNLOAD_STATUS FROM PRINTERS"));
		assertEquals("0", query(db, "SELECT COUNT(*) FROM JOBS"));
	}
}
