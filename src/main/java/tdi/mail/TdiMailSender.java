package tdi.mail;

import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import tdi.trazas.Trazador;

/**
 *  Clase que permite enviar mensajes de correo electrónico.
 *  Utiliza el SMTP.
 *  Permite enviarlos en el mismo thread o en otro tipo daemon.
 *  Con posibilidad de informar al llamador de errores en el envio.
 */
public class TdiMailSender extends Thread
{
	private Session _session = null;
	private boolean _background = false;
	private boolean _stop = false;
	/**
	 * FIFO queue of OnSendErrorData for background sending. It is only touched through the
	 * synchronized addMessage/removeMessage, which lock the same monitor as the _stop flag.
	 */
	private Vector _pendingMessages = new Vector();
	private TdiMailListener _listener = null;


	/**
	 *  Constructor.
	 *  @param smtpHost String ip del servidor de correo, SMTP
	 *  @param background boolean si se envian en otro thread
	 */
	public TdiMailSender(String smtpHost, boolean background)
	{
		// Session debug output is off by default.
		this(smtpHost, false, background);
	}

	/**
	 *  Constructor.
	 *  @param smtpHost String ip del servidor de correo, SMTP
	 *  @param debug boolean si hay debug
	 *  @param background boolean si se envian en otro thread
	 */
	public TdiMailSender(String smtpHost, boolean debug, boolean background)
	{
		// Las propiedades del sistema (mail.smtp.port, ...) con el host de este emisor
		Properties props = (Properties) System.getProperties().clone();
		props.put("mail.smtp.host",smtpHost);

		// Una sesión propia: la sesión por defecto es compartida por toda la JVM
		_session = Session.getInstance(props,null);
		_session.setDebug(debug);

		_background = background;

		// Only background mode starts the thread. In foreground mode run() never executes and
		// send() delivers directly. As a daemon, the thread does not keep the JVM alive, so
		// messages still queued at exit are never sent.
		if(_background)
		{
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
			start();
		}
	}

	/**
	 *  Establece el escuchador de envio de mensajes.
	 *  @param listener TdiMailListener es quien recibe las notifiaciones de error de les enviados
	 */
	public void setListener(TdiMailListener listener)
	{
		_listener = listener;
	}

	/**
	 *  Anula el establecimiento del escuchador de envio de mensajes.
	 */
	public void removeListener()
	{
		_listener = null;
	}

	/**
	 *  Encola un mensaje para enviar.
	 *  @param data OnSendErrorData información nerecesaria para enviarlo
	 */
	private synchronized void addMessage(OnSendErrorData data)
	{
		_pendingMessages.addElement(data);
	}

	/**
	 *  Decola un mensaje a enviar.
	 *  @return OnSendErrorData información nerecesaria para enviarlo
	 */
	private synchronized OnSendErrorData removeMessage()
	{
		// Returns null when the queue is empty, which ends the drain loop in run().
		OnSendErrorData data = null;

		if(_pendingMessages.size() > 0)
		{
			data = (OnSendErrorData) _pendingMessages.elementAt(0);
			_pendingMessages.removeElementAt(0);
		}
		return data;
	}

	/**
	 *  Método heredado de Thread. Lo redefinimos
	 *  obtiene un mensaje de la cola y lo envia.
	 */
	public void run()
	{
		OnSendErrorData data;

		// _stop is checked only here, after a full sleep and drain. desconectar() therefore takes
		// effect only after this sleep of up to 10 s and the whole drain have finished. Anything
		// still queued then stays unsent.
		while(true)
		{
			// Comprobación del STOP
			synchronized(this)
			{
				if(_stop) return;
			}

			// Un tiempo antes de mirar si hay algo que leer
			try
			{
				// Polls the queue every 10000 ms, that is 10 s. An interrupt only shortens this
				// wait.
				sleep(10000);
			}
			catch(InterruptedException ex) {}

			// Envio todos los mensajes en espere
			data = removeMessage();
			// Drains everything queued so far in one pass. A failed message is logged and
			// reported, not requeued, and the loop moves on to the next one.
			while(data != null && data._msg != null)
			{
				try
				{
					Transport.send(data._msg);
				}
				catch(Exception ex)
				{
					Trazador.instancia().log(3, getClass().getName()+" No se puede enviar el mensaje: "+ex.getMessage());
					// The listener receives the copies kept in OnSendErrorData, not the message
					// itself, plus the delivery exception.
					if(_listener != null && data != null) _listener.onSendError(data._from, data._to, data._cc, data._bcc, data._subject, data._content, data._attachFilenames, ex);
					ex.printStackTrace();
				}
				data = removeMessage();
			}
		}
	}

	/**
	 *  Desconexion. Marca al THREAD para que pare.
	 */
	synchronized public void desconectar()
	{
		// Only raises the flag. The thread returns at its next check at the top of run().
		_stop = true;
	}

	/**
	 *  Convierte un array de string a un array de InternetAddress
	 *  @param address String[] las direccioes a convertir
	 *  @return InternetAddress[]
	 *  @exception Exception si no puede convertirlos
	 */
	public InternetAddress[] string2InternetAddress(String[] address) throws Exception
	{
		// A null array yields an empty one, so callers can test length instead of null.
		if(address == null) return (new InternetAddress[0]);

		InternetAddress[] resul = new InternetAddress[address.length];

		for(int i=0;i<address.length;i++)
		{
			// One malformed address makes the InternetAddress constructor throw, which aborts the
			// whole conversion.
			resul[i] = new InternetAddress(address[i]);
		}
		return resul;
	}

	/**
	 * Envio el mensadje con los datos pasados por parametro.
	 * @param from String emisor del correo
	 * @param to String[] a quien esata dirigido el correo
	 * @param cc String[] a quien esata dirigido el correo (copia carbon)
	 * @param bcc String[] a quien esta dirigido el correo (copia carbon sin mostrar)
	 * @param subject String asunto del correo
	 * @param content String contenido
	 * @param attachFilenames String[] ficheros a enviar con el mensaje
	 * @exception Exception no pudo ser enviado
	 */
	public void send(String from, String[] to, String[] cc, String[] bcc, String subject, String content, String[] attachFilenames) throws Exception
	{
		// With no recipients in any of the three lists, returns without building or sending
		// anything.
		if(		(to == null || to.length == 0) &&
				(cc == null || cc.length == 0) &&
				(bcc == null || bcc.length == 0))
			return;

		// The message is fully built before the foreground/background choice. Bad addresses or
		// content therefore throw in the caller's thread in both modes.
		MimeMessage msg = new MimeMessage(_session);

		// get sender (us)
		InternetAddress fromAddress = new InternetAddress(from);
		Trazador.instancia().log(4, getClass().getName()+".send() fromAddres="+fromAddress.toString());
		msg.setFrom(fromAddress);

		// adds recipients
		InternetAddress[] toAddress = string2InternetAddress(to);
		if(toAddress.length > 0) msg.setRecipients(Message.RecipientType.TO, toAddress);
		
		InternetAddress[] ccAddress = string2InternetAddress(cc);
		if(ccAddress.length > 0) msg.setRecipients(Message.RecipientType.CC, ccAddress);
		
		InternetAddress[] bccAddress = string2InternetAddress(bcc);
		if(bccAddress.length > 0) msg.setRecipients(Message.RecipientType.BCC, bccAddress);

		// Setting the Subject and Content Type
		msg.setSubject(subject, "iso-8859-1");
		
		// Si tiene fichero(s) adjunto(s) se añade cada uno de ellos
		if((attachFilenames != null) && (attachFilenames.length > 0))
		{
			// First part is the plain-text body, then one part per file, named after the file.
			// File contents are read when the message is written out. In background mode the files
			// must still exist when the thread sends, up to about 10 s later.
			Multipart mp = new MimeMultipart();
			
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setContent(content, "text/plain");
			mp.addBodyPart(mbp1);

			for (int i=0; i<attachFilenames.length; i++)
			{
				MimeBodyPart mbpi = new MimeBodyPart();
				FileDataSource fdsi = new FileDataSource(attachFilenames[i]);
				mbpi.setDataHandler(new DataHandler(fdsi));
				mbpi.setFileName(fdsi.getName());
				mp.addBodyPart(mbpi);
			}
			
			msg.setContent(mp);
		}
		else
		{
			msg.setContent(content, "text/plain");
		}

		if(!_background)
		{
			// Foreground delivery: with a listener set, a failure is reported to it and swallowed;
			// without one, it is rethrown to the caller.
			try {Transport.send(msg);}
			catch(Exception ex)
			{
				if(_listener == null)
					throw ex;
				else
					_listener.onSendError(from, to, cc, bcc, subject, content, attachFilenames, ex);
			}
		}
		else
		{
			// Background delivery: the caller never sees delivery errors. They reach only the
			// listener, if one is set when the thread sends.
			OnSendErrorData data = new OnSendErrorData(msg, from, to, cc, bcc, subject, content, attachFilenames);
			addMessage(data);
		}
	}

	// ***********************************************************************
	// Clase para pasar información en errores al escuchador.
	class OnSendErrorData
	{
		/**
		 * Holds the built message plus copies of the caller's arguments. Because the arrays are
		 * copied, later changes to the caller's arrays do not alter what the listener receives.
		 */
		MimeMessage _msg = null;
		String _from = null;
		String[] _to = null;
		String[] _cc = null;
		String[] _bcc = null;
		String _subject = null;
		String _content = null;
		String[] _attachFilenames = null;

		OnSendErrorData(MimeMessage msg, String from, String[] to, String[] cc, String[] bcc, String subject, String content, String[] attachFilenames)
		{
			_msg = msg;

			_from = (from != null) ? new String(from) : null;

			if(to != null)
			{
				_to = new String[to.length];
				for(int i=0;i<to.length;i++) _to[i] = new String(to[i]);
			}
			if(cc != null)
			{
				_cc = new String[cc.length];
				for(int i=0;i<cc.length;i++) _cc[i] = new String(cc[i]);
			}
			if(bcc != null)
			{
				_bcc = new String[bcc.length];
				for(int i=0;i<bcc.length;i++) _bcc[i] = new String(bcc[i]);
			}
			if(attachFilenames != null)
			{
				_attachFilenames = new String[attachFilenames.length];
				for(int i=0;i<attachFilenames.length;i++) _attachFilenames[i] = new String(attachFilenames[i]);
			}

			_subject = (subject != null) ? new String(subject) : null;
			_content = (content != null) ? new String(content) : null;
		}
	}

	/**
	 *  Para probar la clase
	 */
	public static void main(String[] args)
	{
		try
		{
			// Foreground mode, so send() delivers immediately and any failure reaches the catch
			// below.
			TdiMailSender sender = new TdiMailSender("smtp.example", false);

			sender.send("emisor@mail.example",
						new String[] { "destino@mail.example" },
						null,
						new String[] { "copia1@mail.example", "copia2@mail.example" },
						"Para D. Pedro Martin Sanz",
						"Estimado Sr Pedro,\n en mi última reunión con el alcalde de Valladolid, me han hablado de usted. Y la impresión es muy grata. Le pediría que se sirviera comparecer ante mí el próximo viernes 13 del corriente. \nTodos los datos y detalles de la comparecencia los tiene en el teléfono 900000000. \nUn saludo. \nM.G.Lopez. Presidente", null);

			System.out.println("Mensaje enviado");
		}
		catch(Exception ex)
		{
			System.out.println("Error:" + ex.getMessage());
			Trazador.instancia().log(3, "TdiMailSender: ERROR " + ex.toString());
		}
	}
}
