/*
 * Maps the certified-data XML of a PEC receipt onto nested classes through JAXB field access, so
 * each protected field binds to the child element of the same name. Callers reach the recipients
 * text by going through getIntestazione, getDestinatari and getValue in turn.
 */
package com.draroria.legal.it.pec.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * I dati certificati di una ricevuta PEC (daticert.xml, elemento radice postacert). Sono mappati
 * solo gli elementi letti; gli altri sono ignorati.
 *
 */
@XmlRootElement(name = "postacert")
@XmlAccessorType(XmlAccessType.FIELD)
public class Postacert
{
    protected Intestazione intestazione;
    protected Dati dati;

    public Intestazione getIntestazione()
    {
        return intestazione;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Intestazione
    {
        protected Destinatari destinatari;

        public Destinatari getDestinatari()
        {
            return destinatari;
        }

        /**
         * Il testo di postacert/intestazione/destinatari
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        public static class Destinatari
        {
            /**
             * XmlValue binds the element's text content here, so Destinatari keeps no child
             * elements; an absent element leaves value null.
             */
            @XmlValue
            protected String value;

            public String getValue()
            {
                return value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Dati
    {
        /**
         * Data and Ricevuta declare no fields, so these elements are bound but none of their
         * content is kept.
         */
        protected Data data;
        protected Ricevuta ricevuta;

        public static class Data
        {
        }

        public static class Ricevuta
        {
        }
    }
}
