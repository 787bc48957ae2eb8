package com.draroria.legal.it.pec;

import com.draroria.legal.it.pec.data.Postacert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class MessageUtils {
    
        private final static String MIME_DATI_CERT_CONTENT_TYPE_PART_APPLICATION_XML = "application/xml";
        private final static String MIME_DATI_CERT_CONTENT_TYPE_PART_NAME = "name=daticert.xml";

        /**
         * Entries are logged under MessageAdapter's category.
         */
        private static final Logger _logger = Logger.getLogger(MessageAdapter.class);

	/**
	 * Restituisce l'oggetto MimeMessage del messaggio originario all'interno del messaggio PEC.
         * Il messaggio originario e' cercato, anche nei multipart annidati, in una parte con
         * "Content-Type: message/rfc822; name=postacert.eml".
         *
             @param part  Il messaggio PEC
             @return      Il messaggio originale, o null se non presente
	 * @throws PecException Eccezione in caso di errore
	 */
    public static MimeMessage extractOriginalMessage(Part part) throws PecException {

        try {  
            MimeMessage result = null;
        
            Object p = part.getContent();

            /**
             * Il messaggio originario e' presente all'interno di un multipart identificato
             * da una parte con "Content-Type: message/rfc822; name=postacert.eml"
             */
            if (part.getContentType().toUpperCase().equals("message/rfc822; name=postacert.eml".toUpperCase()) ||
            part.getContentType().toUpperCase().equals("message/rfc822; name=\"postacert.eml\"".toUpperCase()) ) {
                if (p instanceof MimeMessage) {
                    result = (MimeMessage) p;
                }                
                return result;
            } else if (p instanceof Multipart) {

                Multipart mp = (Multipart) p;
                int count = mp.getCount();
                // Search is depth-first through nested multiparts, and the first match wins.
                for (int i = 0; i < count; i++) {
                    result = extractOriginalMessage(mp.getBodyPart(i));
                    if (result != null) break;
                }
                return result;
            }
            
            return result;
        } catch (IOException | MessagingException ex) {
            _logger.error(ex.getMessage());
            throw new PecException(ex);
        } 
    }

    /**
     * A new JAXBContext is built on every call. Unmarshalling by declared type does not require
     * the root element to be mapped. The XML is read with DTDs and external entities turned off.
     */
    private static <X> X deserializeXmlContents(StreamSource xmlStreamSource, Class<X> valueType) throws JAXBException, XMLStreamException {
        JAXBContext jc = JAXBContext.newInstance(valueType);
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        JAXBElement<X> xmlObject = unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(xmlStreamSource), valueType);
        return xmlObject.getValue();
    }
    
    private static String getStringFromInputStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            // Each line keeps a line ending, so tokens split across lines stay apart. Text is
            // decoded as UTF-8, and the stream is closed.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }

        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return stringBuilder.toString();
    }
        
    /**
     * L'oggetto Postacert (i dati certificati) in formato XML relativo al messaggio PEC
     * @param part  La part
     * @return      Il dati certificati
     * @throws Exception Eccezione in caso di errore
     */
    public static Postacert extractDatiCertXML(Part part) throws Exception {

        // Searches nested multiparts depth-first and returns the first daticert part parsed, or
        // null.
        Postacert result = null;

        Object p = part.getContent();
        if (p instanceof Multipart) {
            Multipart mp = (Multipart) p;
            int count = mp.getCount();
            for (int i = 0; i < count; i++) {
                result = extractDatiCertXML(mp.getBodyPart(i));
                if (result != null) break;
            }
            return result;
        }
        
        // Case-insensitive substring test: the content type must contain application/xml and
        // name=daticert.xml, quoted or not.
        boolean isDatiCertXMLAttachment = part.getContentType().toUpperCase().contains(MIME_DATI_CERT_CONTENT_TYPE_PART_APPLICATION_XML.toUpperCase())
                && part.getContentType().toUpperCase().replace("\"", "").contains(MIME_DATI_CERT_CONTENT_TYPE_PART_NAME.toUpperCase());
        if (isDatiCertXMLAttachment) {
            // Content comes as an InputStream or a StreamSource; any other type leaves result
            // null.
            if (p instanceof InputStream) {
                String xmlPostacert = getStringFromInputStream((InputStream) p);
                StreamSource xmlStreamSource = new StreamSource(new StringReader(xmlPostacert));
                result = deserializeXmlContents(xmlStreamSource, Postacert.class);
            } else if (p instanceof StreamSource) {
                StreamSource xmlStreamSource = (StreamSource) p;
                result = deserializeXmlContents(xmlStreamSource, Postacert.class);
            }
        }
        
        return result;
    }
}
