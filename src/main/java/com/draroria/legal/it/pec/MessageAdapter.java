/*
 * Converts between JavaMail MIME messages and the PEC Message model, in both directions.
 * extractPecMessage reads a received signed PEC envelope: it copies the subject, dates, addresses,
 * headers and certified data, then chooses which part to parse for the body and attachments.
 * exstractMimeMessage goes the other way, filling a caller-supplied MimeMessage from a PecMessage
 * and building a multipart when there are attachments. The private helpers turn JavaMail headers,
 * addresses and parsed attachments into the model's own types. The class holds no state beyond its
 * logger.
 */
package com.draroria.legal.it.pec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.mail.util.MimeMessageParser;
import org.apache.log4j.Logger;

/**
 * Factory per trasformare un oggetto MimeMessage in un oggetto {@link Message}
 *
 */
public class MessageAdapter {

    private static final Logger _logger = Logger.getLogger(MessageAdapter.class);

    /**
     * Estrae un messaggio MIME a partire da un oggetto {@link PecMessage}
     * @param message Il messaggio PEC
     * @param mimeMessage Il messaggio MIME
     * @return Il messaggio MIME
     * @throws PecException Eccezione in caso di errore
     */
    public static MimeMessage exstractMimeMessage(PecMessage message, MimeMessage mimeMessage) throws PecException {
        // Precondition: the message must have a From address and a non-null TO list. A null in
        // either throws and comes back as a PecException, as does any other failure in this block.
        try {
            mimeMessage.setSubject(message.getSubject());
            mimeMessage.setFrom(new InternetAddress(message.getFrom().getAddress(), message.getFrom().getName()));
            mimeMessage.setSentDate(message.getSentDate());
            // The content set here stands when there are no attachments; with attachments it is
            // replaced by the multipart built below.
            mimeMessage.setContent(message.getContent(), message.getContentType());

            List<Address> toRecipients = message.getRecipients(PecMessage.RecipientType.TO);
            if (toRecipients.size() > 0)
            {
                doSetMimeMessageRecipients(mimeMessage, toRecipients, javax.mail.Message.RecipientType.TO);
            }
            List<Address> ccRecipients = message.getRecipients(PecMessage.RecipientType.CC);
            if (ccRecipients != null && ccRecipients.size() > 0)
            {                
                doSetMimeMessageRecipients(mimeMessage, ccRecipients, javax.mail.Message.RecipientType.CC);
            }

            if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                Multipart multipart = new MimeMultipart();
                MimeBodyPart contentPart = new MimeBodyPart();
                // The body becomes the first part, so the attachments always follow it.
                contentPart.setContent(message.getContent(), message.getContentType());
                multipart.addBodyPart(contentPart);
            
                for(Attachment attach : message.getAttachments())
                {
                    MimeBodyPart attachmentPart = new MimeBodyPart();
                    attachmentPart.setDataHandler(new DataHandler(attach.getDataSource()));
                    // The attachment name serves as both file name and Content-ID, so two
                    // attachments with the same name share a Content-ID.
                    attachmentPart.setFileName(attach.getName());
                    attachmentPart.setContentID(attach.getName());
                    multipart.addBodyPart(attachmentPart);                
                }
                
                mimeMessage.setContent(multipart);
            }
           
            return mimeMessage;
        } catch (Exception ex) {
            _logger.error("Errore nella conversione del messaggio in MimeMessage");
            throw new PecException(ex);
        }
    }

    /**
     * Adds recipients in list order. Any failure, such as a display name that cannot be encoded,
     * is logged to java.util.logging and swallowed. Recipients before it stay added, the rest of
     * the list is skipped, and the conversion carries on.
     */
    private static MimeMessage doSetMimeMessageRecipients(MimeMessage mime, List<Address> recipients, javax.mail.Message.RecipientType type) {
        try {
            for(Address recipient : recipients)
            {
                mime.addRecipient(
                    type,
                    new InternetAddress(recipient.getAddress(), recipient.getName())
                );
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(MessageAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return mime;
    }

    /**
     * Costruisce un oggetto {@link Message} a partire da un oggetto MimeMessage
     * @param mimeMessage Il MimeMessage associato ad un messaggio PEC
     * @return Il messaggio PEC
     * @throws PecException Eccezione in caso di errore
     */
    public static Message extractPecMessage(MimeMessage mimeMessage) throws PecException {
        // Accepts only multipart/signed or application/pkcs7-mime. Anything else throws with the
        // content type in the message. Every error is rewrapped, keeping its message, with the
        // error itself as the cause.
        Message message = new Message();
         
        try {
            // Only these two content types are accepted as PEC envelopes.
            if (mimeMessage.isMimeType("multipart/signed") || mimeMessage.isMimeType("application/pkcs7-mime")) {
            	message.setSubject(mimeMessage.getSubject());
            	message.setMessageNumber(mimeMessage.getMessageNumber());
            	message.setReceivedDate(mimeMessage.getReceivedDate());
                message.setSentDate(mimeMessage.getSentDate());
                message.setFrom(doExtractFrom(mimeMessage.getFrom()));
            	message.setMessageId(mimeMessage.getMessageID());
            	// This is null when no part anywhere in the tree is the daticert.xml XML
            	// attachment.
            	message.setDatiCert(MessageUtils.extractDatiCertXML(mimeMessage));

                message.setContent(mimeMessage.getContent());
                message.setContentType(mimeMessage.getContentType());

                // Headers must be set before the notification checks below, which read them; those
                // checks would throw on a null header map.
                message.setHeaders(doExtractAllHeaders(mimeMessage.getAllHeaders()));
                message.setRecipients(doExtractRecipients(mimeMessage.getAllRecipients()));
                message.setToRecipients(doExtractRecipients(mimeMessage.getRecipients(javax.mail.Message.RecipientType.TO)));
                // Each recipient list is null when the envelope has no address of that kind,
                // because JavaMail returns null for a missing recipient header.
                message.setCcRecipients(doExtractRecipients(mimeMessage.getRecipients(javax.mail.Message.RecipientType.CC)));
   
                MimeMessage original = mimeMessage;
                // Receipts and error notices are parsed as they are, while an ordinary PEC message
                // is parsed from the original message nested in it as postacert.eml. For example,
                // a message with X-Ricevuta: consegna keeps original equal to the envelope.
                if (!message.isAcceptanceNotification() && !message.isDeliveryNotification() && !message.isErrorNotification()) {
                    original = MessageUtils.extractOriginalMessage(mimeMessage);
                }
                // One parse serves both the attachments and the plain text body.
                MimeMessageParser mimeMessageParser = new MimeMessageParser(original).parse();
                message.setAttachments(doExtractAttachments(mimeMessageParser));
                
                message.setBody(mimeMessageParser.getPlainContent());

           } else throw new PecException("NO Pec [" + mimeMessage.getContentType() + "]");
        } catch (Exception ex) {
            _logger.error("Errore nella conversione del messaggio in PecMessage");
            throw new PecException(ex.getMessage(), ex);
        }
        return message;
    }

    /**
     * Header names are stored as sent and used as exact keys. When a name repeats, as with several
     * Received headers, only the last value read is kept.
     */
    private static Map<String, String> doExtractAllHeaders(Enumeration e) {
        Map<String, String> result = new HashMap<>();
        while (e.hasMoreElements()) {
            Header header = (Header)e.nextElement();
            result.put(header.getName(), header.getValue());
        }
        return result;
    }

    /**
     * Only the first From address is used, so from must be non-null and non-empty. A sender with
     * no display name gets a null name.
     */
    private static Address doExtractFrom(javax.mail.Address[] from) {
        return new Address(
            ((InternetAddress)from[0]).getAddress(),
            ((InternetAddress)from[0]).getPersonal()
        );
    }

    /**
     * Null in gives null out. Each recipient gives its address and its display name apart.
     */
    private static List<Address> doExtractRecipients(javax.mail.Address[] recipients) {
        if (recipients == null) return null;
        List<Address> result = new ArrayList();
        for (javax.mail.Address recipient : recipients) {
            result.add(new Address(
                ((InternetAddress)recipient).getAddress(),
                ((InternetAddress)recipient).getPersonal()
            ));
        }
        return result;
    }

    /**
     * Returns an empty list, never null, when the parser finds no attachments. Each Attachment
     * wraps the parser's own DataSource and takes its name from it.
     */
    private static List<Attachment> doExtractAttachments(MimeMessageParser mimeMessageParser) throws PecException {
        try {
            ArrayList<Attachment> result = new ArrayList<>();
	    if (mimeMessageParser.hasAttachments()) { 
	        mimeMessageParser.getAttachmentList().stream()
                             .map(a -> {
                                Attachment attach = new Attachment();
                                attach.setName(a.getName());
                                attach.setDataSource(a);
                                return attach;
                             })
                             .forEach(a -> result.add(a));
	    }
            return result;
        } catch (Exception ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex);
        }
    }
}
