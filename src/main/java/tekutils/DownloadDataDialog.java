/*
 * Packs a progress bar above a Cancel button. Pressing Cancel only sets bCancel to true, so any
 * stopping depends on code that reads that field.
 */
package tekutils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Shows the progress of the downloads; its Cancel button asks them to stop.
 */
public class DownloadDataDialog extends JDialog implements ActionListener
{
	public JProgressBar JProgressBar1 = new JProgressBar();
	public JButton JButton1 = new JButton("Cancel");
	/**
	 * Nothing here clears the flag once it is set.
	 */
	public boolean bCancel = false;

	public DownloadDataDialog()
	{
		setTitle("Downloading job data");
		getContentPane().add(JProgressBar1, BorderLayout.CENTER);
		getContentPane().add(JButton1, BorderLayout.SOUTH);
		JButton1.addActionListener(this);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		bCancel = true;
	}
}
