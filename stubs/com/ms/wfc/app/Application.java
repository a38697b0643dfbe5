// Stand-in for the old Windows UI framework's Application, which can't be had here: only the
// call the program makes.
package com.ms.wfc.app;

public class Application
{
	/**
	 * The folder the program was started from.
	 */
	public static String getStartupPath()
	{
		return System.getProperty("user.dir");
	}
}
