/*
 * Connection lifecycle shared by stores and transports: connect with credentials, then close.
 */
package com.draroria.legal.it.pec;

public interface Service
{
	void close() throws PecException;
	void connect(String host, Short port, String username, String password) throws PecException;
}
