/*
 * Checks that a license written by VignetteLicenseNotary into an outgoing HTTP or SOAP response is
 * read back by the matching inbound response type. For HTTP the one signed response is read three
 * ways, from its headers alone, its cookies alone and its query parameters alone, passing null for
 * the other two sources each time.
 */
package com.garderen.shared.security.license;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * S7: a response signed with a license gives the same license back on the other side.
 */
public class LicenseTest {

    @Test
    public void licenseTravelsOnHTTPAndSOAPResponses() throws Exception {
        OutboundHTTPResponse http = new OutboundHTTPResponse();
        new VignetteLicenseNotary().notarize(http, "lic-http");
        assertEquals("lic-http", new InboundHTTPResponse(http.getHeaders(), null, null).getLicense());
        // toArray with a one-slot Cookie array yields the typed array the constructor takes; a
        // larger collection would get a new array of its own size.
        Cookie[] cookies = (Cookie[]) http.getCookies().toArray(new Cookie[1]);
        assertEquals("lic-http", new InboundHTTPResponse(null, null, cookies).getLicense());
        assertEquals("lic-http", new InboundHTTPResponse(null, http.getQueryStrinParams(), null).getLicense());

        SOAPMessage message = MessageFactory.newInstance().createMessage();
        new VignetteLicenseNotary().notarize(new OutboundSOAPResponse(message), "lic-soap");
        assertEquals("lic-soap", new InboundSOAPResponse(message).getLicense());
        // Declared as Map so the null argument resolves to the overload whose first parameter is a
        // Map; with the other sources null, the license can come only from the SOAP header.
        Map noHeaders = null;
        assertEquals("lic-soap", new InboundSOAPResponse(noHeaders, null, null,
                message.getSOAPPart().getEnvelope().getHeader()).getLicense());
    }
}
