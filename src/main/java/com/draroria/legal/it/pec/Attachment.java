package com.draroria.legal.it.pec;

import javax.activation.DataSource;

/**
 * Un allegato di un messaggio PEC
 *
 */
public class Attachment {
    /**
     * The name is used as both file name and Content-ID when sending, and as the exact-match key
     * in Message.getAttachment.
     */
    private String _name;
    private DataSource _dataSource;

    /**
     * Il nome dell'allegato
     * @return Il nome dell'allegato
     */
    public String getName() {
        return _name;
    }

    /**
     * Il nome dell'allegato
     * @param name Il nome dell'allegato
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * La {@link DataSource} allegata
     * @return La {@link DataSource}
     */
    public DataSource getDataSource() {
        return _dataSource;
    }

    /**
     * La {@link DataSource} allegata
     * @param dataSource La {@link DataSource}
     */
    public void setDataSource(DataSource dataSource) {
        _dataSource = dataSource;
    }           
}
