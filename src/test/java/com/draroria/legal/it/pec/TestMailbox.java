package com.draroria.legal.it.pec;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A GreenMail mailbox for the tests, holding the sample PEC messages of stubs/mail, whose
 * certificate the JVM trusts for IMAPS.
 */
public class TestMailbox {
    public static final String USER = "avvocato@pec.example.com";
    public static final String PASSWORD = "segreta";
    public static final Path SAMPLES = Paths.get("stubs/mail", USER, "INBOX");

    static {
        try (InputStream keyStore = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            File trustStore = new File("target/greenmail.p12");
            Files.copy(keyStore, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public final GreenMail greenMail;
    public final GreenMailUser user;

    public TestMailbox(ServerSetup... setups) {
        greenMail = new GreenMail(setups);
        greenMail.start();
        user = greenMail.setUser(USER, USER, PASSWORD);
    }

    /** The raw bytes of a sample message, with its text replaced where asked (pairs of from, to). */
    public static byte[] sample(String name, String... replacements) throws IOException {
        String text = new String(Files.readAllBytes(SAMPLES.resolve(name)), "ISO-8859-1");
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        return text.getBytes("ISO-8859-1");
    }

    /** Delivers a message to INBOX as received at the given time. */
    public void append(byte[] message, Date received) throws Exception {
        MimeMessage mime = new MimeMessage(Session.getInstance(System.getProperties()), new ByteArrayInputStream(message));
        greenMail.getManagers().getImapHostManager().getInbox(user).appendMessage(mime, new Flags(), received);
    }

    public void stop() {
        greenMail.stop();
    }
}
