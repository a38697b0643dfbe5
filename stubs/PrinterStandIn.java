// Stand-in for the printer, a device that can't be had here. It serves a jobacct.dat file at
// http://ADDRESS/jobacct.dat (port 80) and the same jobs over SNMPv2c on ADDRESS, UDP port 161,
// under the OIDs that snmp.stack.SnmpManager asks for; a SET of SnmpManager.CLEAR_JOBS empties
// its job list for both. A column whose header is not one of SnmpManager.COLUMNS is not served
// over SNMP.
//
// Usage: PrinterStandIn FILE [ADDRESS] [snmp-only]
// ADDRESS defaults to 127.0.0.1; snmp-only leaves HTTP off. It runs until stopped.

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.sun.net.httpserver.HttpServer;

import snmp.stack.SnmpManager;

public class PrinterStandIn implements CommandResponder
{
	String m_strHeader;
	List<String> m_jobs = new ArrayList<String>();
	// For each of SnmpManager.COLUMNS, its place in the file's lines, -1 when the file lacks it
	int[] m_cellOfColumn = new int[SnmpManager.COLUMNS.length];

	public static void main(String[] args) throws Exception
	{
		start(args);
		Thread.currentThread().join();
	}

	public static void start(String[] args) throws IOException
	{
		List<String> arguments = Arrays.asList(args);
		String strAddress = (args.length > 1 && !args[1].equals("snmp-only")) ? args[1] : "127.0.0.1";
		PrinterStandIn printer = new PrinterStandIn();
		for (String strLine : Files.readAllLines(Paths.get(args[0])))
		{
			if (printer.m_strHeader == null)
				printer.m_strHeader = strLine;
			else if (!strLine.trim().isEmpty())
				printer.m_jobs.add(strLine);
		}
		List<String> header = Arrays.asList(printer.m_strHeader.split(","));
		for (int c = 0; c < SnmpManager.COLUMNS.length; c++)
		{
			printer.m_cellOfColumn[c] = -1;
			for (int i = 0; i < header.size(); i++)
				if (header.get(i).trim().equalsIgnoreCase(SnmpManager.COLUMNS[c][0]))
					printer.m_cellOfColumn[c] = i;
		}

		if (!arguments.contains("snmp-only"))
		{
			HttpServer server = HttpServer.create(new InetSocketAddress(strAddress, 80), 0);
			server.createContext("/jobacct.dat", exchange -> {
				byte[] body = printer.file().getBytes();
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			});
			server.start();
		}
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(strAddress + "/161")));
		snmp.addCommandResponder(printer);
		snmp.listen();
		System.out.println("Printer stand-in on " + strAddress + " with " + printer.m_jobs.size() + " jobs");
	}

	synchronized String file()
	{
		StringBuilder text = new StringBuilder(m_strHeader + "\n");
		for (String strJob : m_jobs)
			text.append(strJob).append('\n');
		return text.toString();
	}

	public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event)
	{
		PDU pdu = event.getPDU();
		if (pdu == null)
			return;
		for (VariableBinding binding : pdu.getVariableBindings())
			binding.setVariable(answer(pdu.getType(), binding.getOid().toDottedString()));
		pdu.setType(PDU.RESPONSE);
		pdu.setErrorStatus(PDU.noError);
		pdu.setErrorIndex(0);
		try
		{
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), pdu, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		event.setProcessed(true);
	}

	Variable answer(int iType, String strOid)
	{
		if (iType == PDU.SET && strOid.equals(SnmpManager.CLEAR_JOBS))
		{
			m_jobs.clear();
			return new Integer32(1);
		}
		if (strOid.equals(SnmpManager.JOB_COUNT))
			return new Integer32(m_jobs.size());
		if (strOid.startsWith(SnmpManager.JOB_ENTRY + "."))
		{
			String[] place = strOid.substring(SnmpManager.JOB_ENTRY.length() + 1).split("\\.");
			int iColumn = Integer.parseInt(place[0]) - 1;
			int iJob = Integer.parseInt(place[place.length - 1]) - 1;
			if (place.length == 2 && iColumn >= 0 && iColumn < m_cellOfColumn.length && m_cellOfColumn[iColumn] >= 0 && iJob >= 0 && iJob < m_jobs.size())
			{
				String[] cells = m_jobs.get(iJob).split(",");
				if (m_cellOfColumn[iColumn] < cells.length)
					return new OctetString(cells[m_cellOfColumn[iColumn]].trim());
			}
		}
		return Null.noSuchInstance;
	}
}
