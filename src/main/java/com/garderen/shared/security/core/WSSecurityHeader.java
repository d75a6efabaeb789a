package com.garderen.shared.security.core;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Carries the security parameters in a WS-Security (OASIS WSS 1.0) Security header: a
 * UsernameToken with the user name, the digest as a PasswordDigest, the Base64 nonce and the
 * wsu:Created timestamp, followed by the algorithm and the license in elements named after their
 * SecurityConfiguration keys. Only SAAJ 1.2 calls are used, so the same code works on Axis 1.4
 * messages and on the JAX-WS runtime's SAAJ messages.
 */
public class WSSecurityHeader extends SecurityParameters {

	public static final String WSSE_NS =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSU_NS =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	/**
	 * Namespace of the algorithm and license elements that follow the UsernameToken.
	 */
	public static final String SECURITY_NS = "urn:com.garderen.shared.security";

	private static final String TOKEN_PROFILE =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
	private static final String PASSWORD_DIGEST = TOKEN_PROFILE + "#PasswordDigest";
	private static final String BASE64_BINARY =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";

	private static final String SECURITY = "Security";
	private static final String USERNAME_TOKEN = "UsernameToken";
	private static final String USERNAME = "Username";
	private static final String PASSWORD = "Password";
	private static final String NONCE = "Nonce";
	private static final String CREATED = "Created";

	/**
	 * Only the writing constructor sets this; null writes no actor attribute.
	 */
	private String actor;

	/**
	 * Builds the header to be written, with the actor to set on it.
	 */
	public WSSecurityHeader(String userName, String digestHash, String timestamp, String nonce, String algorithm, String license, String actor) {
		this(userName, digestHash, timestamp, nonce, algorithm, license);
		this.actor = actor;
	}

	/**
	 * Builds the header from values already read, such as those of a request's string form.
	 */
	public WSSecurityHeader(String userName, String digestHash, String timestamp, String nonce, String algorithm, String license) {
		super();
		this.username = userName;
		this.digestHash = digestHash;
		this.timestamp = timestamp;
		this.nonce = nonce;
		this.algorithm = algorithm;
		this.license = license;
		validate();
	}

	/**
	 * Reads the Security element from the message's SOAP header.
	 */
	public WSSecurityHeader(SOAPMessage soapMessage) throws VignetteSecurityException {
		super();
		Element security = null;
		try {
			if (soapMessage != null) {
				SOAPHeader header = soapMessage.getSOAPPart().getEnvelope().getHeader();
				if (header != null) {
					// Only direct children of the SOAP header are searched; a deeper Security
					// element is not found.
					security = findChild(header, WSSE_NS, SECURITY);
				}
			}
		} catch (SOAPException e) {
			throw new VignetteSecurityException(e);
		}
		// SecurityHeaderNotFoundException lets callers tell a missing header apart from a header
		// that cannot be read.
		if (security == null) {
			throw new SecurityHeaderNotFoundException("WS-Security header not present.");
		}
		read(security);
	}

	/**
	 * Reads the Security element that is the given element or lies below it.
	 */
	public WSSecurityHeader(Element soapHeader) throws VignetteSecurityException {
		super();
		Element security = null;
		if (soapHeader != null) {
			if (isElement(soapHeader, WSSE_NS, SECURITY)) {
				security = soapHeader;
			} else {
				// Unlike the SAAJ constructor, this searches all descendants and takes the first
				// in document order.
				NodeList found = soapHeader.getElementsByTagNameNS(WSSE_NS, SECURITY);
				if (found.getLength() > 0) {
					security = (Element) found.item(0);
				}
			}
		}
		if (security == null) {
			throw new SecurityHeaderNotFoundException("WS-Security header not present.");
		}
		read(security);
	}

	/**
	 * Parses the XML text of a Security element, or of a message or header that holds one.
	 */
	public WSSecurityHeader(String soapHeader) throws VignetteSecurityException {
		// A null string parses to null, which the element constructor reports as a missing header.
		this(parse(soapHeader));
	}

	/**
	 * Adds the Security element to the given SOAP header and returns it.
	 */
	public SOAPHeaderElement getSOAPHeaderElement(SOAPHeader soapHeader) throws VignetteSecurityException {
		try {
			// The header's parent is the envelope, which is needed to create the qualified names.
			SOAPEnvelope envelope = (SOAPEnvelope) soapHeader.getParentElement();
			SOAPHeaderElement security = soapHeader.addHeaderElement(envelope.createName(SECURITY, "wsse", WSSE_NS));
			// DEFAULT_ACTOR maps to the SOAP "next" actor URI, and CLEAR_ACTOR or null sets no
			// actor. Any other value is written as given.
			if (ConfigurationAdapter.DEFAULT_ACTOR.equals(actor)) {
				security.setActor(SOAPConstants.URI_SOAP_ACTOR_NEXT);
			} else if (actor != null && !ConfigurationAdapter.CLEAR_ACTOR.equals(actor)) {
				security.setActor(actor);
			}

			SOAPElement token = security.addChildElement(USERNAME_TOKEN, "wsse", WSSE_NS);
			// The user name is optional; the password, nonce and Created elements are always
			// written.
			if (username != null) {
				token.addChildElement(USERNAME, "wsse", WSSE_NS).addTextNode(username);
			}
			SOAPElement password = token.addChildElement(PASSWORD, "wsse", WSSE_NS);
			password.addAttribute(envelope.createName("Type"), PASSWORD_DIGEST);
			password.addTextNode(digestHash);
			SOAPElement nonceElement = token.addChildElement(NONCE, "wsse", WSSE_NS);
			nonceElement.addAttribute(envelope.createName("EncodingType"), BASE64_BINARY);
			nonceElement.addTextNode(nonce);
			// Created belongs to the wsu namespace, not to wsse.
			token.addChildElement(CREATED, "wsu", WSU_NS).addTextNode(timestamp);

			// Written after the token only when set; reading an absent element gives null.
			if (algorithm != null) {
				security.addChildElement(SecurityConfiguration.ALGORITHM_KEY, "vign", SECURITY_NS).addTextNode(algorithm);
			}
			if (license != null) {
				security.addChildElement(SecurityConfiguration.LICENSE_KEY, "vign", SECURITY_NS).addTextNode(license);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("getSOAPHeaderElement: Security header added, actor: " + actor);
			}
			return security;
		} catch (SOAPException e) {
			throw new VignetteSecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Reads the values from the Security element, through the DOM calls that SAAJ 1.2 elements
	 * also answer.
	 */
	private void read(Element security) {
		Element token = findChild(security, WSSE_NS, USERNAME_TOKEN);
		// Without a UsernameToken, the user name, digest, nonce and timestamp are not read.
		if (token != null) {
			username = text(findChild(token, WSSE_NS, USERNAME));
			digestHash = text(findChild(token, WSSE_NS, PASSWORD));
			nonce = text(findChild(token, WSSE_NS, NONCE));
			timestamp = text(findChild(token, WSU_NS, CREATED));
		}
		algorithm = text(findChild(security, SECURITY_NS, SecurityConfiguration.ALGORITHM_KEY));
		license = text(findChild(security, SECURITY_NS, SecurityConfiguration.LICENSE_KEY));
	}

	private static Element findChild(Element parent, String uri, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text and comment nodes are skipped; only element children are matched.
			if (child.getNodeType() == Node.ELEMENT_NODE && isElement((Element) child, uri, localName)) {
				return (Element) child;
			}
		}
		return null;
	}

	private static boolean isElement(Element element, String uri, String localName) {
		// Matches by namespace URI and local name, so any prefix is accepted. Elements parsed
		// without namespace awareness have no URI and never match.
		return uri.equals(element.getNamespaceURI()) && localName.equals(element.getLocalName());
	}

	private static String text(Element element) {
		if (element == null) {
			return null;
		}
		// Joins text and CDATA children and trims the result, so an empty element gives "" rather
		// than null.
		StringBuffer value = new StringBuffer();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				value.append(child.getNodeValue());
			}
		}
		return value.toString().trim();
	}

	private static Element parse(String xml) throws VignetteSecurityException {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Required so that parsed elements carry the namespace URI and local name that
			// isElement compares.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new VignetteSecurityException(e.getMessage(), e);
		}
	}
}
