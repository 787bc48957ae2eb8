/*
 * Exercises the PEC mail layer against GreenMail servers started for each test: reading a mailbox
 * over IMAP and POP3, selecting receipts by kind and received time, linking a sent message to its
 * receipts, sending over SMTP and failing with PecException. Each test appends sample messages
 * with a chosen received time, opens stores through ServiceProvider and registers them in stores
 * so the After method closes them before the mail servers stop. Message ids are compared sorted,
 * so the assertions do not depend on server order.
 */
package com.draroria.legal.it.pec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

public class PecMailTest {
    /**
     * Appended in this order, so message number 1 is the first sample and number 2 the second.
     */
    private static final String[] SAMPLES = { "1-accettazione-notificazione.eml", "2-accettazione-notificazione.eml",
        "3-accettazione-altro.eml", "4-consegna-notificazione.eml", "5-busta-trasporto.eml" };
    /**
     * Minute precision in the JVM default zone; the same formatter parses every received time and
     * search bound, so they agree with each other.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * A fresh mailbox per test instance starts SMTP, POP3 and IMAP on GreenMail's test ports,
     * 3025, 3110 and 3143, used below.
     */
    private final TestMailbox mailbox = new TestMailbox(ServerSetupTest.SMTP_POP3_IMAP);
    /**
     * Stores opened through inbox, closed in stop before the mail servers go down.
     */
    private final List<Store> stores = new ArrayList<>();

    @After
    public void stop() throws PecException {
        for (Store store : stores) {
            // Stores close first so each connection ends while its server still answers.
            store.close();
        }
        mailbox.stop();
    }

    /** The samples, received on 2026-03-10 15:30 but the envelope on 2026-03-11 09:15. */
    private void loadSamples() throws Exception {
        for (String sample : SAMPLES) {
            // Only the sample whose name starts with 5, the transport envelope, gets the next
            // morning's time, so a one-day search on that day finds it alone.
            mailbox.append(TestMailbox.sample(sample), DATE.parse(sample.startsWith("5") ? "2026-03-11 09:15" : "2026-03-10 15:30"));
        }
    }

    private Folder inbox(String protocol, int port) throws PecException {
        // The port is cast to short as connect takes it; every test port here fits.
        Store store = ServiceProvider.getStore(false, protocol);
        store.connect("localhost", (short) port, TestMailbox.USER, TestMailbox.PASSWORD);
        stores.add(store);
        return store.getDefaultFolder();
    }

    private static List<String> ids(List<PecMessage> messages) {
        // Sorting makes the string comparisons independent of server order; a null list stays null
        // so an assertion can tell no result from an empty one.
        return messages == null ? null : messages.stream().map(PecMessage::getMessageId).sorted().collect(Collectors.toList());
    }

    @Test
    public void readsAMailboxOverImap() throws Exception {
        loadSamples();
        // This test opens its store directly and closes it itself at the end instead of
        // registering it through inbox.
        Store store = ServiceProvider.getStore(false, "imap");
        store.connect("localhost", (short) 3143, TestMailbox.USER, TestMailbox.PASSWORD);
        Folder folder = store.getFolder("INBOX");

        assertEquals(5, folder.getMessages().size());
        // Only the envelope was received within this one-day window, so exactly its id is
        // expected.
        assertEquals("[<opec.trasporto.5@pec.example.net>]", ids(folder.getMessages(DATE.parse("2026-03-11 00:00"), DATE.parse("2026-03-12 00:00"))).toString());
        // Message numbers start at 1 and follow append order.
        assertEquals("<opec.accettazione.1@pec.example.com>", folder.getMessageNumber(1).getMessageId());
        assertEquals("ACCETTAZIONE: Notificazione ai sensi della legge n. 53 del 1994 - Rossi c. Verdi",
                folder.getMessageById("<opec.accettazione.2@pec.example.com>").getSubject());
        // An unknown id or subject yields null, not an empty list.
        assertNull(folder.getMessageById("<nessuno@pec.example.com>"));
        assertNull(folder.searchMessagesBySubject("Nessun oggetto"));
        // The received date comes from the time given to append, not from the message headers.
        assertEquals(DATE.parse("2026-03-10 15:30"), folder.getMessageNumber(2).getReceivedDate());
        // The raw contents must equal the sample bytes exactly.
        assertArrayEquals(TestMailbox.sample(SAMPLES[1]), folder.getMessageContents("<opec.accettazione.2@pec.example.com>"));

        folder.closeFolder();
        store.close();
    }

    @Test
    public void readsAMailboxOverPop3() throws Exception {
        loadSamples();
        // POP3 gives the part headers as sent: here the daticert name is quoted
        mailbox.append(TestMailbox.sample(SAMPLES[1], "name=daticert.xml", "name=\"daticert.xml\""), DATE.parse("2026-03-10 15:30"));
        Folder folder = inbox("pop3", 3110);

        List<PecMessage> messages = folder.getMessages();
        // Five samples plus the quoted copy, which is last, so index 5 reads the daticert
        // recipient from that copy.
        assertEquals(6, messages.size());
        assertEquals("verdi@pec.example.net", messages.get(5).getDatiCert().getIntestazione().getDestinatari().getValue());
        assertTrue(messages.get(0).isAcceptanceNotification());

        // GreenMail's IMAP serves the parts of a nested message empty, so the envelope is read here
        List<PecMessage> found = folder.searchMessagesBySubject("Comunicazione di cancelleria");
        assertEquals(1, found.size());
        PecMessage envelope = found.get(0);
        // The envelope's From holds the certified-mail system's address, while its display name
        // names the party the message was sent on behalf of.
        assertEquals("posta-certificata@pec.example.net", envelope.getFrom().getAddress());
        assertEquals("per conto di: cancelleria@pec.example.net", envelope.getFrom().getName());
        // The sent date is compared as an instant with an explicit zone offset, independent of the
        // JVM zone used for received times.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm Z").parse("2026-03-11 09:15 +0100"), envelope.getSentDate());
        assertEquals(TestMailbox.USER, envelope.getRecipients(PecMessage.RecipientType.TO).get(0).getAddress());
        assertEquals("Avv. Mario Rossi", envelope.getRecipients(PecMessage.RecipientType.TO).get(0).getName());
        // With no Cc header the result is null rather than an empty list.
        assertNull(envelope.getRecipients(PecMessage.RecipientType.CC));
        assertEquals("posta-certificata", envelope.getHeader("X-Trasporto"));
        assertEquals(TestMailbox.USER, envelope.getDatiCert().getIntestazione().getDestinatari().getValue());
        // From the original message inside the envelope (postacert.eml)
        assertEquals("Si comunica il deposito del provvedimento allegato.", envelope.getBody().trim());
        // Only the attachment of the inner message counts; an absent name returns null.
        assertEquals(1, envelope.getAttachments().size());
        assertEquals("Provvedimento n. 1/2026", IOUtils.toString(envelope.getAttachment("provvedimento.txt").getDataSource().getInputStream(), "UTF-8").trim());
        assertNull(envelope.getAttachment("altro.pdf"));
        folder.closeFolder();
    }

    @Test
    public void fetchesTheReceiptsAndLinksThemToTheirMessage() throws Exception {
        loadSamples();
        // Rewriting sample 4's receipt header and message id adds an error notice beside the
        // delivery receipt, received a day after the from-to window.
        mailbox.append(TestMailbox.sample(SAMPLES[3], "X-Ricevuta: avvenuta-consegna", "X-Trasporto: errore", "<opec.avvenuta-consegna.1@", "<opec.errore.1@"),
                DATE.parse("2026-03-12 10:00"));
        Folder folder = inbox("imap", 3143);
        Date from = DATE.parse("2026-03-10 00:00");
        Date to = DATE.parse("2026-03-11 00:00");

        // Samples 1 to 3 are the acceptance receipts; with no bounds the whole folder is searched.
        assertEquals("[<opec.accettazione.1@pec.example.com>, <opec.accettazione.2@pec.example.com>, <opec.accettazione.3@pec.example.com>]",
                ids(folder.fetchAcceptanceNotifications()).toString());
        assertEquals(3, folder.fetchAcceptanceNotifications(from, to).size());
        // A window starting at the end of the received day finds none, so the bounds filter on
        // received time.
        assertEquals(0, folder.fetchAcceptanceNotifications(to, DATE.parse("2026-03-13 00:00")).size());
        assertEquals("[<opec.avvenuta-consegna.1@pec.example.com>]", ids(folder.fetchDeliveryNotifications()).toString());
        assertEquals(1, folder.fetchDeliveryNotifications(from, to).size());
        assertEquals("[<opec.errore.1@pec.example.com>]", ids(folder.fetchErrorNotifications()).toString());
        // The error notice arrived after the window ends, so the bounded search finds none while
        // the unbounded one finds it.
        assertEquals(0, folder.fetchErrorNotifications(from, to).size());
        assertTrue(folder.fetchErrorNotifications().get(0).isErrorNotification());

        // A sent message, as Transport.send leaves it: its Message-ID alone, looked up in the inbox
        Message sent = new Message();
        sent.setMessageId("<originale.1@pec.example.com>");
        sent.setFolder(folder);
        assertEquals("<opec.accettazione.1@pec.example.com>", sent.getAcceptanceNotification().getMessageId());
        assertEquals("<opec.avvenuta-consegna.1@pec.example.com>", sent.getDeliveryNotification().getMessageId());
        // Switching the id repeats the lookup for the second original, which has an acceptance but
        // no delivery receipt, so the delivery lookup returns null.
        sent.setMessageId("<originale.2@pec.example.com>");
        assertEquals("<opec.accettazione.2@pec.example.com>", sent.getAcceptanceNotification().getMessageId());
        assertNull(sent.getDeliveryNotification());
    }

    @Test
    public void sendsAMessageWithItsAttachments() throws Exception {
        Message message = new Message();
        message.setSubject("Notificazione ai sensi della legge n. 53 del 1994");
        message.setFrom(new Address(TestMailbox.USER, "Avvocato"));
        message.setToRecipients(Arrays.asList(new Address("bianchi@pec.example.net", "Bianchi")));
        message.setCcRecipients(Arrays.asList(new Address("verdi@pec.example.net", null)));
        message.setContent("Si notifica l'atto allegato.");
        message.setContentType("text/plain");
        Attachment attachment = new Attachment();
        attachment.setName("atto.txt");
        attachment.setDataSource(new ByteArrayDataSource("Atto di citazione", "text/plain"));
        message.setAttachments(Arrays.asList(attachment));

        Transport transport = ServiceProvider.getTransport("smtp");
        transport.connect("localhost", (short) 3025, TestMailbox.USER, TestMailbox.PASSWORD);
        // send returns the message as sent, whose id must match what the server stored.
        PecMessage sent = transport.send(message);
        transport.close();

        MimeMessage[] received = mailbox.greenMail.getReceivedMessages();
        // Two copies are expected, one for the To recipient and one for the Cc recipient.
        assertEquals(2, received.length);
        assertEquals(received[0].getMessageID(), sent.getMessageId());
        assertEquals("Avvocato <avvocato@pec.example.com>", received[0].getFrom()[0].toString());
        assertEquals("Bianchi <bianchi@pec.example.net>", received[0].getHeader("To", ","));
        // A null display name leaves the Cc header as the bare address.
        assertEquals("verdi@pec.example.net", received[0].getHeader("Cc", ","));
        // The body and the attachment arrive as the two parts of a multipart, in that order.
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals(2, parts.getCount());
        assertEquals("Si notifica l'atto allegato.", parts.getBodyPart(0).getContent());
        assertEquals("Atto di citazione", parts.getBodyPart(1).getContent());
    }

    @Test
    public void failuresEndInPecException() throws Exception {
        try {
            // smtp names a transport, not a store, so asking for a store with it must fail.
            ServiceProvider.getStore(false, "smtp");
            fail("unsupported protocol accepted");
        } catch (PecException expected) {
        }
        Store store = ServiceProvider.getStore(false, "imap");
        try {
            store.connect("localhost", (short) 3143, TestMailbox.USER, "sbagliata");
            fail("wrong password accepted");
        } catch (PecException expected) {
        }
        // One unsigned plain mail in the inbox makes the whole listing fail rather than being
        // skipped.
        GreenMailUtil.sendTextEmailTest(TestMailbox.USER, "bianchi@example.net", "Posta ordinaria", "Non firmata");
        try {
            inbox("imap", 3143).getMessages();
            fail("unsigned message read as PEC");
        } catch (PecException expected) {
            // The message must start with the content type of the offending part, compared in
            // lower case.
            assertTrue(expected.getMessage(), expected.getMessage().toLowerCase().startsWith("no pec [text/plain"));
        }
    }
}
