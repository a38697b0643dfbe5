package tekutils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads an INI file as the Windows profile calls do: sections and keys are matched without regard
 * to case, and the default is given when the file, the section or the key is absent.
 */
public class WinINISupport
{
	String m_strFileName;

	public WinINISupport(String strFileName)
	{
		m_strFileName = strFileName;
	}

	/**
	 * The number that the value's leading digits make, 0 when it has none.
	 */
	public int getPrivateProfileInt(String strSection, String strKey, int iDefault)
	{
		String strValue = getPrivateProfileString(strSection, strKey, null);
		if (strValue == null)
			return iDefault;
		int iValue = 0;
		for (int i = 0; i < strValue.length() && Character.isDigit(strValue.charAt(i)); i++)
			iValue = iValue * 10 + Character.digit(strValue.charAt(i), 10);
		return iValue;
	}

	public String getPrivateProfileString(String strSection, String strKey, String strDefault)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(m_strFileName)))
		{
			boolean bInSection = false;
			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				strLine = strLine.trim();
				int iEquals = strLine.indexOf('=');
				if (strLine.startsWith("[") && strLine.endsWith("]"))
					bInSection = strLine.substring(1, strLine.length() - 1).trim().equalsIgnoreCase(strSection);
				else if (bInSection && iEquals > 0 && strLine.substring(0, iEquals).trim().equalsIgnoreCase(strKey))
					return strLine.substring(iEquals + 1).trim();
			}
		}
		catch (IOException ex)
		{}
		return strDefault;
	}
}
