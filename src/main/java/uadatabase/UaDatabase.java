package uadatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to the program's database, whose URL is the setting uadatabase.url (by default the
 * file uadatabase in the folder the program starts from). The tables are made on first use.
 */
public class UaDatabase
{
	protected Connection m_connection;
	protected String m_strLastError;

	public UaDatabase()
	{
		try
		{
			m_connection = openConnection();
		}
		catch (SQLException ex)
		{
			m_strLastError = ex.getMessage();
		}
	}

	public static Connection openConnection() throws SQLException
	{
		Connection connection = DriverManager.getConnection(System.getProperty("uadatabase.url", "jdbc:h2:./uadatabase"));
		try (Statement statement = connection.createStatement())
		{
			statement.execute("RUNSCRIPT FROM 'classpath:/uadatabase/schema.sql'");
		}
		return connection;
	}

	public String getLastErrorString()
	{
		return m_strLastError;
	}

	public void closeConnection()
	{
		try
		{
			if (m_connection != null)
				m_connection.close();
		}
		catch (SQLException ex)
		{
			m_strLastError = ex.getMessage();
		}
	}
}
