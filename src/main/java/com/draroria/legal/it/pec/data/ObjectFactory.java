/*
 * JAXB registry that creates empty instances of Postacert and each of its nested element types:
 * Dati, Intestazione, Data, Ricevuta and Destinatari. The unmarshaller and callers use these to
 * build the certification data tree.
 */
package com.draroria.legal.it.pec.data;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	
	/**
	 * JAXB needs a public no-argument constructor to instantiate the registry.
	 */
	public ObjectFactory()
	{
	}

    public Postacert createPostacert()
    {
        return new Postacert();
    }

    public Postacert.Dati createPostacertDati()
    {
        return new Postacert.Dati();
    }

    public Postacert.Intestazione createPostacertIntestazione()
    {
        return new Postacert.Intestazione();
    }

    public Postacert.Dati.Data createPostacertDatiData()
    {
        return new Postacert.Dati.Data();
    }

    public Postacert.Dati.Ricevuta createPostacertDatiRicevuta()
    {
        return new Postacert.Dati.Ricevuta();
    }

    public Postacert.Intestazione.Destinatari createPostacertIntestazioneDestinatari()
    {
        return new Postacert.Intestazione.Destinatari();
    }

}
