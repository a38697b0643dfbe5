package Midaro;

import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

import tekutils.JobDataXtended;

public class ParseFileTest
{
	@Test(timeout = 10000)
	public void aStartBeyondTheFilesEndParsesNothing()
	{
		PrinterInfo printer = new PrinterInfo();
		// Nothing listens there, so the download is made without a file; the test hands it one.
		printer.PrinterIP = "127.0.0.1:1";
		HTTPDownloadThread download = new HTTPDownloadThread(printer, null);
		BufferedInputStream file = new BufferedInputStream(new ByteArrayInputStream("Job index,User name\n1,bob\n".getBytes()));
		download.Initialize(file);
		assertEquals(0, download.parseFile(file, new JobDataXtended[] {new JobDataXtended()}, 3));
	}
}
