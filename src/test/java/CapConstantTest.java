/*
 * Checks Midaro.CapConstant.scanIniFile. The first test writes its own uasettings.ini into a
 * temporary folder and makes that folder the start folder through user.dir; the second test reads
 * the uasettings.ini in the normal start folder.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import Midaro.CapConstant;

public class CapConstantTest
{
	/**
	 * Each key K sets the int field "i" + K.
	 */
	static final String[] INT_KEYS = {"HaveMKU", "HaveXferKit", "HaveCIK", "HaveMCU", "HaveFuserRoll", "HaveFuser", "IUReported", "MKUReported", "PageSidesReported", "MKULifeSpanInPageSides", "XferKitLifeSpanInPageSides", "CIKLifeSpanIn5PPlanes", "MCULifeSpanIn5PPlanes", "FuserRollLifeSpanInPageSides", "FuserLifeSpanIn20PPageSides"};
	static final String[] DECIMAL_FIELDS = {"fPercentCorrection", "fCartridgeCorrection", "fPixelsIn5PercentPlane", "dPixelsInCyanSupply", "dPixelsInMagentaSupply", "dPixelsInYellowSupply", "dPixelsInBlackSupply"};

	@Test
	public void scanIniFileReadsTheModelsSectionFromTheStartFolder() throws Exception
	{
		// The [Other] section comes first and holds HaveMKU=7, so a reader that ignored sections
		// would get 7 instead of 10.
		StringBuilder ini = new StringBuilder("[Other]\nHaveMKU=7\n[PHASER 7700]\n");
		// Keys are written in lower case, with spaces around '=' and a trailing " pages", e.g.
		// "havemku = 10 pages", which must still give iHaveMKU 10.
		for (int i = 0; i < INT_KEYS.length; i++)
			ini.append(INT_KEYS[i].toLowerCase()).append(" = ").append(i + 10).append(" pages\n");
		for (int i = 0; i < DECIMAL_FIELDS.length; i++)
			ini.append(DECIMAL_FIELDS[i].substring(1)).append("=").append(i).append(".5\n");
		Path startFolder = Files.createTempDirectory("start");
		Files.write(startFolder.resolve("uasettings.ini"), ini.toString().getBytes());
		String strStartFolder = System.getProperty("user.dir");
		// It is restored in finally, so the other tests see the real start folder.
		System.setProperty("user.dir", startFolder.toString());
		try
		{
			CapConstant capConst = new CapConstant();
			// The section is written as [PHASER 7700], so this lookup passes only when section
			// names are matched without regard to case.
			capConst.scanIniFile("Phaser 7700");
			for (int i = 0; i < INT_KEYS.length; i++)
				assertEquals(INT_KEYS[i], i + 10, CapConstant.class.getField("i" + INT_KEYS[i]).getInt(capConst));
			for (int i = 0; i < DECIMAL_FIELDS.length; i++)
				assertEquals(DECIMAL_FIELDS[i], i + 0.5, CapConstant.class.getField(DECIMAL_FIELDS[i]).getDouble(capConst), 1e-6);

			// For a model with no section the int fields stay 0 and the decimal fields stay -1.
			CapConstant absent = new CapConstant();
			absent.scanIniFile("Phaser 9999");
			for (String strKey : INT_KEYS)
				assertEquals(strKey, 0, CapConstant.class.getField("i" + strKey).getInt(absent));
			for (String strField : DECIMAL_FIELDS)
				assertEquals(strField, -1, CapConstant.class.getField(strField).getDouble(absent), 1e-6);
		}
		finally
		{
			System.setProperty("user.dir", strStartFolder);
		}
	}

	@Test
	public void theShippedFileDescribesThePhaser7700() throws Exception
	{
		CapConstant capConst = new CapConstant();
		capConst.scanIniFile("Phaser 7700");
		assertEquals(1, capConst.iIUReported);
		assertEquals(0.01f, capConst.fPercentCorrection, 1e-6);
	}
}
