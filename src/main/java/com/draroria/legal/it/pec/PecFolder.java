/*
 * Declares read access to one PEC mailbox folder. It lists the folder's messages and pulls out the
 * acceptance, delivery and error notifications. It can also find a message by id or by subject and
 * read a message's raw content as bytes. Each listing and notification query comes in two forms,
 * one unbounded and one limited to a from/to date range. Every operation reports failure through
 * PecException rather than a mail-library exception.
 */
package com.draroria.legal.it.pec;

import java.util.Date;
import java.util.List;

public interface PecFolder
{
	//
	// --- messages ---------------------------------------------------------------------------------------------------
	//

	List<PecMessage> getMessages() throws PecException;
	List<PecMessage> getMessages(Date from, Date to) throws PecException;

	//
	// --- notifications --------------------------------------------------------------------------------------------------
	//

	List<PecMessage> fetchAcceptanceNotifications() throws PecException;
	List<PecMessage> fetchAcceptanceNotifications(Date from, Date to) throws PecException;
	List<PecMessage> fetchDeliveryNotifications() throws PecException;
	List<PecMessage> fetchErrorNotifications() throws PecException;
	List<PecMessage> fetchDeliveryNotifications(Date from, Date to) throws PecException;
	List<PecMessage> fetchErrorNotifications(Date from, Date to) throws PecException;

	//
	// --- search with filters --------------------------------------------------------------------------------------------------
	//

	PecMessage  getMessageById(String messageId) throws PecException;
	List<PecMessage> searchMessagesBySubject(String subject) throws PecException;

	// --- message contents ---------------------------------------------------------------------------------------------------
	//

	byte[] getMessageContents(String messageId) throws PecException;
}
