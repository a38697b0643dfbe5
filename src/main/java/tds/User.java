package tds;

import java.sql.Connection;
import java.sql.PreparedStatement;

import uadatabase.UaDatabase;

/**
 * The users in the table USERS: each row is a user name and a host name.
 */
public class User
{
	String m_strLastError;

	/**
	 * Stores each row that is not stored yet; the columns are named by the fields' names.
	 */
	public boolean createUsers(TableFields[][] userRecord)
	{
		try (Connection connection = UaDatabase.openConnection())
		{
			for (int i = 0; i < userRecord.length; i++)
			{
				String strColumns = userRecord[i][0].name + ", " + userRecord[i][1].name;
				try (PreparedStatement statement = connection.prepareStatement("MERGE INTO USERS (" + strColumns + ") KEY (" + strColumns + ") VALUES (?, ?)"))
				{
					statement.setString(1, userRecord[i][0].value);
					statement.setString(2, userRecord[i][1].value);
					statement.executeUpdate();
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			m_strLastError = ex.toString();
			return false;
		}
	}

	public String getLastError()
	{
		return m_strLastError;
	}
}
