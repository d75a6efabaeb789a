/*
 * Runs the Axis client and server security handlers end to end with no network. server deploys a
 * whoami service whose request and response handler is the given security handler around the
 * WhoAmI handler, and call builds a client Call wired to that server through LocalTransport. The
 * username lookup, license holder and actor travel as call properties; WhoAmI echoes the user and
 * license found in its context and renames the license, so a test can see the new value reach the
 * client's holder. Each test also expects a request signed with another shared key to fault.
 */
package com.garderen.shared.security.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.shared.security.config.ConfigAdapterBase;
import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.license.LicenseHolder;
import com.garderen.shared.security.notary.SimpleUsernameLookup;
import com.garderen.shared.security.soap.axis.handler.client.VignetteSecurityNotaryHandler;
import com.garderen.shared.security.soap.axis.handler.server.VignetteSecurityAuthHandler;
import com.garderen.shared.security.soap.jaxrpc.handler.server.VignetteSecurityJAXRPCAuthHandler;

import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.Handler;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.JAXRPCHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalSender;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.Test;

/**
 * H1 to H3: the Axis 1.4 handlers, and the JAX-RPC handler hosted by Axis, in an in-process Axis
 * server called over the local transport.
 */
public class AxisHostTest {

    /**
     * The service: answers with the user and license its context holds, and renews the license
     * that goes back to the client.
     */
    public static class WhoAmI extends BasicHandler {
        /**
         * Reads the context username first and falls back to the username property, so the service
         * answers with whichever of the two the security handler filled.
         */
        public void invoke(MessageContext context) throws AxisFault {
            try {
                String user = context.getUsername();
                if (user == null) {
                    user = (String) context.getProperty(ConfigurationAdapter.USERNAME_PROPERTY_NAME);
                }
                LicenseHolder holder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
                String license = holder == null ? null : holder.getLicense();
                // Changing the holder here is how the tests see the license come back: the client
                // holder is then expected to hold lic-1/renewed.
                if (holder != null) {
                    holder.setLicense(license + "/renewed");
                }
                SOAPEnvelope envelope = new SOAPEnvelope();
                envelope.getBody().addBodyElement(envelope.createName("whoami", "w", "urn:whoami"))
                        .addTextNode(user + " " + license);
                context.setResponseMessage(new Message(envelope));
            } catch (Exception e) {
                // makeFault wraps any failure, including a bad cast or a SOAP error, in the
                // AxisFault that invoke is allowed to throw.
                throw AxisFault.makeFault(e);
            }
        }
    }

    static AxisServer server(Handler securityHandler) {
        SimpleProvider config = new SimpleProvider();
        // One handler instance is both request and response handler of the service, so the same
        // object checks the request and handles the reply on its way out.
        config.deployService("whoami", new SOAPService(securityHandler, new WhoAmI(), securityHandler));
        return new AxisServer(config);
    }

    static String call(AxisServer server, Handler clientHandler, String user, LicenseHolder holder, String actor) throws Exception {
        SimpleProvider config = new SimpleProvider();
        // The client needs a transport chain registered under local whose LocalSender delivers the
        // message in-process to the server set on the LocalTransport below.
        config.deployTransport("local", new SimpleTargetedChain(new LocalSender()));
        Call call = (Call) new Service(config).createCall();
        LocalTransport transport = new LocalTransport(server);
        transport.setRemoteService("whoami");
        call.setTransport(transport);
        if (clientHandler != null) {
            // One client handler serves both the request and the response flow, so it can sign the
            // request and also see the reply.
            call.setClientHandlers(clientHandler, clientHandler);
        }
        // Set even when clientHandler is null; in that unsigned case the JAX-RPC test expects the
        // reply null null.
        call.setProperty(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME, new SimpleUsernameLookup(user));
        if (holder != null) {
            call.setProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, holder);
        }
        if (actor != null) {
            call.setProperty(ConfigurationAdapter.ACTOR_PROPERTY_NAME, actor);
        }
        SOAPEnvelope request = new SOAPEnvelope();
        request.getBody().addBodyElement(request.createName("whoami", "w", "urn:whoami"));
        SOAPEnvelope response = call.invoke(request);
        // The reply text, such as alice lic-1, is the value of the first body element.
        return response.getFirstBody().getValue();
    }

    /**
     * A client handler that signs with a shared key other than the server's.
     */
    static Handler otherKeyNotaryHandler() {
        // An adapter whose only property is the shared key other-key, which differs from the
        // default key the server side uses, so requests signed with it must not check.
        final ConfigurationAdapter otherKey = new ConfigAdapterBase() {
            public Properties loadProperties() {
                Properties properties = new Properties();
                properties.setProperty(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME, "other-key");
                return properties;
            }
        };
        // Anonymous subclass whose instance initializer runs after the superclass constructor, so
        // it replaces the config adapter of a securityHelper that already exists.
        return new VignetteSecurityNotaryHandler() {
            {
                securityHelper.setConfigAdapter(otherKey);
            }
        };
    }

    static void assertFaults(AxisServer server, Handler clientHandler) throws Exception {
        try {
            // Any AxisFault with a non-empty fault string passes; the exact refusal text is not
            // checked.
            call(server, clientHandler, "mallory", new LicenseHolder("lic-1"), null);
            fail("a request signed with another key must fault");
        } catch (AxisFault e) {
            assertTrue(e.getFaultString(), e.getFaultString().length() > 0);
        }
    }

    @Test
    public void axisHandlersAuthenticateAndPassLicenseBack() throws Exception {
        AxisServer server = server(new VignetteSecurityAuthHandler());
        LicenseHolder holder = new LicenseHolder("lic-1");
        // DEFAULT_ACTOR is passed here and null in the JAX-RPC test, so both actor paths are
        // signed and checked.
        assertEquals("alice lic-1", call(server, new VignetteSecurityNotaryHandler(), "alice", holder, ConfigurationAdapter.DEFAULT_ACTOR));
        assertEquals("lic-1/renewed", holder.getLicense());
        assertFaults(server, otherKeyNotaryHandler());
    }

    @Test
    public void jaxrpcHandlerAuthenticatesPassesUnsignedAndFaultsBadOnes() throws Exception {
        JAXRPCHandler jaxrpc = new JAXRPCHandler();
        // Axis hosts the JAX-RPC handler through JAXRPCHandler, which gets the handler class by
        // name; init runs after setOption so the class name is already set.
        jaxrpc.setOption("className", VignetteSecurityJAXRPCAuthHandler.class.getName());
        jaxrpc.init();
        AxisServer server = server(jaxrpc);

        LicenseHolder holder = new LicenseHolder("lic-1");
        assertEquals("bob lic-1", call(server, new VignetteSecurityNotaryHandler(), "bob", holder, null));
        assertEquals("lic-1/renewed", holder.getLicense());
        // A request with no client handler and no license holder reaches the service without a
        // fault, and neither user nor license is set, so both print as null.
        assertEquals("null null", call(server, null, "nobody", null, null));
        assertFaults(server, otherKeyNotaryHandler());
    }
}
