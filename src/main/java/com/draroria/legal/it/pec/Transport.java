/*
 * Outgoing mail service that sends a PEC message and returns it.
 */
package com.draroria.legal.it.pec;

public interface Transport extends Service
{

	PecMessage send(PecMessage message) throws PecException;
}
