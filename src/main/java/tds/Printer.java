/*
 * Reads one printer's download status and writes its download status or last job date in the
 * PRINTERS row whose MAC_ADDRESS matches. Both writes go through merge, so an unknown printer gets
 * a new row and a known one has only that column changed. An exception is caught and its text kept
 * for getLastError, and the method returns false so the caller knows to ask for it.
 */
package tds;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import uadatabase.UaDatabase;

/**
 * A printer's row in the table PRINTERS, found by its MAC address. Each call opens and closes its
 * own connection; a write adds a printer not yet stored.
 */
public class Printer
{
	String m_strLastError;

	public boolean getDownloadStatus(String strMacAddress, Char downloadStatus)
	{
		try (Connection connection = UaDatabase.openConnection();
			PreparedStatement statement = connection.prepareStatement("SELECT DOWNLOAD_STATUS FROM PRINTERS WHERE MAC_ADDRESS = ?"))
		{
			statement.setString(1, strMacAddress);
			ResultSet result = statement.executeQuery();
			// With no row, or a NULL status, the caller's Char keeps whatever it held and the call
			// still returns true.
			if (result.next() && result.getString(1) != null)
				downloadStatus.value = result.getString(1).charAt(0);
			return true;
		}
		catch (Exception ex)
		{
			m_strLastError = ex.toString();
			return false;
		}
	}

	public boolean setDownloadStatus(String strMacAddress, Char downloadStatus)
	{
		return merge("DOWNLOAD_STATUS", strMacAddress, String.valueOf(downloadStatus.value));
	}

	public boolean setLastJobDate(String strMacAddress, TIME lastJobDate)
	{
		// lastJobDate.value must be set: a null calendar throws here, outside merge's try, so the
		// exception reaches the caller instead of becoming a false result.
		return merge("LAST_JOB_DATE", strMacAddress, new Timestamp(lastJobDate.value.getTimeInMillis()));
	}

	public String getLastError()
	{
		return m_strLastError;
	}

	boolean merge(String strColumn, String strMacAddress, Object value)
	{
		try (Connection connection = UaDatabase.openConnection();
			PreparedStatement statement = connection.prepareStatement("MERGE INTO PRINTERS (MAC_ADDRESS, " + strColumn + ") KEY (MAC_ADDRESS) VALUES (?, ?)"))
		{
			statement.setString(1, strMacAddress);
			statement.setObject(2, value);
			statement.executeUpdate();
			return true;
		}
		catch (Exception ex)
		{
			m_strLastError = ex.toString();
			return false;
		}
	}
}
