package com.draroria.legal.it.pec;

/**
 * Eccezione generica dell'API
 *
 */
public class PecException extends Exception {

    /**
     * Costruttore di default
     */
    public PecException() {
    }

    /**
     * Costruttore
     *
     * @param msg Il messaggio di errore
     */
    public PecException(String msg) {
        super(msg);
    }

    /**
     * Costruttore
     *
     * @param msg Il messaggio di errore
     * @param cause L'eccezione che ha generato l'errore
     */
    public PecException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
    /**
     * Costruttore
     *
     * @param cause L'eccezione che ha generato l'errore
     */
    public PecException(Throwable cause) {
        // The message becomes cause.toString(), as with Exception(Throwable). So rewrapping, as in
        // getMessageById, still shows the inner text.
        super(cause);
    }
}
