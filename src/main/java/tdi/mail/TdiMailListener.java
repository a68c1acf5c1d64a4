/*
 * One callback taking a mail's addresses, subject, text, attachment list and the exception.
 */
package tdi.mail;

public interface TdiMailListener
{
	public void onSendError(String from, 
							String[] to, 
							String[] cc, 
							String[] bcc, 
							String subject, 
							String text, 
							String[] attachs,
							Exception e);	
}
