package snmp.stack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import tds.Int;

import tekutils.JobDataXtended;

/**
 * Reads a printer's job accounting table over SNMPv2c (community "public", UDP port 161). Job n is
 * the n-th job the printer holds, counting from 1 in its jobacct.dat order.
 */
public class SnmpManager
{
	/** The number of jobs the printer holds (Integer32). */
	public static final String JOB_COUNT = "1.3.6.1.4.1.50633.1.1.0";
	/** A SET of this OID clears all job data. */
	public static final String CLEAR_JOBS = "1.3.6.1.4.1.50633.1.2.0";
	/** JOB_ENTRY.c.n is column c of job n (OctetString): c is the place of its name in COLUMNS, from 1. */
	public static final String JOB_ENTRY = "1.3.6.1.4.1.50633.1.3.1";
	/** The columns of a jobacct.dat line, each with the job field it fills. */
	public static final String[][] COLUMNS = {
		{"User name", "m_strUserName"}, {"Host name", "m_strHostName"}, {"Protocol", "m_strProtocol"},
		{"Job name", "m_strFileName"}, {"Pages(Sheets) printed", "m_iSheetsPrinted"},
		{"Pages(sides) printed", "m_iSidesPrinted"}, {"Start time", "m_gcStartTime"}, {"End time", "m_gcEndTime"},
		{"Media type", "m_strMediaType"}, {"Media size", "m_strMediaSize"}, {"Cyan used", "m_dCyanUsed"},
		{"Magenta used", "m_dMagentaUsed"}, {"Yellow used", "m_dYellowUsed"}, {"Black used", "m_dBlackUsed"},
		{"Maintenance Kit Used", "m_dMKUsed"}, {"Staples Used", "m_iStaplesUsed"}};
	static final int END_TIME_COLUMN = 8;
	static final int MAX_BINDINGS = 50;

	/**
	 * Returns the index of the first job that ended after gcAfter, or one past the last job when
	 * none did, and sets jobCount to the number of jobs from there to the last; -1 when the
	 * printer does not answer.
	 */
	public Int getNoOfRecords(String strPrinterIP, GregorianCalendar gcAfter, Int jobCount)
	{
		Int index = new Int();
		index.value = -1;
		try (Snmp snmp = open())
		{
			int iJobs = getJobCount(snmp, strPrinterIP);
			int iFirst = iJobs + 1;
			for (int iStart = 1; iStart <= iJobs && iFirst > iJobs; iStart += MAX_BINDINGS)
			{
				VariableBinding[] endTimes = new VariableBinding[Math.min(MAX_BINDINGS, iJobs - iStart + 1)];
				for (int i = 0; i < endTimes.length; i++)
					endTimes[i] = new VariableBinding(new OID(JOB_ENTRY + "." + END_TIME_COLUMN + "." + (iStart + i)));
				PDU response = get(snmp, strPrinterIP, PDU.GET, endTimes);
				// Backwards, so that iFirst ends on the batch's first job that ended after gcAfter
				for (int i = endTimes.length - 1; i >= 0; i--)
					if (parseDate(response.get(i).getVariable().toString()).after(gcAfter))
						iFirst = iStart + i;
			}
			jobCount.value = iJobs + 1 - iFirst;
			index.value = iFirst;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return index;
	}

	/**
	 * Reads up to jd.length jobs from the given index on and sets jobCount to how many (-1 on a
	 * failure). Returns the index of the next job, 0 after the last.
	 */
	public Int getJobAccTable(String strPrinterIP, Int index, JobDataXtended[] jd, Int jobCount)
	{
		Int next = new Int();
		jobCount.value = -1;
		try (Snmp snmp = open())
		{
			int iJobs = getJobCount(snmp, strPrinterIP);
			int iRead = 0;
			for (; iRead < jd.length && index.value + iRead <= iJobs; iRead++)
			{
				VariableBinding[] cells = new VariableBinding[COLUMNS.length];
				for (int c = 0; c < COLUMNS.length; c++)
					cells[c] = new VariableBinding(new OID(JOB_ENTRY + "." + (c + 1) + "." + (index.value + iRead)));
				PDU response = get(snmp, strPrinterIP, PDU.GET, cells);
				for (int c = 0; c < COLUMNS.length; c++)
				{
					Variable cell = response.get(c).getVariable();
					if (!cell.isException())
						setField(jd[iRead], COLUMNS[c][1], cell.toString().trim());
				}
			}
			jobCount.value = iRead;
			next.value = (index.value + iRead > iJobs) ? 0 : index.value + iRead;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return next;
	}

	public boolean deleteAllJobData(String strPrinterIP)
	{
		try (Snmp snmp = open())
		{
			get(snmp, strPrinterIP, PDU.SET, new VariableBinding(new OID(CLEAR_JOBS), new Integer32(1)));
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	static Snmp open() throws IOException
	{
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		return snmp;
	}

	static int getJobCount(Snmp snmp, String strPrinterIP) throws IOException
	{
		return get(snmp, strPrinterIP, PDU.GET, new VariableBinding(new OID(JOB_COUNT))).get(0).getVariable().toInt();
	}

	static PDU get(Snmp snmp, String strPrinterIP, int iType, VariableBinding... bindings) throws IOException
	{
		CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(strPrinterIP + "/161"), new OctetString("public"));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(1500);
		target.setRetries(1);
		PDU pdu = new PDU();
		pdu.setType(iType);
		pdu.addAll(bindings);
		ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
		PDU response = event.getResponse();
		if (response == null || response.getErrorStatus() != PDU.noError)
			throw new IOException("No SNMP answer from " + strPrinterIP);
		return response;
	}

	/** Sets a job field from its text: "M/D/Y H:M:S" for a time, a trailing '%' dropped from a usage. */
	static void setField(JobDataXtended job, String strField, String strValue) throws ReflectiveOperationException, ParseException
	{
		Field field = job.getClass().getField(strField);
		if (field.getType() == String.class)
			field.set(job, strValue);
		else if (field.getType() == int.class)
			field.setInt(job, Integer.parseInt(strValue));
		else if (field.getType() == double.class)
			field.setDouble(job, Double.parseDouble(strValue.replace("%", "")));
		else
			field.set(job, parseDate(strValue));
	}

	static GregorianCalendar parseDate(String strDate) throws ParseException
	{
		GregorianCalendar gcDate = new GregorianCalendar();
		gcDate.setTime(new SimpleDateFormat("M/d/y H:m:s").parse(strDate));
		return gcDate;
	}
}
