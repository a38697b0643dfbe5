/*
 * Stores costed jobs in JOBS as a single JDBC batch over the connection that UaDatabase's
 * constructor opened. Each job's fields are bound to the twenty columns in order, and calendars
 * are turned into timestamps on the way.
 */
package uadatabase;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

import tekutils.JobDataXtended;

/**
 * Stores costed jobs in the table JOBS.
 */
public class UaJobDb extends UaDatabase
{
	/**
	 * Stores the first iCount jobs.
	 */
	public boolean saveToJobTable(JobDataXtended[] jobs, int iCount)
	{
		// If the constructor could not connect, m_connection is null and this throws a
		// NullPointerException, which is caught below.
		try (PreparedStatement statement = m_connection.prepareStatement("INSERT INTO JOBS (MAC_ADDRESS, PRINTER_MODEL, USER_NAME, HOST_NAME, PROTOCOL, FILE_NAME, SHEETS_PRINTED, SIDES_PRINTED, START_TIME, END_TIME, MEDIA_TYPE, MEDIA_SIZE, CYAN_USED, MAGENTA_USED, YELLOW_USED, BLACK_USED, MK_USED, STAPLES_USED, FUSER_USAGE, JOB_COST) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			// iCount must not exceed jobs.length. A count of 0 runs an empty batch and returns
			// true.
			for (int i = 0; i < iCount; i++)
			{
				JobDataXtended job = jobs[i];
				statement.setString(1, job.m_strMacAddress);
				statement.setString(2, job.m_strPrnModel);
				statement.setString(3, job.m_strUserName);
				statement.setString(4, job.m_strHostName);
				statement.setString(5, job.m_strProtocol);
				statement.setString(6, job.m_strFileName);
				statement.setInt(7, job.m_iSheetsPrinted);
				statement.setInt(8, job.m_iSidesPrinted);
				statement.setTimestamp(9, toTimestamp(job.m_gcStartTime));
				statement.setTimestamp(10, toTimestamp(job.m_gcEndTime));
				statement.setString(11, job.m_strMediaType);
				statement.setString(12, job.m_strMediaSize);
				statement.setDouble(13, job.m_dCyanUsed);
				statement.setDouble(14, job.m_dMagentaUsed);
				statement.setDouble(15, job.m_dYellowUsed);
				statement.setDouble(16, job.m_dBlackUsed);
				statement.setDouble(17, job.m_dMKUsed);
				statement.setInt(18, job.m_iStaplesUsed);
				statement.setDouble(19, job.m_dFuserUsage);
				statement.setFloat(20, job.m_fJobCost);
				statement.addBatch();
			}
			// Rows reach the database only here, so a bad value in any job makes the whole call
			// return false.
			statement.executeBatch();
			return true;
		}
		catch (Exception ex)
		{
			// With no connection the constructor's message is kept and not replaced by the
			// NullPointerException.
			if (m_connection != null)
				m_strLastError = ex.toString();
			return false;
		}
	}

	static Timestamp toTimestamp(GregorianCalendar gcTime)
	{
		// A job with no start or end time is stored with NULL in that column.
		return gcTime == null ? null : new Timestamp(gcTime.getTimeInMillis());
	}
}
