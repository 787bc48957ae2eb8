/*
 * Wraps one JavaMail folder as a PEC folder. Every query either reads all messages or runs a
 * JavaMail search, then passes the hits through doExtractMessages, which converts each one with
 * MessageAdapter and points it back at this folder. The date-bounded variants combine a
 * received-date window with the same header test, so filtering happens in the JavaMail search
 * rather than in memory. JavaMail failures are logged and rethrown as PecException. Nothing here
 * opens the folder; it is used in whatever state the caller gives it.
 */
package com.draroria.legal.it.pec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import org.apache.log4j.Logger;

/**
 * Un folder di messaggi PEC implementata usando JavaMail
 *
 */
public class Folder implements PecFolder {

    Logger _logger = Logger.getLogger(Folder.class);

    /**
     * The wrapped JavaMail folder is shared by every query and is closed only through closeFolder.
     */
    private javax.mail.Folder _folder;

    /**
     * Costruttore
     * @param folder Il folder JavaMail
     */
    public Folder(javax.mail.Folder folder) {
        _folder = folder;
    }
    
    public String getFolderName() {
        return _folder.getFullName();
    }
    
    public void closeFolder() throws PecException {
        try {
            // Passing true expunges messages marked deleted while closing. The PecException thrown
            // on failure has no message or cause, so only the log keeps the error text.
            _folder.close(true);
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException();
        }
    }

    /**
     * Converts hits in the order JavaMail returns them. Since extractPecMessage throws for
     * anything that is not multipart/signed or application/pkcs7-mime, one non-PEC message in the
     * array makes the whole call fail with no partial list. Setting the folder is what lets each
     * Message later run its acceptance and delivery lookups against this folder.
     */
    private List<PecMessage> doExtractMessages(javax.mail.Message[] mimeMessages) throws PecException {
        List<PecMessage> messages = new ArrayList<>();
        for (javax.mail.Message mimeMessage : mimeMessages) {
            Message message = MessageAdapter.extractPecMessage((MimeMessage)mimeMessage);
            message.setFolder(this);
            messages.add(message);
        }
        return messages;
    }

    @Override
    public List<PecMessage> getMessages() throws PecException {
        try {
            return doExtractMessages(_folder.getMessages());
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> getMessages(Date fromDate, Date toDate) throws PecException {
        try {
            // The window is open at the start and closed at the end: a message must be received
            // strictly after fromDate and at or before toDate.
            ReceivedDateTerm gt = new ReceivedDateTerm(ReceivedDateTerm.GT, fromDate);
            ReceivedDateTerm lt = new ReceivedDateTerm(ReceivedDateTerm.LE, toDate);
            AndTerm betweenTerm = new AndTerm(gt, lt);
            return doExtractMessages(_folder.search(betweenTerm));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchAcceptanceNotifications() throws PecException {
        try {
            // Acceptance receipts are recognised by an X-Ricevuta header containing accettazione.
            // HeaderTerm matches a substring of the header value, ignoring case.
            HeaderTerm ricevuta = new HeaderTerm("X-Ricevuta", "accettazione");
            return doExtractMessages(_folder.search(ricevuta));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchAcceptanceNotifications(Date fromDate, Date toDate) throws PecException {
        try {
            HeaderTerm ricevuta = new HeaderTerm("X-Ricevuta", "accettazione");
            ReceivedDateTerm gt = new ReceivedDateTerm(ReceivedDateTerm.GT, fromDate);
            ReceivedDateTerm lt = new ReceivedDateTerm(ReceivedDateTerm.LE, toDate);
            AndTerm betweenTerm = new AndTerm(gt, lt);
            // Both the date window and the header test must hold for a message to be returned.
            AndTerm andTerm = new AndTerm(betweenTerm, ricevuta);
            return doExtractMessages(_folder.search(andTerm));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchDeliveryNotifications() throws PecException {
        try {
            HeaderTerm ricevuta = new HeaderTerm("X-Ricevuta", "consegna");
            return doExtractMessages(_folder.search(ricevuta));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchDeliveryNotifications(Date fromDate, Date toDate) throws PecException {
        try {
            HeaderTerm ricevuta = new HeaderTerm("X-Ricevuta", "consegna");
            ReceivedDateTerm gt = new ReceivedDateTerm(ReceivedDateTerm.GT, fromDate);
            ReceivedDateTerm lt = new ReceivedDateTerm(ReceivedDateTerm.LE, toDate);
            AndTerm betweenTerm = new AndTerm(gt, lt);
            AndTerm andTerm = new AndTerm(betweenTerm, ricevuta);
            return doExtractMessages(_folder.search(andTerm));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchErrorNotifications() throws PecException {
        try {
            // Error notices are marked by the X-Trasporto header, not by X-Ricevuta.
            HeaderTerm errore = new HeaderTerm("X-Trasporto", "errore");
            return doExtractMessages(_folder.search(errore));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    @Override
    public List<PecMessage> fetchErrorNotifications(Date fromDate, Date toDate) throws PecException {
        try {
            HeaderTerm errore = new HeaderTerm("X-Trasporto", "errore");
            ReceivedDateTerm gt = new ReceivedDateTerm(ReceivedDateTerm.GT, fromDate);
            ReceivedDateTerm lt = new ReceivedDateTerm(ReceivedDateTerm.LE, toDate);
            AndTerm betweenTerm = new AndTerm(gt, lt);
            AndTerm andTerm = new AndTerm(betweenTerm, errore);
            return doExtractMessages(_folder.search(andTerm));
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage());
        }
    }

    /**
     * Returns null instead of an empty list when nothing matches, and getMessageById and Message's
     * notification lookups test for that null. The PecException thrown here carries the JavaMail
     * error's own cause, not the error itself.
     */
    protected List<PecMessage> searchMessagesBySearchTerm(SearchTerm searchTerm) throws PecException {
        try {
            javax.mail.Message[] messages = _folder.search(searchTerm);
            if (messages.length == 0) return null;

            return doExtractMessages(messages);
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage(), ex.getCause());
        }
    }

    @Override
    public List<PecMessage> searchMessagesBySubject(String subject) throws PecException {
        // SubjectTerm also matches a case-insensitive substring, so the subject Invio matches Re:
        // invio fattura. No match gives null.
        return searchMessagesBySearchTerm(new SubjectTerm(subject));
    }

    @Override
    public PecMessage getMessageById(String messageId) throws PecException {
        try {
            MessageIDTerm messageIDTerm = new MessageIDTerm(messageId);
            List<PecMessage> messages = searchMessagesBySearchTerm(messageIDTerm);
            // If several messages share the Message-ID, the first in search order is returned.
            if (messages == null) return null;
            return messages.get(0);
        } catch (PecException ex) {
            _logger.error(ex.getMessage());
            // The PecException from the search is wrapped again as the cause of a new one.
            throw new PecException(ex);
        }
    }
    
    public PecMessage getMessageNumber(int number) throws PecException {
        PecMessage result = null;
        try {
            // JavaMail numbers messages from 1, so the first message in the folder is number 1.
            result = MessageAdapter.extractPecMessage((MimeMessage)_folder.getMessage(number));
            result.setFolder(this);
        } catch (MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex.getMessage(), ex.getCause());
        }        
        return result;
    }

    @Override
    public byte[] getMessageContents(String messageId) throws PecException {
        try {
            MessageIDTerm messageIDTerm = new MessageIDTerm(messageId);
            javax.mail.Message[] messages = _folder.search(messageIDTerm);
            // Returns null when no message has that Message-ID. Otherwise the first match is
            // written out in full, headers and body, as raw RFC 822 bytes. This path skips the PEC
            // conversion, so it also works for messages that are not PEC.
            if (messages.length == 0) return null;
            javax.mail.Message message = messages[0];

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            message.writeTo(outputStream);
            return outputStream.toByteArray();
        } catch (MessagingException | IOException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex);
        }
    }
}
