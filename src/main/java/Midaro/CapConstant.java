/*
 * Holds per-model capability flags, maximum supply lifespans and pixel-count standards, all
 * starting at -1 until scanIniFile fills them from one section of uasettings.ini in the
 * application's startup directory. Integer fields become 0 when their key is absent, while the
 * float and double fields keep -1 unless their key is present. Any exception while locating,
 * opening or reading the file ends the scan at that point and only prints a stack trace. Fields
 * read before the exception keep their new values, and later fields keep what they held.
 */
package Midaro;

public class CapConstant
{
    public String strPrnModel = "";

    /**
     * -1 means the field has not been scanned yet. After a scan, a missing integer key yields 0,
     * so -1 and 0 mean different things.
     */
    public int iHaveMKU = -1;
    public int iHaveXferKit = -1;
    public int iHaveCIK = -1;
    public int iHaveMCU = -1;
    public int iHaveFuserRoll = -1;
    public int iHaveFuser = -1;
    public int iIUReported = -1;
    public int iMKUReported = -1;
    public int iPageSidesReported = -1;

    public float fPercentCorrection = -1;
    public float fCartridgeCorrection = -1f;
    public float fPixelsIn5PercentPlane = -1f;
    /**
     * These doubles are initialised from the float literal -1f, and that value is exactly -1.0.
     */
    public double dPixelsInCyanSupply = -1f;
    public double dPixelsInMagentaSupply = -1f;
    public double dPixelsInYellowSupply = -1f;
    public double dPixelsInBlackSupply = -1f;

    public int iMKULifeSpanInPageSides = -1;
    public int iXferKitLifeSpanInPageSides = -1;
    public int iCIKLifeSpanIn5PPlanes = -1;
    public int iMCULifeSpanIn5PPlanes = -1;
    public int iFuserRollLifeSpanInPageSides = -1;
    public int iFuserLifeSpanIn20PPageSides = -1;

    // keeps states of capabilities from the .ini file.
    public CapConstant()
    {}

    /**
     * strFileName is used as the INI section name, not as a file path, because the file read is
     * always uasettings.ini.
     */
    public void scanIniFile(String strFileName)
    {
        tekutils.WinINISupport theINI;
        String strAppDir;

        try
        {
            // If finding the startup path throws, the method returns before changing any field.
            strAppDir = com.ms.wfc.app.Application.getStartupPath();
            String strFn = strAppDir + java.io.File.separator + "uasettings.ini";

            // Every getPrivateProfileInt call passes 0 as its default, so a key missing from the
            // section sets that field to 0 rather than leaving it at -1.
            theINI = new tekutils.WinINISupport(strFn);

            //ALLOWED CAPABILITIES
            iHaveMKU = theINI.getPrivateProfileInt(strFileName, "HaveMKU", 0);
            iHaveXferKit = theINI.getPrivateProfileInt(strFileName, "HaveXferKit", 0);
            iHaveCIK = theINI.getPrivateProfileInt(strFileName, "HaveCIK", 0);
            iHaveMCU = theINI.getPrivateProfileInt(strFileName, "HaveMCU", 0);
            iHaveFuserRoll = theINI.getPrivateProfileInt(strFileName, "HaveFuserRoll", 0);
            iHaveFuser = theINI.getPrivateProfileInt(strFileName, "HaveFuser", 0);

            iIUReported = theINI.getPrivateProfileInt(strFileName, "IUReported", 0);
            iMKUReported = theINI.getPrivateProfileInt(strFileName, "MKUReported", 0);
            iPageSidesReported = theINI.getPrivateProfileInt(strFileName, "PageSidesReported", 0);

            //MAX USABLE LIFE SPAN
            iMKULifeSpanInPageSides = theINI.getPrivateProfileInt(strFileName, "MKULifeSpanInPageSides", 0);
            iXferKitLifeSpanInPageSides = theINI.getPrivateProfileInt(strFileName, "XferKitLifeSpanInPageSides", 0);
            iCIKLifeSpanIn5PPlanes = theINI.getPrivateProfileInt(strFileName, "CIKLifeSpanIn5PPlanes", 0);
            iMCULifeSpanIn5PPlanes = theINI.getPrivateProfileInt(strFileName, "MCULifeSpanIn5PPlanes", 0);
            iFuserRollLifeSpanInPageSides = theINI.getPrivateProfileInt(strFileName, "FuserRollLifeSpanInPageSides", 0);
            iFuserLifeSpanIn20PPageSides = theINI.getPrivateProfileInt(strFileName, "FuserLifeSpanIn20PPageSides", 0);

            //STANDARDS
            String strVar = theINI.getPrivateProfileString(strFileName, "PercentCorrection", null);
            // A missing key returns null and leaves the field at -1. A present but non-numeric
            // value throws NumberFormatException, which skips every read after it. For example, "
            // 1.5 " is trimmed and parsed to 1.5.
            if (strVar != null)
                fPercentCorrection = (new Float(strVar.trim())).floatValue();

            strVar = theINI.getPrivateProfileString(strFileName, "CartridgeCorrection", null);
            if (strVar != null)
                fCartridgeCorrection = (new Float(strVar.trim())).floatValue();

            strVar = theINI.getPrivateProfileString(strFileName, "PixelsIn5PercentPlane", null);
            if (strVar != null)
                fPixelsIn5PercentPlane = (new Float(strVar.trim())).floatValue();

            // The per-colour supply sizes are parsed as double rather than float, which keeps more
            // precision for large pixel counts.
            strVar = theINI.getPrivateProfileString(strFileName, "PixelsInCyanSupply", null);
            if (strVar != null)
                dPixelsInCyanSupply = (new Double(strVar.trim())).doubleValue();

            strVar = theINI.getPrivateProfileString(strFileName, "PixelsInMagentaSupply", null);
            if (strVar != null)
                dPixelsInMagentaSupply = (new Double(strVar.trim())).doubleValue();

            strVar = theINI.getPrivateProfileString(strFileName, "PixelsInYellowSupply", null);
            if (strVar != null)
                dPixelsInYellowSupply = (new Double(strVar.trim())).doubleValue();

            strVar = theINI.getPrivateProfileString(strFileName, "PixelsInBlackSupply", null);
            if (strVar != null)
                dPixelsInBlackSupply = (new Double(strVar.trim())).doubleValue();
        }
        catch (Exception ex)
        {   ex.printStackTrace(); }
    }
}
