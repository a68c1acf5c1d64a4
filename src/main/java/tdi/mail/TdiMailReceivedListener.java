/*
 * When onMail returns true, TdiMailReceiver marks that message deleted.
 */
package tdi.mail;

public interface TdiMailReceivedListener
{
	public boolean onMail(TdiMailReceiver mr, TdiMail mail) throws Exception;
}
