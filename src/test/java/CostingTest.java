/*
 * Tests the costing in Midaro.RecordManipulation against prices and capability constants written
 * into a fresh database through the Fixtures helpers. It also tests the mapping of media codes to
 * names and User's storing of each user and host pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Test;

import Midaro.PrinterInfo;
import Midaro.RecordManipulation;

import tds.TableFields;
import tds.User;

import tekutils.JobDataXtended;

import uadatabase.UaCostDb;

public class CostingTest extends Fixtures
{
	/**
	 * It lies before every job's end time, so a price dated OLD applies to all jobs.
	 */
	static final Timestamp OLD = Timestamp.valueOf("2020-01-01 00:00:00");

	/** The costing of a download: the model's prices as the threads read them. */
	static RecordManipulation costing(String strModel) throws Exception
	{
		PrinterInfo printer = new PrinterInfo();
		printer.MacAddress = MAC;
		printer.PrinterModel = strModel;
		Vector costs = new Vector();
		// GetCostSetting returns every price of the model whatever date is passed, newest first.
		assertTrue(new UaCostDb().GetCostSetting(strModel, new GregorianCalendar(2026, 2, 1), costs));
		return new RecordManipulation(costs, printer, new Vector(), null);
	}

	static JobDataXtended job(String strMediaSize, int iDay, double dBlackUsed, int iColorPlanes)
	{
		JobDataXtended job = new JobDataXtended();
		job.m_strMediaType = "3";
		job.m_strMediaSize = strMediaSize;
		job.m_iSheetsPrinted = 2;
		job.m_iSidesPrinted = 2;
		job.m_dBlackUsed = dBlackUsed;
		job.m_iColorPlanesPrinted = iColorPlanes;
		// GregorianCalendar months count from 0, so 2 is March: day 11 falls before the price
		// change on 12 March and day 13 after it.
		job.m_gcEndTime = new GregorianCalendar(2026, 2, iDay, 9, 0, 0);
		return job;
	}

	@Test
	public void reportedInkIsPricedAtTheCostInForceWhenTheJobEnded() throws Exception
	{
		Connection db = newDatabase();
		String strPrices = "INSERT INTO COST_SETTINGS VALUES ('Phaser 7700DN', ?, ?, ?)";
		execute(db, strPrices, "Black", 90.0, OLD);
		execute(db, strPrices, "Black", 100.0, Timestamp.valueOf("2026-03-12 00:00:00"));
		execute(db, strPrices, "Paper Letter", 0.02, OLD);
		// The constants are stored under "Phaser 7700" while the printer's model is "Phaser
		// 7700DN", and the expected costs below need them.
		execute(db, "INSERT INTO CAP_CONSTANTS (strPrnModel, iIUReported, fPercentCorrection, fCartridgeCorrection) VALUES (?, ?, ?, ?)", "Phaser 7700", 1, 0.01, 2.0);
		// Expected: job 1 costs 90 * 0.4 + 0.04 = 36.04 and job 2 costs 100 * 0.4 + 0.04 = 40.04;
		// size code "3" with type "3" is priced as "Paper Letter".
		JobDataXtended[] jobs = {job("3", 11, 20, 0), job("3", 13, 20, 0)};
		assertTrue(costing("Phaser 7700DN").CostCalculation(jobs, 2));
		// Black: 20 used * 0.01 * 2 = 0.4 of a cartridge; paper: 2 sheets at 0.02
		assertEquals(90 * 0.4 + 0.04, jobs[0].m_fJobCost, 1e-4);
		assertEquals(100 * 0.4 + 0.04, jobs[1].m_fJobCost, 1e-4);
		// After costing, the usage holds 20 * 0.01 = 0.2: the percent correction is applied to it,
		// but the cartridge correction only to the cost.
		assertEquals(0.2, jobs[0].m_dBlackUsed, 1e-6);
	}

	@Test
	public void unreportedInkIsPricedByPlanesOnTheJobsPaperSize() throws Exception
	{
		Connection db = newDatabase();
		execute(db, "INSERT INTO COST_SETTINGS VALUES ('Phaser 6180MFP', 'Black', 90.0, ?)", OLD);
		// iIUReported 0 makes the ink be priced by color planes instead of by the reported usage.
		execute(db, "INSERT INTO CAP_CONSTANTS (strPrnModel, iIUReported, fPixelsPer5PLetterPlane, fPixelsPer5PA4Plane, dPixelsInBlackSupply) VALUES (?, ?, ?, ?, ?)", "Phaser 6180", 0, 1000, 2000, 100000);
		JobDataXtended[] jobs = {job("3", 11, 20, 4), job("27", 11, 20, 4)};
		assertTrue(costing("Phaser 6180MFP").CostCalculation(jobs, 2));
		// Black: 4 planes * pixels of a 5% plane on the size / pixels in a cartridge
		assertEquals(90 * 4 * 1000 / 100000.0, jobs[0].m_fJobCost, 1e-4);
		// A4 ("27") has twice the pixels per plane of Letter, so 3.6 becomes 7.2. No paper price
		// is stored, so the cost is ink only.
		assertEquals(90 * 4 * 2000 / 100000.0, jobs[1].m_fJobCost, 1e-4);
	}

	@Test
	public void mediaCodesBecomeNamesAndUnknownCodesPass() throws Exception
	{
		newDatabase();
		RecordManipulation costing = costing("Phaser 7700DN");
		assertEquals("Glossy Coated Paper", costing.mapMediaType("6"));
		// Codes with no name are passed through as given.
		assertEquals("77", costing.mapMediaType("77"));
		assertEquals("A4", costing.mapMediaSize("27"));
		assertEquals("Poster", costing.mapMediaSize("Poster"));
	}

	@Test
	public void aUserAndHostAreStoredOnce() throws Exception
	{
		Connection db = newDatabase();
		// The second spelling differs only in case, and one row holding "alice" is expected, so
		// USERS must compare names without regard to case.
		for (String strUser : new String[] {"alice", "ALICE"})
		{
			TableFields[][] users = {{new TableFields(), new TableFields()}};
			users[0][0].name = "USER_NAME";
			users[0][0].value = strUser;
			users[0][1].name = "HOST_NAME";
			users[0][1].value = "ws1";
			assertTrue(new User().createUsers(users));
		}
		assertEquals("alice", query(db, "SELECT USER_NAME FROM USERS"));
	}
}
