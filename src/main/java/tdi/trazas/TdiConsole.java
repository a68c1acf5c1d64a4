/*
 * Captures everything written to System.out and System.err, shows it in a Swing window, and also
 * appends it to a log file. init builds the single static console. Its constructor swaps both
 * standard streams for auto-flushing PrintStreams over pipes and starts one daemon ReaderThread
 * per pipe. Each reader reads chunks of up to 1024 bytes and hands every chunk to the event
 * thread, which appends it to the text area and the shared log writer. end must follow init: it
 * restores the original streams, closes the pipes so the readers see end of stream, waits for
 * them, then queues the closing of the log file.
 */
package tdi.trazas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TdiConsole
	extends JFrame
{
	private static final long serialVersionUID = 374636525L;
	/**
	 * Read ends of the pipes behind the replaced System.out and System.err; each is drained by its
	 * own ReaderThread.
	 */
	PipedInputStream piOut;

	PipedInputStream piErr;

	/**
	 * Write ends wrapped by the replacement streams; end() closes them so the readers reach end of
	 * stream.
	 */
	PipedOutputStream poOut;

	PipedOutputStream poErr;

	JTextArea textArea = new JTextArea();

	/**
	 * When true, new text is appended without moving the caret to the end, so the view stops
	 * following output; it is toggled and read only on the event thread.
	 */
	boolean stop = false;

	JButton stopButton;
  
  /**
   * Log file shared by both readers; it stays null if the file cannot be opened, and output then
   * only goes to the window.
   */
  PrintWriter pw = null;

  /**
   * Field initializers run before the constructor body, so these hold the streams that were in
   * place before the console replaced them; end() puts them back.
   */
  PrintStream oldOut = System.out;

  PrintStream oldErr = System.err;

  ReaderThread outReader, errReader;
  
  /**
   * Single instance set by init(); end() dereferences it, so init must run first.
   */
  private static TdiConsole console;
  
  
  /**
   * Opens the console logging to tdiconsole.log; if the constructor throws, the stack trace is
   * printed and console keeps its previous value.
   */
  public static final void init()
  {
    try
    {
      console = new TdiConsole("tdiconsole.log");
    } 
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  
  public static final void init(String filename)
  {
    try
    {
      console = new TdiConsole(filename);
    } 
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  
  public static final void end()
  {
    // Restoring the originals first sends later prints to the old streams instead of into pipes
    // that are about to close.
    System.setOut(console.oldOut);
    System.setErr(console.oldErr);
    try
    {
      console.poOut.close();
      console.poErr.close();
      // The readers pass on what is left in the pipes before the log file is closed.
      console.outReader.join();
      console.errReader.join();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    final PrintWriter pw = console.pw;
    if (pw != null)
    {
      // Queued after the readers' last chunks, which the event thread writes to the file.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          pw.close();
        }
      });
    }
    console.setVisible(false);
    console.dispose();
  }

	
  /**
   * Private, so only init creates the console; the readers start last, once the window and pw
   * already exist.
   */
  private TdiConsole(String filename)
		throws IOException
	{
		piOut = new PipedInputStream();
		poOut = new PipedOutputStream(piOut);
		// Autoflush true makes each println push its bytes into the pipe at once, so text reaches
		// the window line by line.
		System.setOut(new PrintStream(poOut, true));

		piErr = new PipedInputStream();
		poErr = new PipedOutputStream(piErr);
		System.setErr(new PrintStream(poErr, true));

		textArea.setEditable(false);
		textArea.setRows(20);
		textArea.setColumns(50);
		textArea.setWrapStyleWord(true);
		JScrollPane scrollText = new JScrollPane(textArea);

		getContentPane().add(scrollText, BorderLayout.CENTER);
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textArea.setText("");
			}
		});

		JButton copyButton = new JButton("Copy");
		copyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String text = textArea.getText();
				Clipboard clipboard =
					Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(text);
				// A null owner means no notice is given when another program replaces the
				// clipboard contents.
				clipboard.setContents(selection, null);
			}
		});

		stopButton = new JButton("Stop scroll");
		stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stop = !stop;
				if (stop)
				{
					stopButton.setText("Continue scroll");
				}
				else
				{
					stopButton.setText("Stop scroll");
				}
			}
		});

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		buttons.add(clearButton);
		buttons.add(copyButton);
		buttons.add(stopButton);

		getContentPane().add(buttons, BorderLayout.SOUTH);

		pack();
		setVisible(true);
		
		try
    {
		  // Any failure here is ignored and pw stays null; ReaderThread.print then skips file
		  // output.
		  pw = new PrintWriter(new FileOutputStream(filename));
    }
    catch (Exception e)
    {}
    
		outReader = new ReaderThread(this, piOut, pw);
		outReader.start();
		errReader = new ReaderThread(this, piErr, pw);
		errReader.start();
	}

	
  /**
   * Drains one pipe until end of stream, which happens after end() closes the write side and the
   * remaining bytes are read.
   */
  static class ReaderThread
		extends Thread
	{
    PrintWriter file;
    PipedInputStream pi;
    final TdiConsole console;
    final void print(String txt)
    {
      if (file != null)
      {
        file.println(txt);
        file.flush();
      }
    }
    
		ReaderThread(TdiConsole console, PipedInputStream pi, PrintWriter pw)
		{
      this.console = console;
      this.pi = pi;
      this.file = pw;
      // Each reader writes this header, so every start adds two header lines to the log.
      print(new StringBuffer("TDI Web Start ").append(new Date()).toString());
			// Daemon, so a reader that is still running doesn't keep the JVM alive.
			setDaemon(true);
		}

    
		public void run()
		{
      byte[] buf = new byte[1024];
      try
      {
        while (true)
        {
          int len;
          try
          {
            len = pi.read(buf);
          }
          catch (IOException e)
          {
            // "Write end dead" or "Pipe broken": the last thread that wrote has ended. Another
            // thread may write later, so wait for it and read again.
            synchronized (pi) { pi.wait(1000); }
            continue;
          }
          // -1 comes only once the write end is closed and the pipe is empty.
          if (len == -1)
          {
            break;
          }
          final String txt = new String(buf, 0, len);
          // Each chunk goes in its own invokeLater, which the event thread runs in the order queued.
          SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// Saved so that, while scrolling is stopped, the caret and with it the
							// visible position can be put back after the append.
							int caret = console.textArea.getCaretPosition();
							// Written on the event thread, so the file gets chunks in the same
							// order as the window; println adds a line separator after each chunk.
							print(txt);
							console.textArea.append(txt);
							if (!console.stop)
							{
								console.textArea.setCaretPosition(
									console.textArea.getDocument().getLength());
							}
							else
							{
								console.textArea.setCaretPosition(caret);
							}
							/* Set the max number of chars */
							int idealSize = 30000;
							int maxExcess = 1000;
							int excess = console.textArea.getDocument().getLength()
								- idealSize;
							// Trimming waits until the text is at least 1000 chars over 30000,
							// then cuts it back to exactly 30000 from the start: at length 31200
							// the excess is 1200 and the first 1200 chars go; at 30800 nothing is
							// removed.
							if (excess >= maxExcess)
							{
								console.textArea.replaceRange("", 0, excess);
							}
						}
					});
        }
      }
      catch (InterruptedException e)
      {
        // Reached only if the wait in the catch above is interrupted; the reader then stops.
        if (file != null)
        {
          e.printStackTrace(file);
          file.flush();
        }
      }
		}
	}

	
  public static void main(String[] args)
	{
		try
		{
			TdiConsole.init();
			for (int i = 0; i < 1000; i++)
			{
				System.out.println(new StringBuffer(
              "Esta es la prueba ").append(i).append(" de la consola swing que permite sacar los mensajes a pantalla. Esta consola capta los mensajes a System.out y a System.err").toString());
				Thread.sleep(10);
			}
			TdiConsole.end();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
