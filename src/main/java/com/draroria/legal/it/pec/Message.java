package com.draroria.legal.it.pec;

import com.draroria.legal.it.pec.data.Postacert;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.mail.search.AndTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.SearchTerm;

/**
 * Un messaggio PEC
 *
 */
public class Message implements PecMessage {

    private String         _subject;
    private Date           _sentDate;
    private Date           _receivedDate;
    private Address        _from;
    private List<Address>  _recipients;
    private List<Address>  _toRecipients;
    private List<Address>  _ccRecipients;
    private Postacert      _daticert;
    private PecFolder      _folder;
    private String         _messageId;
    private List<Attachment>   _attachments;
    private Map<String, String> _headers;
    private int            _messageNumber;
    private String         _body;

    private Object         _content;
    private String         _contentType;

    /** 
     * Il soggetto del messaggio
     * @return Il soggetto del messaggio
     */
    @Override
    public String getSubject() {
        return _subject;
    }

    /** 
     * Il soggetto del messaggio
     * @param subject Il soggetto del messaggio
     */
    @Override
    public void setSubject(String subject) {
        _subject = subject;
    }

    /** 
     * La data dell'invio del messaggio
     * @return La data dell'invio del messaggio
     */
    @Override
    public Date getSentDate() {
        return _sentDate;
    }

    /** 
     * La data dell'invio del messaggio
     * @param sentDate La data dell'invio del messaggio
     */
    @Override
    public void setSentDate(Date sentDate) {
        _sentDate = sentDate;
    }

    /** 
     * La data di ricezione del messaggio
     * @return La data di ricezione del messaggio
     */
    @Override
    public Date getReceivedDate() {
        return _receivedDate;
    }

    /** 
     * La data di ricezione del messaggio
     * @param receivedDate La data di ricezione del messaggio
     */
    @Override
    public void setReceivedDate(Date receivedDate) {
        _receivedDate = receivedDate;
    }

    /** 
     * Il mittente
     * @return Il mittente
     */
    @Override
    public Address getFrom() {
        return _from;
    }

    /** 
     * Il mittente
     * @param from Il mittente
     */
    @Override
    public void setFrom(Address from) {
        _from = from;
    }

    /**
     * La lista de destinatari di un certo tipo
     * @param type Il tipo di destinatario
     * @return La lista de destinatari
     */
    @Override
    public List<Address> getRecipients(RecipientType type) {
        // Only TO and CC are handled; any other type returns null. Both lists are the ones set
        // separately, not filtered from getAllRecipients.
        if (type == RecipientType.TO) {
            return getToRecipients();
        }
        else if (type == RecipientType.CC) {
            return getCcRecipients();
        }
        else return null;
    }

    /**
     * La lista di tutti i destinatari
     * @return La lista di tutti i destinatari
     */
    @Override
    public List<Address> getAllRecipients() {
        // This list is set independently of the To and Cc lists, and nothing here keeps the three
        // consistent.
        return _recipients;
    }

    /**
     * La lista di tutti i destinatari
     * @param recipients La lista di tutti i destinatari
     */
    @Override
    public void setRecipients(List<Address> recipients) {
        this._recipients = recipients;
    }

    /** 
     * L'id del messaggio
     * @return L'id del messaggio
     */
    @Override
    public String getMessageId() {
        return _messageId;
    }

    /** 
     * L'id del messaggio
     * @param messageId l'id del messaggio
     */
    @Override
    public void setMessageId(String messageId) {
        this._messageId = messageId;
    }

    /** 
     * La lista degli allegati
     * @return La lista degli allegati
     */
    @Override
    public List<Attachment> getAttachments() {
        return _attachments;
    }

    /** 
     * La lista degli allegati
     * @param attachments La lista degli allegati
     */
    @Override
    public void setAttachments(List<Attachment> attachments) {
        this._attachments = attachments;
    }

    @Override
    public void addAttachment(Attachment attachment) {
        // setAttachments must have supplied a modifiable list first. That list is stored as given,
        // so additions show up in the caller's list too.
        this._attachments.add(attachment);
    }

    /** 
     * Gli headers del messaggio
     * @return Gli headers del messaggio
     */
    @Override
    public Map<String, String> getHeaders() {
        return _headers;
    }

    /** 
     * L'header del messaggio
     * @param headerName Il nome dell'header
     * @return L'header del messaggio
     */
    @Override
    public String getHeader(String headerName) {
        // Holds one value per header name, with exact-case lookup, and needs setHeaders first.
        // After MessageAdapter extraction, a repeated header keeps only its last value.
        return _headers.get(headerName);
    }

    /** 
     * Gli headers del messaggio
     * @param headers Gli headers del messaggio
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        this._headers = headers;
    }

    /**
     * The JavaMail message number in the source folder, copied at extraction.
     */
    public int getMessageNumber() {
        return _messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this._messageNumber = messageNumber;
    }

    @Override
    public Object getContent() {
        return _content;
    }

    @Override
    public void setContent(Object content) {
        this._content = content;
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this._contentType = contentType;
    }

    @Override
    public PecFolder getFolder() {
        return _folder;
    }

    @Override
    public void setFolder(PecFolder folder) {
        this._folder = folder;
    }

    @Override
    public Postacert getDatiCert() {
        return _daticert;
    }

    @Override
    public void setDatiCert(Postacert daticert) {
        this._daticert = daticert;
    }

    /**
     * Returns null when there is no Message-ID. Otherwise it searches this message's folder, which
     * must be a Folder. It looks for an acceptance receipt whose X-Riferimento-Message-ID equals
     * this message's Message-ID.
     */
    @Override
    public PecMessage getAcceptanceNotification() throws PecException {
        if (getMessageId() == null) return null;

        SearchTerm ricevutaTerm = new HeaderTerm("X-Ricevuta", "accettazione");
        SearchTerm messageId = new HeaderTerm("X-Riferimento-Message-ID", getMessageId());

        AndTerm andTerm = new AndTerm(messageId, ricevutaTerm);
 
        List<PecMessage> result = ((Folder)getFolder()).searchMessagesBySearchTerm(andTerm);
        return (result != null && result.size() > 0 ? result.get(0) : null);
    }

    /**
     * Same lookup as getAcceptanceNotification, but for the delivery receipt. Only the first match
     * is returned.
     */
    @Override
    public PecMessage getDeliveryNotification() throws PecException {
        if (getMessageId() == null) return null;

        SearchTerm ricevutaTerm = new HeaderTerm("X-Ricevuta", "consegna");
        SearchTerm messageId = new HeaderTerm("X-Riferimento-Message-ID", getMessageId());

        AndTerm andTerm = new AndTerm(messageId, ricevutaTerm);
 
        List<PecMessage> result = ((Folder)getFolder()).searchMessagesBySearchTerm(andTerm);
        return (result != null && result.size() > 0 ? result.get(0) : null);
    }

    /**
     * This is a substring test on X-Ricevuta, so any value containing accettazione counts.
     * MessageAdapter uses these three checks to decide whether to read the nested original
     * message.
     */
    @Override
    public boolean isAcceptanceNotification() {
        return (getHeaders().get("X-Ricevuta") != null &&
                getHeaders().get("X-Ricevuta").contains("accettazione"));
    }

    @Override
    public boolean isDeliveryNotification() {
        return (getHeaders().get("X-Ricevuta") != null &&
                getHeaders().get("X-Ricevuta").contains("consegna"));
    }

    /**
     * Error notices come from X-Trasporto. A message can be neither a receipt nor an error.
     */
    @Override
    public boolean isErrorNotification() {
        return (getHeaders().get("X-Trasporto") != null &&
                getHeaders().get("X-Trasporto").contains("errore"));
    }

    /**
     * L'allegato con il nome indicato
     * @param name Il nome dell'allegato
     * @return L'allegato, o null se non presente
     */
    @Override
    public Attachment getAttachment(String name) {
        // Returns the first attachment whose name equals name exactly; later duplicates are never
        // returned. With no match, get() throws NoSuchElementException, which becomes null.
        try {
            return _attachments.stream().filter(a -> a.getName().equals(name)).findFirst().get();
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

    /**
     * La lista dei destinatari dei messaggi
     * @return La lista dei destinatari dei messaggi
     */
    public List<Address> getToRecipients() {
        return _toRecipients;
    }

    /**
     * La lista dei destinatari dei messaggi
     * @param recipients La lista dei destinatari dei messaggi
     */
    public void setToRecipients(List<Address> recipients) {
        _toRecipients = recipients;
    }

    /**
     * La lista dei destinatari in copia
     * @return La lista dei destinatari in copia
     */
    public List<Address> getCcRecipients() {
        return _ccRecipients;
    }

    /**
     * La lista dei destinatari in copia
     * @param recipients La lista dei destinatari in copia
     */
    public void setCcRecipients(List<Address> recipients) {
        _ccRecipients = recipients;
    }

    /**
     * Il corpo del messaggio
     * @return Il corpo del messaggio
     */
    @Override
    public String getBody() {
        return _body;
    }

    /**
     * Il corpo del messaggio
     * @param body Il corpo del messaggio
     */
    @Override
    public void setBody(String body) {
        _body = body;
    }
}
