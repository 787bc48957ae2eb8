/*
 * Incoming mail service that hands out folders, by name or default.
 */
package com.draroria.legal.it.pec;

public interface Store extends Service
{

	Folder getDefaultFolder() throws PecException;
	
	Folder getFolder(String folderName) throws PecException;
}
