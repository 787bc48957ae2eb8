/*
 * Describes a PEC message as a mutable bean holding sender, recipients by type, dates, subject,
 * body, typed content, headers and attachments. It also holds the folder the message came from and
 * its parsed certification data (Postacert). Predicates classify the message as an acceptance,
 * delivery or error notification. The two notification getters return the related receipt message
 * and can fail with PecException. RecipientType is a small serializable set of two constants, TO
 * and CC, that come back as the same instances after serialization.
 */
package com.draroria.legal.it.pec;

import com.draroria.legal.it.pec.data.Postacert;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PecMessage
{
	//
	// --- accessors ------------------------------------------------------------------------------------------------------
	//
	
	String getSubject();
	void setSubject(String subject);

	Date getSentDate();
	void setSentDate(Date sentDate);

	Date getReceivedDate();
	void setReceivedDate(Date receivedDate);

	Address getFrom();
	void setFrom(Address from);

	List<Address> getRecipients(RecipientType type);
	List<Address> getAllRecipients();
	void setRecipients(List<Address> recipients);

	//
	// --- folder ---------------------------------------------------------------------------------------------------------
	//
	
	PecFolder getFolder();
	void setFolder(PecFolder folder);

	//
	// --- notifications --------------------------------------------------------------------------------------------------
	//
	
	Postacert getDatiCert();
	void setDatiCert(Postacert datiCert);
	
	PecMessage getAcceptanceNotification() throws PecException;
	PecMessage getDeliveryNotification() throws PecException;
	
	//
	// --- message-id -----------------------------------------------------------------------------------------------------
	//
	
	String getMessageId();
	void setMessageId(String messageId);

	//
	// --- attachments and headers ----------------------------------------------------------------------------------------
	//

	List<Attachment> getAttachments();
	Attachment getAttachment(String name);
	void setAttachments(List<Attachment> attachments);
	void addAttachment(Attachment attachment);

	Map<String, String> getHeaders();
	void setHeaders(Map<String, String> headers);
	String getHeader(String name);

	//
	// --- body and content -----------------------------------------------------------------------------------------------
	//
	
	String getBody();
	void setBody(String body);

	Object getContent();
	void setContent(Object content);

	String getContentType();
	void setContentType(String contentType);

	//
	// --- predicates -----------------------------------------------------------------------------------------------------
	//
	
	boolean isAcceptanceNotification();
	boolean isDeliveryNotification();
	boolean isErrorNotification();
	
	//
	// --- nested types ---------------------------------------------------------------------------------------------------
	//
	
	class RecipientType implements Serializable
	{

		private static final long serialVersionUID = -7479791750606340008L;

		/**
		 * Label written into the serialized form; readResolve matches it exactly and
		 * case-sensitively against "To" and "Cc".
		 */
		protected String type;

		/**
		 * Being protected, it is reachable only from this package and subclasses; elsewhere only
		 * the TO and CC constants are available.
		 */
		protected RecipientType(String type)
		{
			this.type = type;
		}

		/**
		 * Replaces each deserialized copy with the matching shared constant, so comparisons like
		 * type == RecipientType.TO still hold after a round trip. Any other label, such as "Bcc",
		 * makes deserialization fail with InvalidObjectException.
		 */
		protected Object readResolve() throws ObjectStreamException
		{
			if (type.equals("To"))
			{
				return RecipientType.TO;
			}
			if (type.equals("Cc"))
			{
				return RecipientType.CC;
			}
			throw new InvalidObjectException("Attempt to resolve unknown RecipientType: " + type);
		}

		/**
		 * Indicates that the message is a primary recipient of the message.
		 */
		public final static RecipientType TO = new RecipientType("To");

		/**
		 * Indicates that the message is just receiving a CC of the message.
		 */
		public final static RecipientType CC = new RecipientType("Cc");

		/**
		 * Returns the bare label, "To" or "Cc" for the two constants.
		 */
		@Override
		public String toString()
		{
			return type;
		}
	}
}
