package tdi.net;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Minimal SMTP client with one recipient per send and no authentication. Every failure is reported
 * as false rather than thrown.
 */
public class TdiSendMailer 
{ 
  private String _mailhost;
  private String _sender;
  
  public TdiSendMailer(String mailhost, String sender) 
  { 
    _mailhost=mailhost; 
    _sender=sender; 
  };
  public boolean send(String receiver, String subject, String message) 
  { 
    Socket socket=null;
    
    try 
    {
      // The port is 25 unless setPort was called before send; the short is read as unsigned.
      socket=new Socket(_mailhost,_port & 0xFFFF);
      PrintStream out=new PrintStream(socket.getOutputStream());
      DataInputStream in=new DataInputStream(socket.getInputStream());
      // Each command is followed by expect, so every reply is read before the next command is
      // sent.
      expect(in, "220", "no greeting");
      out.print("HELO " + InetAddress.getLocalHost().getHostName() + "\r\n");
      expect(in, "250", "helo");
      out.print("MAIL FROM:<" + quitarSaltos(_sender) + ">\r\n");
      expect(in, "250", "mail from");
      out.print("RCPT TO:<" + quitarSaltos(receiver) + ">\r\n");
      expect(in, "250", "rcpt to");
      out.print("DATA\r\n");
      expect(in, "354", "data");
      out.print("Subject: "+quitarSaltos(subject));
      // fin de la cabecera y línea vacía que la separa del cuerpo
      out.print("\r\n\r\n");
      BufferedReader is=new BufferedReader(new StringReader(message));
      String ln;
      while ((ln=is.readLine())!=null)
      {
        // The server strips the leading dot of every line, and a line holding only "." would end
        // DATA early, so a leading dot is doubled. Other lines go out unchanged.
        if (ln.startsWith("."))
          ln="."+ln;
        out.print(ln+"\r\n");
      }
      // CRLF, dot, CRLF closes the message body.
      out.print("\r\n.\r\n");
      expect(in, "250", "end of data");
      out.print("QUIT\r\n");
      expect(in, "221", "quit");
      return(true);
    } 
    catch (Exception e)
    { 
      System.out.println("TdiSendMailer.sendMail() - 1");
      System.out.println(e.getMessage()); 
      e.printStackTrace();
      return(false); 
    } finally
    {
      try
      {
        if (socket!=null)
          socket.close();
      } catch (Exception e)
      {
        System.out.println("TdiSendMailer.sendMail() - 2");
        // A return in finally overrides the try result, so a failure closing the socket yields
        // false even after QUIT succeeded.
        return(false); 
      }
    }
  };
  public void setPort(short port) { _port=port; };

  // Evita que un valor con saltos de línea inyecte órdenes o cabeceras SMTP
  private static String quitarSaltos(String valor)
  {
    // null passes through, and when concatenated into a command it becomes the text "null".
    if (valor==null)
      return(null);
    return(valor.replace('\r',' ').replace('\n',' '));
  };

  private void expect(DataInputStream in, String expected, String msg) throws Exception 
  { 
    // The first reply line must start with expected, or an Exception carrying msg and the line is
    // thrown. A closed connection gives null here, the startsWith call throws, and send reports
    // false.
    String lastline=in.readLine();
    
    if (!lastline.startsWith(expected))
      throw new Exception(msg+":"+lastline);
    // Salta las líneas de continuación de una respuesta multilínea
    while (lastline!=null && lastline.startsWith(expected+"-"))
      lastline=in.readLine();
  };
  private short _port=25;
  
  public static void main(String[] arg)
  {
    TdiSendMailer mailer=new TdiSendMailer("smtp.example","remitente@correo.example");
    
    mailer.send("destinatario@correo.example","prueba","Esto es una prueba de envio de mail");
  };
};
