/*
 * Runs the JAX-WS SecurityNotaryHandler and SecurityAuthHandler over real HTTP. The test publishes
 * the WhoAmI endpoint on a JDK HttpServer bound to loopback, with the auth handler in its chain,
 * and call sends a hand-built SOAP message through a Dispatch whose chain holds the notary
 * handler. The username lookup and license holder go into the request context; WhoAmI reads the
 * user name and a license holder from its message context, and the renamed license is expected
 * back in the client's holder.
 */
package com.garderen.shared.security.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.license.LicenseHolder;
import com.garderen.shared.security.notary.SimpleUsernameLookup;
import com.garderen.shared.security.soap.jaxws.handler.client.SecurityNotaryHandler;
import com.garderen.shared.security.soap.jaxws.handler.server.SecurityAuthHandler;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.SOAPBinding;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.Test;

/**
 * H4: the JAX-WS client and server handlers in the JAX-WS runtime, over HTTP on loopback.
 */
public class JAXWSHostTest {

    /**
     * The same port name is used to add the port and to create the Dispatch on it.
     */
    private static final QName PORT = new QName("urn:whoami", "WhoAmIPort");

    /**
     * The endpoint: answers with the user and license its message context holds, and renews the
     * license that goes back to the client.
     */
    @WebService(targetNamespace = "urn:whoami", serviceName = "WhoAmIService", portName = "WhoAmIPort")
    public static class WhoAmI {
        @Resource
        private WebServiceContext context;

        public String whoami() {
            MessageContext messageContext = context.getMessageContext();
            String user = (String) messageContext.get(ConfigurationAdapter.USERNAME_PROPERTY_NAME);
            LicenseHolder holder = (LicenseHolder) messageContext.get(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
            // The holder is read without a null check, so the endpoint relies on a holder being in
            // the context; every call in this test sends one.
            String license = holder.getLicense();
            holder.setLicense(license + "/renewed");
            return user + " " + license;
        }
    }

    @Test
    public void jaxwsHandlersAuthenticateAndPassLicenseBack() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Endpoint endpoint = Endpoint.create(new WhoAmI());
        // The chain is set before publish, so every request to the endpoint passes through
        // SecurityAuthHandler before whoami runs.
        endpoint.getBinding().setHandlerChain(Collections.<Handler>singletonList(new SecurityAuthHandler()));
        endpoint.publish(server.createContext("/whoami"));
        server.start();
        try {
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/whoami";
            LicenseHolder holder = new LicenseHolder("lic-1");
            assertEquals("erin lic-1", call(address, new SimpleUsernameLookup("erin"), holder));
            assertEquals("lic-1/renewed", holder.getLicense());
            try {
                // A lookup that yields a null user name must end in a SOAP fault rather than a
                // reply.
                call(address, new SimpleUsernameLookup(null), holder);
                fail("a request without a user name must fault");
            } catch (SOAPFaultException e) {
                // expected
            }
        } finally {
            // Both are stopped in finally so a failed assertion does not leave the port bound;
            // stop(0) does not wait for open exchanges to finish.
            endpoint.stop();
            server.stop(0);
        }
    }

    private static String call(String address, SimpleUsernameLookup lookup, LicenseHolder holder) throws Exception {
        Service service = Service.create(new QName("urn:whoami", "WhoAmIService"));
        service.addPort(PORT, SOAPBinding.SOAP11HTTP_BINDING, address);
        // MESSAGE mode sends and returns whole SOAP messages, so the request body is built by hand
        // below and the reply body is read directly.
        Dispatch<SOAPMessage> dispatch = service.createDispatch(PORT, SOAPMessage.class, Service.Mode.MESSAGE);
        List<Handler> chain = Collections.<Handler>singletonList(new SecurityNotaryHandler());
        dispatch.getBinding().setHandlerChain(chain);
        // The notary handler gets the user lookup and the license holder through these two request
        // context keys; the same holder object receives the renewed license.
        dispatch.getRequestContext().put(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME, lookup);
        dispatch.getRequestContext().put(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, holder);

        SOAPMessage request = MessageFactory.newInstance().createMessage();
        request.getSOAPBody().addChildElement("whoami", "w", "urn:whoami");
        // The reply text, such as erin lic-1, is the text of the first child of the reply body.
        return dispatch.invoke(request).getSOAPBody().getFirstChild().getTextContent();
    }
}
