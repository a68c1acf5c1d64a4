/*
 * Serves small HTML monitoring pages, choosing one from the request's action parameter. Requests
 * can list every thread in the JVM, show one thread's stack, or show heap figures, and any other
 * value gets a menu of links. Thread discovery climbs from the current thread's group to the
 * topmost group and then walks every subgroup recursively, collecting threads into a list. Thread
 * names and request text go through escapeHtml before being written. main is a standalone demo
 * that runs two threads against one shared counter.
 */
package tdi.trazas;

import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


public class MonitorServlet extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		System.out.println("Inicializando MonitorServlet...");
		Trazador.instancia().current(1);
	}

	public void destroy()
	{
		System.out.println("Destruyendo MonitorServlet...");
		Trazador.instancia().current(1);
	}

	public void service(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, java.io.IOException 
	{
		// A missing or unknown action falls through to the default menu.
		String action = req.getParameter("action");

		// Calling equals on the literal makes a null action safe and sends it to the default
		// branch.
		if ("ViewThreadStack".equals(action))
		{
			execViewThreadStack(req, res);
		}
		else if ("ViewAllThreads".equals(action))
		{
			execViewAllThreads(req, res);
		}
		else if ("ViewMemory".equals(action))
		{
			execViewMemory(req, res);
		}
		else
		{
			execDefaultAction(req, res);
		}
	}

	private void execDefaultAction (HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, java.io.IOException 
	{
		// The menu links only the list and memory pages; stack pages are reached from the links in
		// the thread list.
		ServletOutputStream out = res.getOutputStream();

		out.println("<html>");
		out.println("<body>");
		out.println("<OL>");
		out.println("<LI><A href='?action=ViewAllThreads'>Ver todos los threads</A></LI>");
		out.println("<LI><A href='?action=ViewMemory'>Ver consumo de memoria</A></LI>");
		out.println("</OL>");
		out.println("</body>");
		out.println("</html>");

		out.flush();
	}

	private void execViewThreadStack(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, java.io.IOException 
	{
		ServletOutputStream out = res.getOutputStream();

		String threadName = req.getParameter("threadName");
		// A null name never matches, because getName().equals(null) is false, so t is null and the
		// message shows the text "null".
		Thread t = getThreadByName(threadName);

		if (t == null)
		{
			out.println("No existe el thread " + escapeHtml(threadName));
			out.flush();
			return;
		}

		out.println("<html>");
		out.println("<body>");
		out.println("<P><B>Pila del thread " + escapeHtml(threadName) + "</B>");
		out.println("<HR>");

		// The stack is a snapshot taken at this moment, and is zero-length for a thread that is
		// not alive.
		StackTraceElement[] stack = t.getStackTrace();

		out.println("<OL>");
		for (int i = 0; i < stack.length; i++)
		{
			out.println("<LI>" + escapeHtml(stack[i].toString()) + "</LI>");
		}
		out.println("</OL>");

		out.println("<A href='?action=ViewThreadStack&threadName=" + escapeHtml(threadName) 
			+ "'>Refrescar</A>");
		out.println("</body>");
		out.println("</html>");

		out.flush();
	}

	private void execViewAllThreads(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, java.io.IOException 
	{
		ServletOutputStream out = res.getOutputStream();
		// The list is rebuilt on every request, so it reflects the threads alive at that moment.
		ArrayList allThreads = getAllThreads();
		Thread t;

		out.println("<html>");
		out.println("<body>");

		out.println("<OL>");
		for (int i = 0; i < allThreads.size(); i++)
		{
			t = (Thread)allThreads.get(i);
			out.println("<LI><A href='?action=ViewThreadStack&threadName=" + escapeHtml(t.getName()) 
				+ "'>" + escapeHtml(t.getName()) + "</A></LI>");
		}
		out.println("</OL>");

		out.println("</body>");
		out.println("</html>");

		out.flush();
	}

	private void execViewMemory(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, java.io.IOException
	{
		ServletOutputStream out = res.getOutputStream();
		out.println("<html>");
		out.println("<body>");

		// All figures are in bytes: total is the heap currently reserved, max is the limit it may
		// grow to, and ocupada is the reserved part in use, for example total 64 MB with 16 MB
		// free gives 48 MB.
		long free = Runtime.getRuntime().freeMemory();
		long max  = Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		long ocupada = total-free;

		out.println("<OL>");
		out.println("<LI>Memoria libre:" + free + "</LI>");
		out.println("<LI>Memoria máxima:" + max + "</LI>");
		out.println("<LI>Memoria total:" + total + "</LI>");
		out.println("<LI>Memoria ocupada:" + ocupada + "</LI>");
		out.println("</OL>");

		out.println("</body>");
		out.println("</html>");

		out.flush();
	}

	// Escapes text taken from the request before writing it into the HTML page
	private static String escapeHtml(String text)
	{
		// Returns the same text string concatenation would produce for null.
		if (text == null) return "null";

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
				// Covers the characters that matter both in element content and in quoted
				// attribute values.
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static Thread getThreadByName (String name)
	{
		Thread t;
		
		ArrayList allThreads = getAllThreads();

		for (int i = 0; i < allThreads.size(); i++)
		{
			t = (Thread)allThreads.get(i);
			// The first thread with a matching name wins, so when names repeat only one of those
			// threads can be shown.
			if (t.getName().equals(name)) return t;
		}

		return null;
	}

	private static ArrayList getAllThreads()
	{
		// Climbs until getParent() returns null so the walk starts at the topmost group and sees
		// every thread.
		ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
		
		while ( root.getParent() != null ) {
			root = root.getParent();
		}

		ArrayList threads = new java.util.ArrayList();

		visit( root, 0, threads);

		return threads;
	}

	private static void visit( ThreadGroup group, int level, ArrayList threadList)
	{

		int numThreads = group.activeCount();
		// activeCount is only an estimate, so the array is doubled, and enumerate's return value
		// bounds the loop; recurse is false so each group adds only its direct threads and
		// subgroups are covered by visit below without duplicates.
		Thread[] threads = new Thread[numThreads*2];
		numThreads = group.enumerate(threads, false);
		
		for (int i=0; i<numThreads; i++) {
			Thread thread = threads[i];

			threadList.add(thread);
		}

		int numGroups = group.activeGroupCount();
		ThreadGroup[] groups = new ThreadGroup[numGroups*2];
		// Same doubling and counting as for threads, then each direct subgroup is visited one
		// level deeper.
		numGroups = group.enumerate(groups, false);

		for (int i=0; i<numGroups; i++)
		{
			visit(groups[i], level+1, threadList);
		}
	}

	/**
	 * Starts two threads that each run 20000 calls of 1000 steps on the same counter with no
	 * synchronization, one adding and one subtracting; each prints the value it sees when it
	 * finishes.
	 */
	public static void main (String[] args)
	{
		final class Counter
		{
			private int c = 0;

			public void inc() { for (int i = 0; i < 1000; i++) c++; }
			public void dec() { for (int i = 0; i < 1000; i++) c--; }
			public int getValue() { return c; }
		}

		final Counter counter = new Counter();

		class Incrementer extends Thread
		{
			Counter c;

			public Incrementer(Counter c)
			{
				this.c = c;
			}

			public void run()
			{
				for (int i = 0; i < 20000; i++) 
				{
					c.inc();
				}
		
				System.out.println("Termina incrementer: " + c.getValue());
			}
		}

		final Incrementer inc = new Incrementer(counter);

		class Decrementer extends Thread
		{
			Counter c;

			public Decrementer(Counter c)
			{
				this.c = c;
			}

			public void run()
			{
				for (int i = 0; i < 20000; i++) 
				{
					c.dec();
				}
		
				System.out.println("Termina decrementer: " + c.getValue());
			}
		}

		final Decrementer dec = new Decrementer(counter);

		inc.start();
		dec.start();
	}
}
