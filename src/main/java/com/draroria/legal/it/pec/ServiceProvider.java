/*
 * Builds ready-to-connect mail services on top of JavaMail. getStore maps the protocol to IMAP or
 * POP3 settings, enables STARTTLS on request and wraps the session's store in StoreWrapper.
 * getTransport sets authentication and timeouts for the given transport protocol and wraps the
 * transport, together with its session, in TransportWrapper. Neither method connects; callers
 * still call connect and later close.
 */
package com.draroria.legal.it.pec;

import java.util.Properties;

import javax.mail.Session;

import org.apache.log4j.Logger;

public class ServiceProvider
{

    private static final String    SMTP_AUTHORIZATION_REQUIRED_VALUE_DEFAULT = "true";

    private static final String    SMTP_CONNECTION_TIMEOUT_VALUE_DEFAULT     = "60000";     // 60 secondi

    private static final String    SMTP_TRANSMISSION_TIMEOUT_VALUE_DEFAULT   = "120000";    // 2 minuti

    public static final String     IMAP                                      = "IMAP";

    public static final String     POP3                                      = "POP3";

	private static final Logger _logger = Logger.getLogger(Folder.class);
	
	public static Store getStore(boolean useStartTLS, String protocol) throws PecException 
	{
		try
		{
			String defaultProtocol;
			// Matching is by prefix and ignores case. For example, "imaps" becomes "IMAPS", which
			// starts with IMAP, so the property key uses "imap" while the store itself is still
			// requested as "imaps".
			if (protocol.toUpperCase().startsWith(IMAP))
			{
				defaultProtocol = "imap";
			}
			else if (protocol.toUpperCase().startsWith(POP3))
			{
				defaultProtocol = "pop3";
			}
			else
			{
				// Thrown inside the try, so the catch below logs it and wraps it in a second
				// PecException.
				throw new PecException("Errore: protocollo non supportato");
			}
			
			Properties p = new Properties();
            p.put(String.format("mail.%s.starttls.enable", defaultProtocol), useStartTLS);
			return new StoreWrapper(Session.getInstance(p).getStore(protocol.toLowerCase()));
		}
		catch (Exception e)
		{
			_logger.error("Errore: impossibile recuperare la connessione in ingresso");
			throw new PecException(e);
		}
	}
	
	public static Transport getTransport(String protocol) throws PecException
	{
		try
		{
			Properties p = new Properties();
			p.setProperty( "mail.transport.protocol", protocol);

			p.setProperty(String.format("mail.%s.auth", protocol), SMTP_AUTHORIZATION_REQUIRED_VALUE_DEFAULT);
			p.setProperty(String.format("mail.%s.connectiontimeout", protocol), SMTP_CONNECTION_TIMEOUT_VALUE_DEFAULT);
			p.setProperty(String.format("mail.%s.timeout", protocol), SMTP_TRANSMISSION_TIMEOUT_VALUE_DEFAULT);			
			
			Session session = Session.getInstance(p);
			return new TransportWrapper(session.getTransport(protocol), session);
		}
		catch (Exception e)
		{
			_logger.error("Errore: impossibile recuperare la connessione in uscita");
			throw new PecException(e);
		}
	}
}
