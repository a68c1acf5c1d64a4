package tdi.mail;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import tdi.file.TdiFileUtilities;
import tdi.trazas.Trazador;

/**
 * Extrae los correos de una cuenta POP3.
 * Toda la información relativa a los correos que tiene el 
 * buzón se pueden encontrar en rfc-1939.txt.
 */
public class TdiMailReceiver extends Thread
{
	public TdiMailReceiver(TdiMailReceivedListener listener, 
													 String pop3Host, 
													 String user, 
													 String password, 
													 long checkTimeout) throws Exception
	{
		this(listener,pop3Host,user,password,checkTimeout, false);
	}
	/**
	 * Starts the thread at once. checkTimeout is in minutes, and the first check comes only after
	 * one full wait.
	 */
	public TdiMailReceiver(TdiMailReceivedListener listener, 
						   String pop3Host, 
						   String user, 
						   String password, 
						   long checkTimeout,
						   boolean debugOn) throws Exception
	{
		// El thread será de baja prioridad
		setPriority(Thread.MIN_PRIORITY);
		_pop3Host			= pop3Host;
		_user				= user;
		_password			= password;
		_checkTimeout		= checkTimeout;
		_debugOn			= debugOn;	
		// The fields and listener are set before start(), so run() sees them.
		setMailReveivedListener(listener);
		start();
	}
	
	/**
	 * Loops until stopReceiver. Any Throwable, including an interrupted sleep, is logged and the
	 * loop waits again. The stop flag is checked after the sleep too, so a stop during the wait
	 * skips the next check. The sleep is not interrupted, though, so the thread can linger up to
	 * one period.
	 */
	public void run()
	{
		while(true)
		{
			try
			{
			     synchronized(this){if (_stop) break;}
			     // For example, checkTimeout 5 gives 5*60*1000 = 300000 ms. With 0 it polls
			     // without pause.
			     Thread.sleep(_checkTimeout*60*1000);		
			     synchronized(this){if (_stop) break;}
			     
			     Trazador.instancia().log(3, getClass().getName() + ".run() Comienza el proceso de extracción de los mensajes de correo");
			     
				 process();
				 Trazador.instancia().log(3, getClass().getName() + ".run() Fin del proceso de extracción de los mensajes de correo");	         
				 Trazador.instancia().log(3, getClass().getName() + ".run() Hasta dentro de " + _checkTimeout + " minutos no volverá a comenzar el proceso de extracción");		
			}
			catch(Throwable t)
			{
				// Cuando ocurra una excepción se continúa ejecutando pero se
				// mostrará un aviso.
				Trazador.instancia().log(3, getClass().getName() + " run() EXCEPCION: " + t.getMessage());  
			}
		}
	}
	
	// Indica que pare
	public void stopReceiver(){synchronized(this){_stop = true;}}
	// Indica si se debe parar
	private boolean _stop = false;
	
	/**
	 * Synchronized, so it never overlaps another process() call or setMailReveivedListener.
	 */
	public synchronized void process() throws Exception
	{
		Store store				= null;
		Folder folder			= null;
		try
		{
			Properties sysProperties = System.getProperties();    
		    // Una sesión propia sobre las propiedades del sistema (mail.pop3.port, ...): la sesión
		    // por defecto es compartida por toda la JVM
		    Session session = Session.getInstance(sysProperties, null); 
		    session.setDebug(_debugOn);
		    store = session.getStore(_POP_MAIL);
		    ((Service)store).connect(_pop3Host, -1, _user, _password); 
		    folder = store.getDefaultFolder();
		    if (folder == null)
		    {
		    	throw new NullPointerException("No default mail folder");
		    }
		    folder = folder.getFolder(_INBOX);
		    if (folder == null)
		    {
		    	throw new NullPointerException("Unable to get folder: " + folder);
		    }
		    // Read-write is required because deleted flags are applied when the folder is closed
		    // with expunge.
		    folder.open(Folder.READ_WRITE);
		    int totalMessages = folder.getMessageCount();
		    // An empty inbox is closed without expunge. The nulls stop the finally block from
		    // closing it twice.
		    if (totalMessages == 0)
		    {
				_debugMsg(folder + " is empty");
		        folder.close(false);
		        ((Service)store).close();
		        // Ya cerrados, el bloque finally no debe cerrarlos otra vez
		        folder = null;
		        store = null;
		        return;
		    }
		    Message[] messages = folder.getMessages();
			Trazador.instancia().log(3,getClass().getName() + ".process() número de mensajes: " + messages.length);  
	        for (int i = 0; i < messages.length; i++)
	        {
	        	// A failure in one message, including one thrown by the listener, is logged, and
	        	// the loop goes on. The message stays unless it was already flagged.
	        	try
		        {
		        	Vector vAttachFiles 	= new Vector();
		        	Vector txtContents		= new Vector();
		        	Vector htmlContents 	= new Vector();
			    	Trazador.instancia().log(3, getClass().getName() + ".process() : mensaje numero " + i);
		            Address[] fromAddress 			= messages[i].getFrom();
		            Address[] toAddress 			= messages[i].getRecipients(Message.RecipientType.TO);
		            Address[] ccAddress 			= messages[i].getRecipients(Message.RecipientType.CC);
		            Address[] bccAddress 			= messages[i].getRecipients(Message.RecipientType.BCC);
		            String[] from 					= _arrayAddress2ArrayString(fromAddress);
		            String[] to 					= _arrayAddress2ArrayString(toAddress);
		            String[] cc 					= _arrayAddress2ArrayString(ccAddress);
		            String[] bcc 					= _arrayAddress2ArrayString(bccAddress);
		            String subject 					= messages[i].getSubject();
		            Object content 					= messages[i].getContent();
		            
		            try
		            {
		            	// A message that is not multipart is its own only part: HTML text or a file.
		            	if (content instanceof String && messages[i].isMimeType("text/html"))
		            		htmlContents.addElement(content);
		            	else if (content instanceof InputStream)
		            	{
		            		String filename = decode(TdiMail.recompose(messages[i].getFileName()));
		            		if (filename != null && !TdiFileUtilities.isValidName(filename))
		            			throw new Exception("El nombre del fichero no es válido " + filename);
		            		vAttachFiles.addElement(new TdiMailAttach(filename, (InputStream)content));
		            	}
		            	else
		            		processMsg(content,txtContents, htmlContents, vAttachFiles);
		            }
		            catch(Throwable t)
		            {
		            	// No se puede procesar el mensaje se continúa.
		            	// Se deja el mensaje.	
		            	Trazador.instancia().log(3, getClass().getName() + ".process() ERROR No se puede procesar el mensaje: " + t.getMessage() + " (" + t.getClass().getName() + ")");  
		            	// Unparsable content skips the message. It is never passed to the listener
		            	// and stays on the server.
		            	continue;
		            }
		            
		            TdiMailAttach[] attachments		= _vector2ArrayMailAttach(vAttachFiles);
		            String[] txt_contents			= _vector2ArrayString(txtContents);
		            String[] html_contents 			= _vector2ArrayString(htmlContents);
		            // Only the first From address is kept, MIME-decoded. With no From, the value
		            // is "".
		            String f = from.length>0?MimeUtility.decodeText(from[0].toString()):"";
		            TdiMail mail = new TdiMail(f, to, cc, bcc, subject, txt_contents, html_contents, attachments);
					Trazador.instancia().log(0,getClass().getName() + ".process() mensaje[" + i + "]: " + mail);  	
					boolean expunge = false;
					// Without a listener, every message stays on the server.
					if (_listener != null){expunge = _listener.onMail(this, mail);}
					if (expunge) 
					{
						messages[i].setFlag(Flags.Flag.DELETED, true);
						Trazador.instancia().log(3,getClass().getName() + ".process() mensaje[" + i + "] marcado para borrar");  
					}
		        }
		        catch(Exception e)
		        {
		        	// No propagamos la excepción; se sigue con el siguiente mensaje
			    	Trazador.instancia().log(3, getClass().getName() + ".process() EXCEPCION: " + e.getMessage());  
			    	Trazador.instancia().logStack(3, e);
		        }
	        }
		}
		catch(Exception t)
		{
	    	Trazador.instancia().log(3, getClass().getName() + ".process() EXCEPCION: " + t.getMessage());  
	    	Trazador.instancia().logStack(3, t);
		    // Connection-level failures are logged and rethrown. run() then logs them again.
		    throw t;
		}
		finally
		{
		  	// close(true) expunges the messages flagged for deletion.
		  	if (folder != null && folder.isOpen()){folder.close(true);}
		  	if (store != null){((Service)store).close();}
	        Trazador.instancia().log(3, getClass().getName() + ".process() cerrando carpeta");  	
		}
	}
	
	/**
	 * Sorts content into plain text, HTML and attachments, recursing into nested multiparts and
	 * attached messages. Content that is neither a String nor a Multipart adds nothing.
	 */
	private void processMsg(final Object content,Vector txtContents, Vector htmlContents, Vector vAttachFiles) throws Exception
	{
	  if (content instanceof String)
	  {
		  txtContents.addElement(content);
	  }
	  else
	  {
	     if (content instanceof Multipart)
	     {
			  Multipart multi = (Multipart)content;
			  for (int j = 0; j < multi.getCount(); j++)
			  {
			       BodyPart bp = multi.getBodyPart(j);
			       if (!(bp.getContent() instanceof Multipart))
			       {
			      	 Trazador.instancia().log(3, getClass().getName() + " ContentType = " + bp.getContentType());
			       	 // A text part with a file name or sent as attachment, or whose content is not a
			       	 // String, falls through to attachment handling.
			       	 boolean adjunto = bp.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(bp.getDisposition());
			       	 if (!adjunto && bp.isMimeType("text/plain") && bp.getContent() instanceof String)
			       	 {
			       	 	txtContents.addElement(bp.getContent());
					 }
			         else if (!adjunto && bp.isMimeType("text/html") && bp.getContent() instanceof String)
			         {
			         	htmlContents.addElement(bp.getContent());
					 }
	                 else if (bp.isMimeType("text/x-vcard"))
	                 {
	                   // Es un fichero asociado a la tarjeta de visita
	                   // lo ignoramos
				     }
				     else if (bp.getContent() instanceof Message)
				     {
				       // llamada recursiva para procesar el mensaje contenido
				       processMsg(((Message)bp.getContent()).getContent(),txtContents, htmlContents, vAttachFiles);
				     }
				     else
				     {
				         // El resto de partes se tratan como ficheros adjuntos
				         try
				         {
						     String filename = bp.getFileName();
						     filename = TdiMail.recompose(filename);
						     filename = decode(filename);
						     // A null name skips the validity check. An invalid name is logged and
						     // the part dropped.
						     if (filename != null && !TdiFileUtilities.isValidName(filename))
						     {
			    				Trazador.instancia().log(3, getClass().getName() + " processMsg(): El nombre del fichero no es válido " + filename);  	
						     }
						     else
						     {
							     // A failure here fails the whole message, which then stays on the
							     // server.
							     TdiMailAttach attach = new TdiMailAttach(filename, bp.getDataHandler().getInputStream());
							     vAttachFiles.addElement(attach);
					    	 }
				        }
	    				catch (Exception e) 
	    				{
	    					Trazador.instancia().log(3, getClass().getName() + ".process() EXCEPCION: " + e.getMessage());  	
	    					Trazador.instancia().logStack(3, e);
	    					throw e;
				    	}
	                 }
	           }
		       else
		       { // es un MIME anidado dentro de otro
		         processMsg(bp.getContent(),txtContents, htmlContents, vAttachFiles);
		      }
		    }
		  }		
	  }
	}
	
	/**
	 * Synchronized, so it waits for a running process(). The getter is not synchronized.
	 */
	public synchronized void setMailReveivedListener(TdiMailReceivedListener listener){_listener = listener;}
	public TdiMailReceivedListener getMailReceivedListener(){return _listener;}
	
	public void setDebug(boolean state)
	{
		_debugOn = state;
	}
	
	private void _debugMsg(String s)
	{
		if (_debugOn)Trazador.instancia().log(3, getClass().getName() + " " + new Date() + "> " + s);  	
	}
	/**
	 * A null vector gives an empty array, never null.
	 */
	private TdiMailAttach[] _vector2ArrayMailAttach(Vector v)
	{
		if (v == null) return new TdiMailAttach[0];
		TdiMailAttach[] attachments = new TdiMailAttach[v.size()];
		int i = 0;
		for(Enumeration e = v.elements();e.hasMoreElements();)
		{
			attachments[i++] = (TdiMailAttach)e.nextElement();
		}
		return attachments;
	}
	private String[] _vector2ArrayString(Vector v)
	{
		return v == null?new String[0]:(String[])v.toArray(new String[v.size()]);
	}

	/**
	 * A null address list gives an empty array, so TdiMail never receives null recipients from
	 * here.
	 */
	private String[] _arrayAddress2ArrayString(Address[] a)
	{
		if (a == null) return new String[0];
		String[] resul = new String[a.length];
		for(int i=0; i<a.length; i++) resul[i] = a[i].toString();
		return resul;
	}

	// Decodifica una cadena con el formato de javamail
	// Ejemplo =?iso-8859-1?Q?Presentaci=F3n_enfoque_colaboraci=F3n_Empresa_ID-0303?==?iso-8859-1?Q?03?=.pdf
	private static String decode(String source) throws Exception
	{
		// Una parte sin nombre de fichero se guarda sin nombre
		if (source == null) return null;
		StringBuffer text = new StringBuffer();
		for(int i=0,j;i<source.length();)
		{
			j = source.indexOf("=?",i);
			// Si no hemos encontrado nada de =? añadimos lo que falta 
			if (j < 0)
			{
				text.append(source.substring(i));
				break;
			}
			text.append(source.substring(i,j));
			// A partir de aquí seguro que viene =?
			i = j;
			// El ?= final va tras =?juego_de_caracteres?codificación?, pues el texto puede empezar por =
			int k = source.indexOf("?",i+2);
			if (k >= 0) k = source.indexOf("?",k+1);
			j = k < 0 ? -1 : source.indexOf("?=",k+1);
			if (j < 0)
			{
				String msg = "tdi.mail.TdiMailReceiver.decode() ?= not found [" + source + "]";
				Trazador.instancia().log(3, msg);
				throw new Exception(msg);
			}
			String coded = source.substring(i,j+2);
			text.append(decodeString(coded));
			i = j+2;
		}
		return text.toString();
	}
	// Trocea una cadena con formato =?character_encoding?t?text ?= en sus númerosas partes
	// =? character_encoding ? t ? encoded_text ?=
	private static void splitString(String source, StringBuffer characterEncoding,StringBuffer type,StringBuffer text)
	{
		// Requires at least two characters and three '?' after "=?". Otherwise charAt or substring
		// throws. Results are appended to the given buffers.
		if (source.charAt(0) == '=' && source.charAt(1) == '?')
		{
			int a = 1;
			int b = source.indexOf("?",a+1);
			int c = source.indexOf("?",b+1);
			int d = source.indexOf("?",c+1);
			characterEncoding.append(source.substring(a+1,b));
			type.append(source.substring(b+1,c));
			text.append(source.substring(c+1,d));
		}
		else
		{
			characterEncoding.append("");
			type.append("");
			text.append(source);
		}
	}
	// Convierte una cadena en un formato de javamail a texto, con su juego de caracteres
	// y su codificación (Q o B)
	// ejemplo: =?iso-8859-1?Q?Presentaci=F3n_enfoque_colaboraci=F3n_Empresa_ID-0303?=
	private static String decodeString(String source) throws Exception
	{
		return MimeUtility.decodeText(source);
	}
	private String _pop3Host		= "";
	private String _user	 		= "";
	private String _password 		= "";
	private long   _checkTimeout	= 0;
	private boolean _debugOn		= false;
    private TdiMailReceivedListener _listener = null;
	
	private static final String _INBOX		= "INBOX";
	private static final String _POP_MAIL	= "pop3";
	/**
	 * @param _password the _password to set
	 */
	public void set_password(String _password) {
		// Takes effect on the next connection made by process().
		this._password = _password;
	}
	/**
	 * @param _checkTimeout the _checkTimeout to set
	 */
	public void set_checkTimeout(long _checkTimeout) {
		// Read before each sleep, so the new value applies from the next wait.
		this._checkTimeout = _checkTimeout;
	}
	/**
	 * Prints the decoding of sample strings for a manual check.
	 */
	public static void main(String[] args) throws Exception
	{
		String s = "Texto normal " +
		"=?iso-8859-1?Q?Presentaci=F3n_enfoque_colaboraci=F3n_Empresa_ID-0303?=" +
		"=?iso-8859-1?Q?03.pdf?=Continuamos el texto normal";
		System.out.println(TdiMailReceiver.decode(s));
		System.out.println(TdiMailReceiver.decodeString(s));
		StringBuffer encoding	= new StringBuffer();
		StringBuffer type		= new StringBuffer();
		StringBuffer text		= new StringBuffer();
		TdiMailReceiver.splitString(s, encoding,type,text);
		System.out.println("ENCODING [" +encoding + "]");
		System.out.println("TYPE [" +type + "]");
		System.out.println("TEXT [" +text + "]");
		s = "=?windows-1252?Q?Presentaci=F3n_enfoque_colaboraci=F3n_Empresa_ID-0303?=" +
		 "=?iso-8859-1?Q?03.pdf?=";
		System.out.println(TdiMailReceiver.decodeString(s));
		encoding	= new StringBuffer();
		type		= new StringBuffer();
		text		= new StringBuffer();
		TdiMailReceiver.splitString(s, encoding,type,text);
		System.out.println("ENCODING [" +encoding + "]");
		System.out.println("TYPE [" +type + "]");
		System.out.println("TEXT [" +text + "]");
	}
}
