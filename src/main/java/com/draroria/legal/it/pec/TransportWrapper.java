/*
 * Sends PecMessage objects through a JavaMail transport. Each one is converted to a MimeMessage
 * bound to the stored session and sent to every recipient the MimeMessage carries. The generated
 * Message-ID is then copied back into the caller's object.
 */
package com.draroria.legal.it.pec;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

class TransportWrapper extends ServiceWrapper<javax.mail.Transport> implements Transport 
{

	private static final Logger _logger = Logger.getLogger(TransportWrapper.class);
	
    
    private Session _session;
    
    TransportWrapper(javax.mail.Transport transport, Session session)
    {
        super(transport);
        _session = session;
    }

    @Override
    public PecMessage send(PecMessage message) throws PecException
    {
        try
        {
            final MimeMessage mimeMessage = MessageAdapter.exstractMimeMessage(message, new MimeMessage(_session));

            _service.sendMessage(mimeMessage, mimeMessage.getAllRecipients());

            // set messageId
            message.setMessageId(mimeMessage.getMessageID());
            
        }
        catch (Exception e)
        {
        	_logger.error("Impossibile inviare il messaggio");
            throw new PecException(e);
        }
        
        // Returns the same instance that was passed in, now carrying the Message-ID.
        return message;
    }
}
