/*
 * Signs and checks requests with the security library, then runs its SOAP handlers in their hosts:
 * Axis 1.4, JAX-RPC hosted by Axis, and the JAX-WS runtime on loopback. See the README.
 */
import com.garderen.shared.security.config.ConfigAdapterBase;
import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.license.LicenseHolder;
import com.garderen.shared.security.notary.NotaryFactory;
import com.garderen.shared.security.notary.SimpleHTTPOutboundRequest;
import com.garderen.shared.security.notary.SimpleUsernameLookup;
import com.garderen.shared.security.soap.axis.handler.client.VignetteSecurityNotaryHandler;
import com.garderen.shared.security.soap.axis.handler.server.VignetteSecurityAuthHandler;
import com.garderen.shared.security.soap.jaxrpc.handler.server.VignetteSecurityJAXRPCAuthHandler;
import com.garderen.shared.security.soap.jaxws.handler.client.SecurityNotaryHandler;
import com.garderen.shared.security.soap.jaxws.handler.server.SecurityAuthHandler;
import com.garderen.shared.security.validation.Authenticator;
import com.garderen.shared.security.validation.InboundHTTPRequest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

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

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Call;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.JAXRPCHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalSender;
import org.apache.axis.transport.local.LocalTransport;

/**
 * The Axis and JAX-WS services echo back the user they see and append to the license they receive,
 * so the client side can print what crossed each host in both directions.
 */
public class SecurityHostsExample {

    /** The Axis service: prints and answers what its message context holds. */
    public static class AxisWhoAmI extends BasicHandler {
        public void invoke(org.apache.axis.MessageContext context) throws AxisFault {
            try {
                // The user is taken from the context's user name when one is set, and otherwise
                // from the USERNAME_PROPERTY_NAME property, so either way of passing it is shown.
                String user = context.getUsername() != null ? context.getUsername()
                        : (String) context.getProperty(ConfigurationAdapter.USERNAME_PROPERTY_NAME);
                LicenseHolder holder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
                System.out.println("  server saw user " + user + ", license " + (holder == null ? null : holder.getLicense()));
                // Appending to the license changes the holder the server side got; for example
                // "lic-1" becomes "lic-1/renewed", and the client's "license back" output shows
                // whether that value reached it.
                if (holder != null) {
                    holder.setLicense(holder.getLicense() + "/renewed");
                }
                SOAPEnvelope envelope = new SOAPEnvelope();
                // String.valueOf turns a missing user into the text "null" instead of failing.
                envelope.getBody().addBodyElement(envelope.createName("whoami", "w", "urn:whoami")).addTextNode(String.valueOf(user));
                context.setResponseMessage(new Message(envelope));
            } catch (Exception e) {
                // Any failure while building the answer is wrapped as an AxisFault, the exception
                // type invoke may throw.
                throw AxisFault.makeFault(e);
            }
        }
    }

    /** The JAX-WS endpoint: prints and answers what its message context holds. */
    @WebService(targetNamespace = "urn:whoami", serviceName = "WhoAmIService", portName = "WhoAmIPort")
    public static class JAXWSWhoAmI {
        /**
         * The JAX-WS runtime injects the context, and it holds the current request's properties
         * only while whoami runs.
         */
        @Resource
        private WebServiceContext context;

        public String whoami() {
            MessageContext messageContext = context.getMessageContext();
            // Both values are read from the message context;
            // JAXWSSecurityHelper.validateInboundRequest puts them there in application scope so
            // that an endpoint can see them.
            String user = (String) messageContext.get(ConfigurationAdapter.USERNAME_PROPERTY_NAME);
            LicenseHolder holder = (LicenseHolder) messageContext.get(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
            System.out.println("  server saw user " + user + ", license " + holder.getLicense());
            holder.setLicense(holder.getLicense() + "/renewed");
            return user;
        }
    }

    /**
     * The four sections run in turn: plain HTTP headers, Axis 1.4, JAX-RPC within Axis, then
     * JAX-WS over loopback.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("HTTP: sign a request for alice through NotaryFactory, then check it");
        SimpleHTTPOutboundRequest request = new SimpleHTTPOutboundRequest();
        // The notary writes its headers into the request object for user alice with license lic-1;
        // those headers are then read back as an inbound request.
        NotaryFactory.getNotary().notarize(request, new SimpleUsernameLookup("alice"), "lic-1");
        Map headers = request.getHeaders();
        System.out.println("  authenticated " + new Authenticator().authenticate(new InboundHTTPRequest(headers, null, null)));
        // The second check uses exactly the same headers; only when it throws is the refusal
        // printed.
        try {
            new Authenticator().authenticate(new InboundHTTPRequest(headers, null, null));
        } catch (Exception e) {
            System.out.println("  the same request again is refused: " + e.getMessage());
        }

        System.out.println("Axis 1.4: VignetteSecurityNotaryHandler calls VignetteSecurityAuthHandler");
        axis(new VignetteSecurityAuthHandler(), "bob");

        System.out.println("JAX-RPC: VignetteSecurityJAXRPCAuthHandler in an Axis server");
        // JAXRPCHandler hosts the JAX-RPC handler class named by the className option, so the
        // option is set before init().
        JAXRPCHandler jaxrpc = new JAXRPCHandler();
        jaxrpc.setOption("className", VignetteSecurityJAXRPCAuthHandler.class.getName());
        jaxrpc.init();
        axis(jaxrpc, "carol");

        System.out.println("JAX-WS: SecurityNotaryHandler calls SecurityAuthHandler on 127.0.0.1");
        jaxws("dave");
        System.exit(0);
    }

    /**
     * Runs the Axis calls for one server-side handler: a signed call, an unsigned one for the
     * JAX-RPC host only, then one signed with another shared key.
     */
    private static void axis(org.apache.axis.Handler serverHandler, String user) throws Exception {
        SimpleProvider serverConfig = new SimpleProvider();
        // The same handler serves as the request and the response handler around AxisWhoAmI, so it
        // checks the inbound request and also sees the outbound response.
        serverConfig.deployService("whoami", new SOAPService(serverHandler, new AxisWhoAmI(), serverHandler));
        AxisServer server = new AxisServer(serverConfig);

        LicenseHolder holder = new LicenseHolder("lic-1");
        // String concatenation evaluates left to right, so the call has finished before
        // holder.getLicense() is read for the "license back" part.
        System.out.println("  client answer: " + axisCall(server, new VignetteSecurityNotaryHandler(), user, holder)
                + ", license back: " + holder.getLicense());
        if (serverHandler instanceof JAXRPCHandler) {
            // A null notary leaves the call without client handlers, so the request goes out with
            // no security header; the same holder is reused.
            System.out.println("  client answer without a security header: " + axisCall(server, null, user, holder));
        }
        // This adapter's properties carry only a shared key, other-key, so a notary using it signs
        // with a key other than the one the server checks against.
        final ConfigurationAdapter otherKey = new ConfigAdapterBase() {
            public Properties loadProperties() {
                Properties properties = new Properties();
                properties.setProperty(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME, "other-key");
                return properties;
            }
        };
        try {
            // The anonymous subclass's initializer swaps the config adapter of its securityHelper
            // before any request, so this call alone signs with other-key.
            axisCall(server, new VignetteSecurityNotaryHandler() {
                {
                    securityHelper.setConfigAdapter(otherKey);
                }
            }, user, holder);
        } catch (AxisFault e) {
            // Only an AxisFault is caught here; any other exception ends main.
            System.out.println("  a request signed with another key is refused: " + e.getFaultString());
        }
    }

    /**
     * Each call gets its own client configuration with just a local transport, and LocalTransport
     * delivers the message to the whoami service of the in-process server.
     */
    private static String axisCall(AxisServer server, org.apache.axis.Handler notary, String user, LicenseHolder holder) throws Exception {
        SimpleProvider clientConfig = new SimpleProvider();
        clientConfig.deployTransport("local", new SimpleTargetedChain(new LocalSender()));
        Call call = (Call) new org.apache.axis.client.Service(clientConfig).createCall();
        LocalTransport transport = new LocalTransport(server);
        transport.setRemoteService("whoami");
        call.setTransport(transport);
        if (notary != null) {
            // The notary is set as both the request and the response handler, so it signs the
            // request and also handles the response.
            call.setClientHandlers(notary, notary);
        }
        // The lookup and the holder are call properties, where the client handlers can read the
        // user and the license.
        call.setProperty(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME, new SimpleUsernameLookup(user));
        call.setProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, holder);
        SOAPEnvelope envelope = new SOAPEnvelope();
        envelope.getBody().addBodyElement(envelope.createName("whoami", "w", "urn:whoami"));
        // The answer is the text of the first body element, which for AxisWhoAmI is the user it
        // saw.
        return call.invoke(envelope).getFirstBody().getValue();
    }

    private static void jaxws(String user) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default; the
        // real port is read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Endpoint endpoint = Endpoint.create(new JAXWSWhoAmI());
        // The auth handler is set on the endpoint's binding before publishing, so it wraps each
        // request that reaches whoami.
        endpoint.getBinding().setHandlerChain(Collections.<Handler>singletonList(new SecurityAuthHandler()));
        endpoint.publish(server.createContext("/whoami"));
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/whoami";

        LicenseHolder holder = new LicenseHolder("lic-1");
        System.out.println("  client answer: " + jaxwsCall(address, user, holder) + ", license back: " + holder.getLicense());
        try {
            // A null user and a fresh holder make up the request that is expected to come back as
            // a SOAPFaultException.
            jaxwsCall(address, null, new LicenseHolder("lic-1"));
        } catch (javax.xml.ws.soap.SOAPFaultException e) {
            System.out.println("  a request without a user is refused: " + e.getMessage());
        }
        // The endpoint is stopped first, then the HTTP server, whose stop(0) does not wait for
        // open exchanges.
        endpoint.stop();
        server.stop(0);
    }

    private static String jaxwsCall(String address, String user, LicenseHolder holder) throws Exception {
        QName port = new QName("urn:whoami", "WhoAmIPort");
        // The service and port names match the @WebService annotation of JAXWSWhoAmI, and MESSAGE
        // mode sends and returns whole SOAP messages.
        Service service = Service.create(new QName("urn:whoami", "WhoAmIService"));
        service.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, address);
        Dispatch<SOAPMessage> dispatch = service.createDispatch(port, SOAPMessage.class, Service.Mode.MESSAGE);
        dispatch.getBinding().setHandlerChain(Collections.<Handler>singletonList(new SecurityNotaryHandler()));
        // JAXWSSecurityHelper.notarizeOutboundRequest reads these two request-context entries, and
        // it throws when the UsernameLookup entry is missing.
        dispatch.getRequestContext().put(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME, new SimpleUsernameLookup(user));
        dispatch.getRequestContext().put(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, holder);
        SOAPMessage request = MessageFactory.newInstance().createMessage();
        request.getSOAPBody().addChildElement("whoami", "w", "urn:whoami");
        // The answer is the text content of the first child of the response body, the user name
        // the endpoint returned.
        return dispatch.invoke(request).getSOAPBody().getFirstChild().getTextContent();
    }
}
