/*
 * Fills a PrinterInfo with fixed identity values and a last-job time, then passes it to one
 * background download thread and keeps the main thread alive by sleeping. The HTTP thread is built
 * first, and its conn flag decides whether that thread runs or an SNMP thread is started in its
 * place.
 */
import Midaro.PrinterInfo;

class Driver
{
    PrinterInfo thePrinter = new PrinterInfo();

    public Driver()
    {
        thePrinter.MacAddress = "00:00:aa:84:01:1a";
        // The printer.ip system property overrides the address, and the literal is used only when
        // that property is unset.
        thePrinter.PrinterIP = System.getProperty("printer.ip", "10.255.114.132");
        thePrinter.PrinterModel = "Phaser 7700DN";
        thePrinter.ClearAllJobs = false;

        // Epoch milliseconds, printed both raw and as a Date.
        long tMillis = 929683020000L;
        System.out.println(tMillis);
        java.util.Date tDate = new java.util.Date(tMillis);
        System.out.println(tDate);

        // LastJobDate is set to the same instant that was just printed.
        thePrinter.LastJobDate = new java.util.GregorianCalendar();
        thePrinter.LastJobDate.setTime(tDate);
    }

    public static void main(String[] args)
    {
        Driver theDriver = new Driver();
        tekutils.DownloadDataDialog progressDlg = null;

        // Prefer HTTP download when reachable, otherwise fall back to SNMP
        Midaro.HTTPDownloadThread myThread = new Midaro.HTTPDownloadThread(theDriver.thePrinter, progressDlg);
        // conn is read right after construction, so the HTTP thread's constructor decides the
        // transport, and neither thread gets a progress dialog.
        if (myThread.conn)
            try
            {
                myThread.start();
            }
            catch (Exception ex)
            {}
        else
        {
            new Midaro.SNMPDownloadThread(theDriver.thePrinter, progressDlg).start();
        }

        System.out.println("In the MAIN");
        try
        {
            // Sleeping 500,000,000 ms (about 5.8 days) keeps main from returning while the
            // download thread works. An interrupt ends the wait and goes straight to Bye.
            Thread.sleep(500000000);
        }
        catch (Exception ex)
        {}
        System.out.println("Bye");
    }
}
