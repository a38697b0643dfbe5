import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import Midaro.PrinterInfo;

import tds.PrinterSettings;

import uadatabase.UaDatabase;

/**
 * What the tests share: a new database for each test, printer stand-ins on loopback addresses,
 * and the settings of a stored printer.
 */
class Fixtures
{
	static final String MAC = "00:00:aa:00:00:01";
	static final String HEADER = "Job index,User name,Host name,Protocol,Job name,Pages(Sheets) printed,Pages(sides) printed,Start time,End time,Media type,Media size,Cyan used,Magenta used,Yellow used,Black used,Maintenance Kit Used,Staples Used";
	// One job a day from the 10th to the 13th of March 2026; alice prints twice. carol's host name
	// is empty, and the last line lacks the last two columns.
	static final String JOBS = "1,bob,ws2,IPP,a.pdf,1,1,3/10/2026 09:00:00,3/10/2026 09:01:00,3,27,0%,0%,0%,5%,0.01%,1\n"
		+ "2,alice,ws1,LPR,b.pdf,2,4,3/11/2026 09:00:00,3/11/2026 09:01:00,3,3,10%,10%,10%,20%,0.01%,0\n"
		+ "3,carol,,SMB,c.pdf,3,3,3/12/2026 09:00:00,3/12/2026 09:01:00,5,3,0%,0%,0%,5%,0.01%,0\n"
		+ "4,ALICE,WS1,LPR,d.pdf,1,2,3/13/2026 09:00:00,3/13/2026 09:01:00,3,3,1%,1%,1%,1%\n";
	static int iDatabase;

	static Connection newDatabase() throws Exception
	{
		System.setProperty("uadatabase.url", "jdbc:h2:mem:test" + (++iDatabase) + ";DB_CLOSE_DELAY=-1");
		return UaDatabase.openConnection();
	}

	static void execute(Connection db, String strSql, Object... values) throws Exception
	{
		try (PreparedStatement statement = db.prepareStatement(strSql))
		{
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.execute();
		}
	}

	/** The first column of every row, joined by commas. */
	static String query(Connection db, String strSql) throws Exception
	{
		StringBuilder rows = new StringBuilder();
		ResultSet result = db.createStatement().executeQuery(strSql);
		while (result.next())
			rows.append(rows.length() == 0 ? "" : ",").append(result.getString(1));
		return rows.toString();
	}

	/** Starts a printer stand-in on the address, holding the jobs under the header. */
	static void startPrinter(String strAddress, String strHeader, String strJobs, String... options) throws Exception
	{
		Path file = Files.createTempFile("jobacct", ".dat");
		Files.write(file, (strHeader + "\n" + strJobs).getBytes());
		String[] args = new String[2 + options.length];
		args[0] = file.toString();
		args[1] = strAddress;
		System.arraycopy(options, 0, args, 2, options.length);
		PrinterStandIn.start(args);
	}

	/** A printer on the address whose last job ended at noon on the given day of March 2026. */
	static PrinterInfo printer(PrinterInfo printer, String strAddress, int iDay)
	{
		PrinterSettings settings = new PrinterSettings();
		settings.macAddress = MAC;
		settings.printerModel = "Phaser 7700DN";
		settings.printerIP = strAddress;
		settings.lastJobDate = new GregorianCalendar(2026, 2, iDay, 12, 0, 0);
		printer.copy(settings);
		return printer;
	}

	static BlockingQueue<Object> observe(Observable observable)
	{
		BlockingQueue<Object> reports = new LinkedBlockingQueue<Object>();
		observable.addObserver((source, report) -> reports.add(report));
		return reports;
	}

	static Object next(BlockingQueue<Object> reports) throws Exception
	{
		Object report = reports.poll(30, TimeUnit.SECONDS);
		assertNotNull("no report in 30 s", report);
		return report;
	}
}
