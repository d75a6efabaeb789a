/*
 * Signs an outbound response with a license by asking which channels it supports and filling each
 * one. HTTP headers, a single cookie and query params come from an HTTPRequestNotaryHelper with a
 * null username, and the SOAP header is built from the response's SOAPMessage by a
 * SOAPNotaryHelper. Security and SOAP failures are rewrapped as SecurityNotaryException; when no
 * exception is thrown, the method returns true.
 */
package com.garderen.shared.security.license;

import com.garderen.shared.security.exception.SecurityNotaryException;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.notary.HTTPRequestNotaryHelper;
import com.garderen.shared.security.notary.SOAPNotaryHelper;

import java.util.HashSet;
import java.util.Set;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default LicenseNotary that signs outbound responses with a license.
 */
public class VignetteLicenseNotary implements LicenseNotary {

    protected static transient Log log =
            LogFactory.getLog(VignetteLicenseNotary.class);


    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.LicenseNotary#notarize(com.garderen.shared.security.license.OutboundResponse, java.lang.String)
     */
    public boolean notarize(OutboundResponse outboundResponse, String license)
            throws SecurityNotaryException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("notarize: LOG_START");
            }
            // With a null username, only the license sets this signature apart. Each getter on the
            // helper signs again, so headers, cookie and params carry separate nonces and
            // timestamps.
            HTTPRequestNotaryHelper httpNotary =
                    new HTTPRequestNotaryHelper(null, license);

            if (outboundResponse.supportsHeaders()) {
                outboundResponse.setHeaders(httpNotary.getHeaders());
                if (log.isDebugEnabled()) {
                    log.debug("notarize: Headers set on outboundResponse");
                }
            }

            if (outboundResponse.supportsCookies()) {
                // Capacity 1 because the helper yields exactly one cookie; in
                // OutboundHTTPResponse, setCookies replaces any set that was already stored.
                Set cookies = new HashSet(1);
                cookies.add(httpNotary.getCookie());
                outboundResponse.setCookies(cookies);
                if (log.isDebugEnabled()) {
                    log.debug("notarize: Cookies set on outboundResponse");
                }
            }

            if (outboundResponse.supportsQueryString()) {
                outboundResponse.setQueryStringParams(httpNotary.getQueryStringParams());
                if (log.isDebugEnabled()) {
                    log.debug("notarize: QueryStringParams set on outboundResponse");
                }
            }

            if (outboundResponse.supportsSOAPHeader()) {

                SOAPNotaryHelper soapNotary = null;

                // A null license selects the one-argument SOAPNotaryHelper constructor instead of
                // passing null as the license.
                if (license == null) {
                    soapNotary =
                            new SOAPNotaryHelper(null);
                } else {
                    soapNotary =
                            new SOAPNotaryHelper(null, license);
                }

                SOAPMessage soapMessage = outboundResponse.getSOAPMessage();

                // A SOAP-capable response without a message stops notarizing here; the HTTP
                // channels already set above stay on the response.
                if (soapMessage == null) {
                    throw new SecurityNotaryException(Messages.getMessage("5"));
                }

                if (log.isDebugEnabled()) {
                    log.debug("notarize: SOAPMessage extracted from outboundResponse");
                }

                // Reaching the header through the SOAP part and the envelope can throw
                // SOAPException, which the catch below rewraps.
                soapNotary.getSOAPHeaderElement(soapMessage.getSOAPPart().
                        getEnvelope().getHeader());

                if (log.isDebugEnabled()) {
                    log.debug("notarize: SOAPHeaderElement added to SOAPMessage in outboundResponse");
                }
            }
        }
        catch (VignetteSecurityException e) {
            throw new SecurityNotaryException(e.getMessage(), e);
        }
        catch (SOAPException e) {
            throw new SecurityNotaryException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) {
            log.debug("notarize: LOG_END");
        }
        return true;
    }
}
