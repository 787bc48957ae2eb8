/*
 * Common base that holds a JavaMail service and turns its connect and close calls into
 * PecException after logging an error.
 */
package com.draroria.legal.it.pec;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

abstract class ServiceWrapper<T extends javax.mail.Service>
{
	protected final T _service;
	
	private static final Logger _logger = Logger.getLogger(Folder.class);
	
	ServiceWrapper(T service)
	{
		_service = service;
	}
	
	/**
	 * @throws PecException 
	 * @see javax.mail.Service#connect(java.lang.String, int, java.lang.String, java.lang.String)
	 */
	public void connect(String host, Short port, String username, String password) throws PecException
	{
		try
		{
			// The Short port is unboxed to int here; a null port throws NullPointerException,
			// which the broad catch also wraps in PecException.
			_service.connect(host, port, username, password);
		}
		catch (Exception e)
		{
			_logger.error("Errore di connessione alla casella PEC");
			throw new PecException(e);
		}
	}
	
	/**
	 * @throws PecException 
	 * @see javax.mail.Service#close() 
	 */
	public void close() throws PecException
	{
		try
		{
			// Only MessagingException is wrapped here; runtime exceptions pass through unchanged.
			_service.close();
		}
		catch (MessagingException e)
		{
			_logger.error("Errore nella chiusura della connessione alla casella PEC");
			throw new PecException(e);
		}
	}
	
}
