/*
 * Runs the provisioning agent's main method end to end against an IMAPS GreenMail mailbox and a
 * local datastocks API server on a free port, then checks which datastocks that server holds.
 * Tests cover storing receipts with their payloads, rejecting bad command lines before any
 * request, a refused sign-in, a refused receipt among valid ones and a payload too large to
 * accept. The option prefixes are fields so one test can switch to upper-case spellings.
 */
package com.draroria.ts.datastocks.provisioning.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroria.datastocks.rest.client.ApiException;
import com.draroria.legal.it.pec.TestMailbox;
import com.icegreen.greenmail.util.ServerSetupTest;

import datastocks.DatastocksApiStub;
import datastocks.DatastocksApiStub.Datastock;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramTest {
    private static final String ONE = "1-accettazione-notificazione.eml";
    private static final String TWO = "2-accettazione-notificazione.eml";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * IMAPS only, on test port 3993 that run passes to main; TestMailbox's trust store lets the
     * client accept the server certificate.
     */
    private final TestMailbox mailbox = new TestMailbox(ServerSetupTest.IMAPS);
    private DatastocksApiStub stub;
    /** The base URL and log file options as the command line spells them. */
    private String baseUrlOption = "-p:", logFileOption = "-l:";

    @After
    public void stop() {
        mailbox.stop();
        // stub stays null if a test fails before starting it.
        if (stub != null) {
            stub.stop();
        }
    }

    /** Loads the samples received on 2026-03-10 at 15:30, starts the stand-in and runs main. */
    private void run(long maxPayloadSize, String password, byte[]... messages) throws Exception {
        Date received = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-10 15:30");
        for (byte[] message : messages) {
            mailbox.append(message, received);
        }
        // Port 0 lets the server pick a free port, read back through getPort; maxPayloadSize caps
        // the accepted upload size.
        stub = new DatastocksApiStub(0, "sjs", "sjs-password", maxPayloadSize);
        stub.start();
        // Arguments are mailbox user, password, host, port, a date range bracketing the received
        // day, the API account and password, then the options.
        Program.main(new String[] { TestMailbox.USER, TestMailbox.PASSWORD, "localhost", "3993", "2026-03-09", "2026-03-11",
                "sjs", password, "-t:2", baseUrlOption + "http://localhost:" + stub.getPort(), logFileOption + temp.getRoot() + "/agent.log" });
    }

    /** The stored datastocks by their original recipients. */
    private Map<String, Datastock> stored() {
        Map<String, Datastock> result = new TreeMap<>();
        // Keys are the original recipients descriptive, so two datastocks with the same recipients
        // would collapse into one entry; TreeMap sorts the keys for the string comparisons.
        stub.getDatastocks().values().forEach(d -> result.put(d.descriptive("original.message.Recipients"), d));
        return result;
    }

    @Test
    public void storesTheLegge53AcceptanceReceiptsWithTheirPayloads() throws Exception {
        // 1 << 20 allows 1,048,576 bytes; samples 3 and 4 are loaded too but must not produce
        // datastocks.
        run(1 << 20, "sjs-password", TestMailbox.sample(ONE), TestMailbox.sample(TWO),
                TestMailbox.sample("3-accettazione-altro.eml"), TestMailbox.sample("4-consegna-notificazione.eml"));

        Map<String, Datastock> stored = stored();
        assertEquals("[bianchi@pec.example.net, verdi@pec.example.net]", stored.keySet().toString());
        Datastock bianchi = stored.get("bianchi@pec.example.net");
        assertEquals("ACCETTAZIONE: Notificazione ai sensi della legge n. 53 del 1994 - Rossi c. Bianchi", bianchi.descriptive("subject"));
        // Received time is written down to milliseconds.
        assertEquals("2026-03-10 15:30:00.000", bianchi.descriptive("receivedDate"));
        assertEquals("posta-certificata@pec.example.com", bianchi.descriptive("from.Address"));
        assertEquals(TestMailbox.USER, bianchi.descriptive("to.Recipients"));
        assertEquals("message/rfc822", bianchi.contentType);
        // The payload is the raw message, byte for byte.
        assertArrayEquals(TestMailbox.sample(ONE), bianchi.payload);
        assertArrayEquals(TestMailbox.sample(TWO), stored.get("verdi@pec.example.net").payload);
        // Only the log file remains, so no working files are left behind.
        assertEquals("[agent.log]", Arrays.toString(temp.getRoot().list()));
    }

    @Test
    public void badCommandLinesReachNoServer() throws Exception {
        stub = new DatastocksApiStub(0, "sjs", "sjs-password", 1 << 20);
        stub.start();
        // These lines in turn lack the API credentials, give a non-numeric port, and give a date
        // in another format.
        String[][] commandLines = {
            { TestMailbox.USER, TestMailbox.PASSWORD, "localhost", "3993", "2026-03-09", "2026-03-11" },
            { TestMailbox.USER, TestMailbox.PASSWORD, "localhost", "imaps", "2026-03-09", "2026-03-11", "sjs", "sjs-password" },
            { TestMailbox.USER, TestMailbox.PASSWORD, "localhost", "3993", "2026-03-09", "10/03/2026", "sjs", "sjs-password" },
        };
        for (String[] args : commandLines) {
            // The base path is appended so any request would reach the server and be counted.
            String[] withBasePath = Arrays.copyOf(args, args.length + 1);
            withBasePath[args.length] = "-p:http://localhost:" + stub.getPort();
            Program.main(withBasePath);
        }
        // No request at all shows each command line was rejected before contacting the API.
        assertEquals(0, stub.getRequestCount());
    }

    @Test
    public void aWrongSjsPasswordEndsWithTheApiError() throws Exception {
        try {
            run(1 << 20, "wrong", TestMailbox.sample(ONE));
            throw new AssertionError("main did not fail");
        } catch (RuntimeException ex) {
            // main is expected to wrap the client's ApiException in a RuntimeException whose code
            // is the 401 of the refused sign-in.
            assertEquals(401, ((ApiException) ex.getCause()).getCode());
        }
        assertTrue(stub.getDatastocks().isEmpty());
    }

    @Test
    public void aRefusedReceiptIsDeletedAndTheOthersStay() throws Exception {
        // Changes the message id and strips the recipient so this copy names none; it sits between
        // two valid samples.
        byte[] noRecipients = TestMailbox.sample(ONE, "opec.accettazione.1@", "opec.accettazione.9@", "bianchi@pec.example.net</", "</");
        // Upper-case option letters must be accepted as well.
        baseUrlOption = "-P:";
        logFileOption = "-L:";
        run(1 << 20, "sjs-password", TestMailbox.sample(ONE), noRecipients, TestMailbox.sample(TWO));

        // Only the two valid receipts remain, so the refused one was deleted without stopping the
        // others.
        assertEquals("[bianchi@pec.example.net, verdi@pec.example.net]", stored().keySet().toString());
        assertEquals("[agent.log]", Arrays.toString(temp.getRoot().list()));
    }

    @Test
    public void aRefusedPayloadDeletesItsDatastock() throws Exception {
        // A 100-byte cap, which the test expects the sample to exceed, makes the upload be
        // refused.
        run(100, "sjs-password", TestMailbox.sample(ONE));

        // The datastock created before the refused upload must have been deleted.
        assertTrue(stub.getDatastocks().isEmpty());
    }
}
