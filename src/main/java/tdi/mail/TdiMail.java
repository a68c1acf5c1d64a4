/*
 * Holds one mail's sender, TO/CC/BCC lists, subject, plain-text and HTML bodies and attachments,
 * as TdiMailReceiver builds them from each POP3 message before handing them to its listener. The
 * subject goes through recompose in both the constructor and setSubject, so it never keeps line
 * breaks or tabs. toString gives a labelled dump for tracing. writeTo saves every attachment into
 * a directory under its own file name.
 */
package tdi.mail;

import java.io.File;

public class TdiMail
{
	/**
	 * Arrays are stored as passed, not copied, so later changes by the caller show through the
	 * getters; toString and writeTo expect them non-null.
	 */
	public TdiMail(String from,
				   String[] to,
				   String[] cc,
				   String[] bcc,
				   String subject,
				   String[] txt_content,
				   String html_content[],
				   TdiMailAttach[] attachments)
	{
		_from	 		= from;
		_to				= to;
		_cc				= cc;
		_bcc			= bcc;
		_subject		= subject;
		_txt_content	= txt_content;
		_html_content	= html_content;
		_attachments	= attachments;
		_subject = recompose(_subject);
	}
	public String getFrom()									{return _from;}
	public void setFrom(String from)						{_from = from;}		
	public String[] getTo()									{return _to;}
	public void setTo(String[] to)							{_to = to;}
	public String[] getCC()									{return _cc;}
	public void setCC(String[] cc)							{_cc = cc;}
	public String[] getBCC()								{return _bcc;}
	public void setBCC(String[] bcc)						{_bcc = bcc;}
	public String getSubject()								{return _subject;}
	public void setSubject(String subject)					
	{
		_subject = subject;
		_subject = recompose(_subject);
	}
	public String[] getTxtContent()							{return _txt_content;}					
	public void setTxtContent(String[] content)				{_txt_content = content;}	
	public String[] getHtmlContent()						{return _html_content;}					
	public void setHtmlContent(String[] content)			{_html_content = content;}	
	public TdiMailAttach[] getAttachments()					{return _attachments;}
	public void setAttachments(TdiMailAttach[] attachments)	{_attachments = attachments;}
	
	/**
	 * Address entries each end with a comma, so to {a,b} gives ">>> to: a,b,". Body parts and
	 * attachment names end with a newline, and null entries print as "null" through
	 * String.valueOf.
	 */
	public String toString()
	{
		StringBuffer s		= new StringBuffer();
		s.append(new StringBuffer(">>> from: ").append(_from).append("\n").toString());
		s.append(">>> to: ");
		for(int i=0;i<_to.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_to[i])).append(",").toString());
		}
		s.append("\n");
		s.append(">>> cc: ");
		for(int i=0;i<_cc.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_cc[i])).append(",").toString());
		}
		s.append("\n");
		s.append(">>> bcc: ");
		for(int i=0;i<_bcc.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_bcc[i])).append(",").toString());
		}
		s.append("\n");
		s.append(new StringBuffer(">>> subject: ").append(_subject).append("\n").toString());
		s.append(">>> txt_contents:\n");
		for(int i=0;i<_txt_content.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_txt_content[i])).append("\n").toString());
		}
		s.append(">>> html_contents:\n");
		for(int i=0;i<_html_content.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_html_content[i])).append("\n").toString());
		}
		s.append(">>> attach: ");
		for(int i=0;i<_attachments.length;i++)
		{
			s.append(new StringBuffer(String.valueOf(_attachments[i].getFileName())).append("\n").toString());
		}
		
		
		return s.toString();
	}
	
	/**
	 * Each name is checked just before its attachment is written, so a bad name stops the loop
	 * with an exception and leaves files already written in place.
	 */
	public void writeTo(String directory) throws Exception
	{
		for(int i=0; i<_attachments.length; i++)
		{
			String name = attachmentName(_attachments[i]);
			_attachments[i].writeTo(new StringBuffer(String.valueOf(directory)).append("/").append(name).toString());			
		}	
	}
	/**
	 * Accepts only a bare file name. Empty, ".", ".." and any name that File.getName would shorten
	 * are rejected, such as "sub/a.pdf", which yields "a.pdf". A null name becomes the text
	 * "null".
	 */
	private static String attachmentName(TdiMailAttach attachment) throws Exception
	{
		String name = String.valueOf(attachment.getFileName());
		if (name.length() == 0 || name.equals(".") || name.equals("..")
			|| !new File(name).getName().equals(name))
		{
			throw new Exception("Invalid attachment file name: " + name);
		}
		return name;
	}
	/**
	 * The folding pairs "\r " and "\n " are replaced first, so the space after a break goes with
	 * it, then lone breaks and tabs. TdiMailReceiver also applies this to attachment file names.
	 */
	static String recompose(String source)
	{
		String temp = tdi.text.StringUtil.replace(source,"\r ","");
		temp = tdi.text.StringUtil.replace(temp,"\n ","");
		temp = tdi.text.StringUtil.replace(temp,"\n","");
		temp = tdi.text.StringUtil.replace(temp,"\r","");
		temp = tdi.text.StringUtil.replace(temp,"\t","");
		return temp;
	}
	private String _from			= "";
	private String[] _to			= null;
	private String[] _cc			= null;
	private String[] _bcc			= null;
	private String _subject			= "";
	private String[] _txt_content	= null;
	private String[] _html_content	= null;
	private TdiMailAttach[] _attachments
									= null;	
}
