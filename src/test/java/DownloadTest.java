/*
 * Runs the HTTP and SNMP download threads, and the driver, against printers that startPrinter
 * serves on loopback addresses, each holding the same four jobs. It then checks the rows in JOBS,
 * USERS and PRINTERS and the ThreadStatus each thread reports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.GregorianCalendar;
import java.util.concurrent.BlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

import Midaro.HTTPDownloadThread;
import Midaro.PrinterInfo;
import Midaro.SNMPDownloadThread;

import snmp.stack.SnmpManager;

import tds.Int;

import tekutils.ThreadStatus;

public class DownloadTest extends Fixtures
{
	/**
	 * Each printer has its own loopback address, so all of them can answer on SNMP's fixed port
	 * 161 at the same time.
	 */
	static final String HTTP_PRINTER = "127.0.0.2";
	static final String SNMP_PRINTER = "127.0.0.3";
	static final String ODD_PRINTER = "127.0.0.4";
	static final String DRIVER_PRINTER = "127.0.0.5";
	static final String UNREADABLE_PRINTER = "127.0.0.7";

	@BeforeClass
	public static void startPrinters() throws Exception
	{
		startPrinter(HTTP_PRINTER, HEADER, JOBS);
		startPrinter(SNMP_PRINTER, HEADER, JOBS, "snmp-only");
		// The header gains an unknown "Colour mode" column, which the last HTTP test expects to
		// make HTTP unusable.
		startPrinter(ODD_PRINTER, HEADER + ",Colour mode", JOBS);
		startPrinter(DRIVER_PRINTER, HEADER, JOBS);
		// The second job's count of sides is empty, which SNMP can't read as a number.
		startPrinter(UNREADABLE_PRINTER, HEADER, JOBS.replace(",2,4,", ",2,,"), "snmp-only");
	}

	@Test
	public void driverStoresThePrintersJobs() throws Exception
	{
		Connection db = newDatabase();
		System.setProperty("printer.ip", DRIVER_PRINTER);
		// printer.ip is set before the driver starts, and the thread is a daemon so a driver that
		// never finishes cannot keep the test JVM alive.
		Thread driver = new Thread(() -> Driver.main(new String[0]));
		driver.setDaemon(true);
		driver.start();
		// Polls every 100 ms for up to 30 s and takes the first LAST_JOB_DATE as the sign that the
		// driver is done.
		for (int i = 0; i < 300 && query(db, "SELECT LAST_JOB_DATE FROM PRINTERS").isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("00:00:aa:84:01:1a", query(db, "SELECT MAC_ADDRESS FROM PRINTERS"));
		assertEquals("a.pdf,b.pdf,c.pdf,d.pdf", query(db, "SELECT FILE_NAME FROM JOBS ORDER BY JOB_ID"));
	}

	@Test(timeout = 60000)
	public void httpDownloadStoresTheJobsAfterTheLastJobDate() throws Exception
	{
		Connection db = newDatabase();
		// With 10 as the last argument the test expects the last three jobs to be stored; 11 keeps
		// two and 20 keeps none.
		HTTPDownloadThread download = new HTTPDownloadThread(printer(new PrinterInfo(), HTTP_PRINTER, 10), null);
		// conn is true only when the printer can be read over HTTP; it is false for the SNMP-only
		// printer and for the odd header.
		assertTrue(download.conn);
		BlockingQueue<Object> reports = observe(download);
		download.start();
		// Returns only once the thread has ended, as the isAlive check confirms.
		download.waitTillDownLoadisComplete();
		assertFalse(download.isAlive());
		assertTrue(((ThreadStatus) next(reports)).exitStatus);
		assertEquals("b.pdf,c.pdf,d.pdf", query(db, "SELECT FILE_NAME FROM JOBS ORDER BY JOB_ID"));
		// Media codes are stored as names.
		assertEquals("Paper Letter,Transparency Letter,Paper Letter", query(db, "SELECT MEDIA_TYPE || ' ' || MEDIA_SIZE FROM JOBS ORDER BY JOB_ID"));
		// Host names are kept exactly as given, case and "<UNKNOWN>" included.
		assertEquals("ws1,<UNKNOWN>,WS1", query(db, "SELECT HOST_NAME FROM JOBS ORDER BY JOB_ID"));
		assertEquals("2,3,1", query(db, "SELECT SHEETS_PRINTED FROM JOBS ORDER BY JOB_ID"));
		assertEquals("alice,carol", query(db, "SELECT USER_NAME FROM USERS ORDER BY USER_NAME"));
		// The HTTP and SNMP downloads must record the same last job date.
		assertEquals("2026-03-13 09:01:00", query(db, "SELECT LAST_JOB_DATE FROM PRINTERS"));
	}

	@Test(timeout = 60000)
	public void snmpDownloadStoresTheJobsAndClearsThePrinter() throws Exception
	{
		Connection db = newDatabase();
		PrinterInfo printer = printer(new PrinterInfo(), SNMP_PRINTER, 11);
		printer.ClearAllJobs = true;
		// HTTP fails for this printer, so the jobs must come over SNMP.
		assertFalse(new HTTPDownloadThread(printer, null).conn);
		SNMPDownloadThread download = new SNMPDownloadThread(printer, null);
		BlockingQueue<Object> reports = observe(download);
		download.start();
		download.waitTillDownLoadisComplete();
		assertFalse(download.isAlive());
		assertTrue(((ThreadStatus) next(reports)).exitStatus);
		assertEquals("c.pdf,d.pdf", query(db, "SELECT FILE_NAME FROM JOBS ORDER BY JOB_ID"));
		assertEquals("3,1", query(db, "SELECT SHEETS_PRINTED FROM JOBS ORDER BY JOB_ID"));
		assertEquals("2026-03-13 09:01:00", query(db, "SELECT LAST_JOB_DATE FROM PRINTERS"));
		Int jobCount = new Int();
		// The printer was cleared: with no jobs, getNoOfRecords returns index 0 + 1 = 1 and count
		// 0.
		assertEquals(1, new SnmpManager().getNoOfRecords(SNMP_PRINTER, new GregorianCalendar(2000, 0, 1), jobCount).value);
		assertEquals(0, jobCount.value);
	}

	@Test(timeout = 60000)
	public void jobsThatCantBeReadFailTheDownloadAndStayOnThePrinter() throws Exception
	{
		Connection db = newDatabase();
		PrinterInfo printer = printer(new PrinterInfo(), UNREADABLE_PRINTER, 1);
		printer.ClearAllJobs = true;
		SNMPDownloadThread download = new SNMPDownloadThread(printer, null);
		BlockingQueue<Object> reports = observe(download);
		download.start();
		// The download fails on the empty count of sides, and no job is stored.
		assertFalse(((ThreadStatus) next(reports)).exitStatus);
		assertEquals("0", query(db, "SELECT COUNT(*) FROM JOBS"));
		Int jobCount = new Int();
		new SnmpManager().getNoOfRecords(UNREADABLE_PRINTER, new GregorianCalendar(2000, 0, 1), jobCount);
		// All four jobs remain although ClearAllJobs was set: every job ended after 2000, so the
		// count is 4.
		assertEquals(4, jobCount.value);
	}

	@Test(timeout = 60000)
	public void aFailureToStoreTheUsersIsReported() throws Exception
	{
		Connection db = newDatabase();
		// Names longer than three characters no longer fit, so storing the users fails and the
		// thread must report an error text.
		execute(db, "ALTER TABLE USERS ALTER COLUMN USER_NAME VARCHAR_IGNORECASE(3)");
		SNMPDownloadThread download = new SNMPDownloadThread(printer(new PrinterInfo(), HTTP_PRINTER, 12), null);
		BlockingQueue<Object> reports = observe(download);
		download.start();
		ThreadStatus status = (ThreadStatus) next(reports);
		assertFalse(status.exitStatus);
		assertNotNull(status.errorString);
	}

	@Test
	public void anUnknownColumnLeavesHttpForSnmp() throws Exception
	{
		newDatabase();
		assertFalse(new HTTPDownloadThread(printer(new PrinterInfo(), ODD_PRINTER, 10), null).conn);
	}

	@Test
	public void noNewJobsIsReportedAsAFailure() throws Exception
	{
		Connection db = newDatabase();
		HTTPDownloadThread download = new HTTPDownloadThread(printer(new PrinterInfo(), HTTP_PRINTER, 20), null);
		BlockingQueue<Object> reports = observe(download);
		download.start();
		// When no job is newer than the last job date, the thread reports failure and stores
		// nothing.
		assertFalse(((ThreadStatus) next(reports)).exitStatus);
		assertEquals("0", query(db, "SELECT COUNT(*) FROM JOBS"));
	}
}
