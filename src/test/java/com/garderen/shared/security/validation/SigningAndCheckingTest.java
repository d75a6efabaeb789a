/*
 * Tests signing by the notary and checking by Authenticator over HTTP and SOAP. signedHTTPRequest
 * signs a fresh request as alice, signedSOAPMessage signs a SOAP message for a chosen user and
 * actor, and assertRefused runs a new Authenticator and compares the exception message with an
 * entry from Messages. The tests then change one signed value at a time, a timestamp, a digest or
 * the user name, or send the same values twice, and expect the matching refusal, while other cases
 * read the same signature from headers, cookies, query parameters, serialized XML, an SSO cookie
 * or a bean-built header.
 */
package com.garderen.shared.security.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.shared.security.client.SSOBean;
import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.config.SimpleConfigAdapter;
import com.garderen.shared.security.core.SSOCookie;
import com.garderen.shared.security.core.WSSecurityHeader;
import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.notary.NotaryFactory;
import com.garderen.shared.security.notary.SimpleHTTPOutboundRequest;
import com.garderen.shared.security.notary.SimpleSOAPOutboundRequest;
import com.garderen.shared.security.notary.SimpleUsernameLookup;
import com.garderen.shared.security.notary.VignetteSecurityNotary;
import com.garderen.shared.security.services.DigestUtilityServices;
import com.garderen.shared.security.services.TimeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * S3 to S6 and S8 to S10: requests signed by the notary and checked by the Authenticator.
 */
public class SigningAndCheckingTest {

    /**
     * JUnit makes a new test object for each test method, so this instance is shared only among
     * the calls inside one test.
     */
    private final Authenticator authenticator = new Authenticator();

    private SimpleHTTPOutboundRequest signedHTTPRequest(String license) throws Exception {
        SimpleHTTPOutboundRequest request = new SimpleHTTPOutboundRequest();
        // Signs through the notary NotaryFactory builds from the default configuration, always as
        // alice; a null license leaves the license header out, as the first test checks.
        NotaryFactory.getNotary().notarize(request, new SimpleUsernameLookup("alice"), license);
        return request;
    }

    private SOAPMessage signedSOAPMessage(String user, String actor) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        // The actor is passed through as given, so null, DEFAULT_ACTOR, CLEAR_ACTOR and a custom
        // URI each reach the notary unchanged.
        new VignetteSecurityNotary().notarize(new SimpleSOAPOutboundRequest(message),
                new SimpleUsernameLookup(user), "lic-1", actor);
        return message;
    }

    private static void assertRefused(InboundRequest request, String message) {
        try {
            // A fresh Authenticator rather than the shared field, so a refusal here cannot come
            // from state that only the field instance holds.
            new Authenticator().authenticate(request);
            fail("request must be refused: " + message);
        } catch (VignetteSecurityException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void signsHTTPRequestInHeadersCookieAndQuery() throws Exception {
        SimpleHTTPOutboundRequest request = signedHTTPRequest("lic-1");
        Map headers = request.getHeaders();
        assertEquals("alice", headers.get(SecurityConfiguration.USERNAME_KEY));
        assertEquals("lic-1", headers.get(SecurityConfiguration.LICENSE_KEY));
        // SHA-256 is the algorithm expected when the configuration names none.
        assertEquals("SHA-256", headers.get(SecurityConfiguration.ALGORITHM_KEY));
        Cookie cookie = (Cookie) request.getCookies().iterator().next();
        assertEquals(SecurityConfiguration.COOKIE_NAME, cookie.getName());
        // The query string carries the same values as the headers, here the user as the pair with
        // value alice.
        assertTrue(request.getQueryString().contains(SecurityConfiguration.USERNAME_KEY + "=alice"));

        SimpleHTTPOutboundRequest unlicensed = signedHTTPRequest(null);
        assertNull(unlicensed.getHeaders().get(SecurityConfiguration.LICENSE_KEY));
        // The license is optional for authentication: headers signed without one still
        // authenticate as alice.
        assertEquals("alice", authenticator.authenticate(new InboundHTTPRequest(unlicensed.getHeaders(), null, null)));
    }

    @Test
    public void authenticatesHTTPRequestFromEachSource() throws Exception {
        SimpleHTTPOutboundRequest request = signedHTTPRequest("lic-1");
        InboundHTTPRequest fromHeaders = new InboundHTTPRequest(request.getHeaders(), null, null);
        assertEquals("alice", authenticator.authenticate(fromHeaders));
        assertEquals("lic-1", authenticator.getLicense(fromHeaders));

        Cookie[] cookies = (Cookie[]) request.getCookies().toArray(new Cookie[1]);
        assertEquals("alice", authenticator.authenticate(new InboundHTTPRequest(null, null, cookies)));

        // The notary gives each query value as a single String, while a servlet parameter map
        // holds String arrays, so each value is wrapped in a one-element array.
        Map params = new HashMap();
        Map query = request.getQueryStringParams();
        for (Object key : query.keySet()) {
            params.put(key, new String[] { (String) query.get(key) });
        }
        assertEquals("alice", authenticator.authenticate(new InboundHTTPRequest(servletRequest(params))));
    }

    /**
     * A dynamic proxy stands in for a servlet request: getParameterMap returns the given map,
     * getHeaderNames an empty enumeration and any other method null, so InboundHTTPRequest can
     * find the values only among the parameters.
     */
    private static HttpServletRequest servletRequest(final Map params) {
        return (HttpServletRequest) Proxy.newProxyInstance(SigningAndCheckingTest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getParameterMap")) {
                            return params;
                        } else if (method.getName().equals("getHeaderNames")) {
                            return Collections.enumeration(Collections.EMPTY_LIST);
                        }
                        return null;
                    }
                });
    }

    /**
     * Sends copies of one set of signed headers from that many threads at once and counts how many
     * authenticate; any exception counts as a refusal. Each call signs new headers, so rounds do
     * not share a nonce.
     */
    private int acceptedOfCopiesSentAtOnce(int copies) throws Exception {
        final Map headers = signedHTTPRequest(null).getHeaders();
        // The barrier opens only when all the threads are waiting, so the authenticate calls start
        // together.
        final CyclicBarrier start = new CyclicBarrier(copies);
        final AtomicInteger accepted = new AtomicInteger();
        Thread[] senders = new Thread[copies];
        for (int i = 0; i < copies; i++) {
            final InboundHTTPRequest copy = new InboundHTTPRequest(headers, null, null);
            senders[i] = new Thread() {
                public void run() {
                    try {
                        start.await();
                        authenticator.authenticate(copy);
                        accepted.incrementAndGet();
                    } catch (Exception e) {
                        // refused as a replay
                    }
                }
            };
            senders[i].start();
        }
        // Joining every thread before reading the count ensures all senders have finished and
        // their increments are seen.
        for (Thread sender : senders) {
            sender.join();
        }
        return accepted.get();
    }

    @Test
    public void refusesReplayStaleTimestampWrongDigestAndMissingUser() throws Exception {
        Map headers = signedHTTPRequest(null).getHeaders();
        authenticator.authenticate(new InboundHTTPRequest(headers, null, null));
        // The second use of the same headers must fail with message 12 even in the new
        // Authenticator inside assertRefused, so replay state is not tied to the first instance.
        assertRefused(new InboundHTTPRequest(headers, null, null), Messages.getMessage("12"));
        // 200 rounds of 4 simultaneous copies, each round expecting exactly one acceptance, so two
        // threads must never both pass the nonce check with the same values.
        for (int round = 0; round < 200; round++) {
            assertEquals("one of four copies sent at once is accepted", 1, acceptedOfCopiesSentAtOnce(4));
        }

        Map stale = signedHTTPRequest(null).getHeaders();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A timestamp thirty seconds before now, formatted in GMT with the pattern above.
        String old = format.format(new Date(System.currentTimeMillis() - 30000));
        stale.put(SecurityConfiguration.TIMESTAMP_KEY, old);
        // The digest is recomputed over the nonce and the old timestamp with the default
        // configuration, so the digest itself is valid and only the age can cause refusal with
        // message 13.
        stale.put(SecurityConfiguration.DIGEST_HASH_KEY, DigestUtilityServices.getDigestHash(SecurityConfiguration.getDefault(),
                (String) stale.get(SecurityConfiguration.NONCE_KEY), old, "SHA-256"));
        assertRefused(new InboundHTTPRequest(stale, null, null), Messages.getMessage("13"));

        Map forged = signedHTTPRequest(null).getHeaders();
        // This overload takes nonce, timestamp, key and algorithm; hashing with other-key instead
        // of the configured key gives a digest of the right form that must fail with message 11.
        forged.put(SecurityConfiguration.DIGEST_HASH_KEY, DigestUtilityServices.getDigestHash(
                (String) forged.get(SecurityConfiguration.NONCE_KEY),
                (String) forged.get(SecurityConfiguration.TIMESTAMP_KEY), "other-key", "SHA-256"));
        assertRefused(new InboundHTTPRequest(forged, null, null), Messages.getMessage("11"));

        Map anonymous = signedHTTPRequest(null).getHeaders();
        anonymous.remove(SecurityConfiguration.USERNAME_KEY);
        try {
            // Without the user name the InboundHTTPRequest constructor itself throws
            // SecurityHeaderNotFoundException, before any authentication.
            new InboundHTTPRequest(anonymous, null, null);
            fail("values without a user name must be refused");
        } catch (SecurityHeaderNotFoundException e) {
            // expected
        }
    }

    @Test
    public void signsSOAPRequestWithActorChoices() throws Exception {
        // The security header must be the first child of the SOAP header, in the WS-Security
        // namespace, with the next-actor URI for DEFAULT_ACTOR.
        SOAPHeaderElement next = (SOAPHeaderElement) signedSOAPMessage("alice", ConfigurationAdapter.DEFAULT_ACTOR)
                .getSOAPPart().getEnvelope().getHeader().getChildElements().next();
        assertEquals("Security", next.getElementName().getLocalName());
        assertEquals(WSSecurityHeader.WSSE_NS, next.getElementName().getURI());
        assertEquals(SOAPConstants.URI_SOAP_ACTOR_NEXT, next.getActor());
        SOAPHeaderElement cleared = (SOAPHeaderElement) signedSOAPMessage("alice", ConfigurationAdapter.CLEAR_ACTOR)
                .getSOAPPart().getEnvelope().getHeader().getChildElements().next();
        // CLEAR_ACTOR leaves no actor at all, while any other string, as the next case shows,
        // becomes the actor itself.
        assertNull(cleared.getActor());
        SOAPHeaderElement given = (SOAPHeaderElement) signedSOAPMessage("alice", "urn:gateway")
                .getSOAPPart().getEnvelope().getHeader().getChildElements().next();
        assertEquals("urn:gateway", given.getActor());
    }

    @Test
    public void authenticatesSOAPRequestInEachForm() throws Exception {
        SOAPMessage message = signedSOAPMessage("alice", ConfigurationAdapter.DEFAULT_ACTOR);
        InboundSOAPRequest request = new InboundSOAPRequest(message);
        assertEquals("lic-1", request.getLicense());
        assertEquals("alice", authenticator.authenticate(request));
        // The same signed values read again from the header element alone count as a replay and
        // are refused with message 12.
        assertRefused(new InboundSOAPRequest(message.getSOAPPart().getEnvelope().getHeader()), Messages.getMessage("12"));

        // Round trip through serializeToString and the String constructor, here with a null actor.
        String serialized = new InboundSOAPRequest(signedSOAPMessage("bob", null)).serializeToString();
        assertEquals("bob", authenticator.authenticate(new InboundSOAPRequest(serialized)));

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        signedSOAPMessage("carol", null).writeTo(xml);
        // The four-argument constructor with null for the first three parses the security values
        // from the XML text in the fourth.
        assertEquals("carol", authenticator.authenticate(new InboundSOAPRequest(null, null, null, xml.toString("UTF-8"))));

        // With no user name signed, the interop request authenticates to null, while the plain
        // request refuses it with message 8 naming Username.
        assertNull(authenticator.authenticate(new InteropInboundSOAPRequest(signedSOAPMessage(null, null))));
        assertRefused(new InboundSOAPRequest(signedSOAPMessage(null, null)), Messages.getMessage("8", "Username"));
        try {
            // A message with no security header fails already in the constructor.
            new InboundSOAPRequest(MessageFactory.newInstance().createMessage());
            fail("a message without a security header must be refused");
        } catch (SecurityHeaderNotFoundException e) {
            // expected
        }
    }

    @Test
    public void carriesValuesInSSOCookie() throws Exception {
        Cookie cookie = new SSOCookie("alice", "hash", "2026-01-01T00:00:00Z", "bm9uY2U=", "SHA-256", null).getCookie();
        // The cookie's maximum age is expected to be 45 minutes, that is 2700 seconds.
        assertEquals(45 * 60, cookie.getMaxAge());
        try {
            // A user name with a null digest must be refused by the constructor with a message
            // naming Digest Hash.
            new SSOCookie("alice", null, "2026-01-01T00:00:00Z", "bm9uY2U=", "SHA-256", null);
            fail("a cookie with a user name and no digest must be refused");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Digest Hash"));
        }
        // Reading the cookie back must give each value passed in, and the null license stays null.
        SSOCookie read = new SSOCookie(cookie);
        assertEquals("alice", read.lookup(SecurityConfiguration.USERNAME_KEY));
        assertEquals("hash", read.getDigestHash());
        assertEquals("2026-01-01T00:00:00Z", read.getTimestamp());
        assertEquals("bm9uY2U=", read.getNonce());
        assertNull(read.getLicense());
    }

    @Test
    public void buildsAuthenticatingSOAPHeaderFromBean() throws Exception {
        File file = File.createTempFile("bean", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME + "=bean-key\n");
        writer.close();

        SSOBean bean = new SSOBean();
        bean.setUserName("dave");
        bean.setLicense("lic-2");
        // The bean signs with the key in this file, bean-key, so its header only checks against a
        // configuration built from the same file.
        bean.setSecurityPropertiesPath(file.getPath());
        SOAPHeaderElement header = bean.getSoapHeader();

        InboundSOAPRequest request = new InboundSOAPRequest(header);
        assertEquals("lic-2", request.getLicense());
        SecurityConfiguration beanConfig = new SecurityConfiguration(SimpleConfigAdapter.getConfigurationAdapter(file.getPath()));
        // The overload with an explicit configuration is needed because the default shared key is
        // not bean-key.
        assertEquals("dave", authenticator.authenticate(beanConfig, request));
    }

    @Test
    public void timeServiceMainChecksDrift() throws Exception {
        // System.out is swapped to capture what TimeService.main prints and restored in finally
        // even if main throws; the output must report the current time valid and the expiry time
        // not valid.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the byte buffer before the output is read.
        System.setOut(new PrintStream(printed, true));
        try {
            TimeService.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("Is now valid? true"));
        assertTrue(printed.toString(), printed.toString().contains("Is expTime valid? false"));
    }
}
