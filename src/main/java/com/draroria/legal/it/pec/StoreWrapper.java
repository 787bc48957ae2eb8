/*
 * Adapts a JavaMail store to the Store interface. Both public lookups go through doGetFolder,
 * which resolves the name and opens the folder read-only before wrapping it in Folder, so callers
 * always get a folder that is already open. Failures while resolving or opening are logged and
 * rethrown as PecException.
 */
package com.draroria.legal.it.pec;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

class StoreWrapper extends ServiceWrapper<javax.mail.Store> implements Store
{

    private final String INBOX = "INBOX";

	private static final Logger _logger = Logger.getLogger(Folder.class);
	
    StoreWrapper(javax.mail.Store store)
    {
        super(store);
    }

    /**
     * @see com.draroria.legal.it.pec.Store#getDefaultFolder()
     */
	@Override
    public Folder getDefaultFolder() throws PecException
    {
        // The empty name is the marker that doGetFolder turns into INBOX.
        return doGetFolder("");
    }

    /**
     * @see com.draroria.legal.it.pec.Store#getFolder(java.lang.String)
     */
    @Override
    public Folder getFolder(String folderName) throws PecException
    {
        return doGetFolder(folderName);
    }
    
    /**
     * Opens the named folder read-only, or INBOX when the name is empty.
     */
    private Folder doGetFolder(String folderName) throws PecException
    {
        javax.mail.Folder folder;
        try
        {
        	// A null name fails here with NullPointerException, which the MessagingException catch
        	// does not wrap.
        	if (folderName.length() > 0)
            {
                folder = _service.getFolder(folderName);
            }
            else
            {
                folder = _service.getFolder(INBOX);
            }
            folder.open(javax.mail.Folder.READ_ONLY);

        }
        catch (MessagingException e)
        {
        	_logger.error(String.format("Impossibile aprire la cartella %s", folderName));
        	throw new PecException(e);
        }
        
        return new Folder(folder);
    }
    
}
