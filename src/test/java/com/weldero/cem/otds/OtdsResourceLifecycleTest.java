/*
 * Drives OtdsRestApiFacade through a resource's activation lifecycle and through an expired
 * resource ticket. Each test runs against its own DirectoryServerStub on a free local port, which
 * the finally block stops.
 */
package com.weldero.cem.otds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.weldero.cem.otds.datamodel.UserResponse;

import directorystub.DirectoryServerStub;

import org.junit.Test;

/**
 * D2 and D8: deactivating the resource, and renewing an expired ticket.
 */
public class OtdsResourceLifecycleTest {

    @Test
    public void deactivatesFromCommandLineAndOnShutdown() throws Exception {
        DirectoryServerStub stub = DirectoryServerStub.start(0, "/otdsws", 3600000L);
        try {
            String baseUrl = "http://127.0.0.1:" + stub.getPort() + "/otdsws";
            String secretFile = OtdsRestApiFacadeTest.secretFile();
            OtdsRestApiFacade.getInstance(baseUrl, "batch", new SerializedOtdsRestApiPersistence(secretFile));
            try {
                // The fresh path holds no saved secret, and the stub refuses to activate "batch" a
                // second time, so this call has no way to connect.
                OtdsRestApiFacade.getInstance(baseUrl, "batch", new SerializedOtdsRestApiPersistence(OtdsRestApiFacadeTest.secretFile()));
                fail("an active resource without its secret must not connect");
            } catch (OtdsRestApiException e) {
                // expected: activation refused and no saved secret
            }

            // The stub deactivates "batch" only when sent the secret it issued, which is the one
            // saved in secretFile.
            OtdsRestApiFacade.main(new String[] { "-deactivate", baseUrl, "batch", secretFile });
            // only an inactive resource can be activated again, with a new secret
            SerializedOtdsRestApiPersistence again = new SerializedOtdsRestApiPersistence(OtdsRestApiFacadeTest.secretFile());
            OtdsRestApiFacade.getInstance(baseUrl, "batch", again);
            // Each activation draws a new random secret in the stub, so the two saved secrets
            // differ.
            assertNotEquals(new SerializedOtdsRestApiPersistence(secretFile).loadSecret(), again.loadSecret());

            OtdsRestApiFacade.shutdown();
            // Activation with a fresh path can succeed here only if shutdown deactivated "batch".
            assertNotNull(OtdsRestApiFacade.getInstance(baseUrl, "batch",
                    new SerializedOtdsRestApiPersistence(OtdsRestApiFacadeTest.secretFile())).getResourceTicket());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void renewsExpiredTicketAndRetriesOnce() throws Exception {
        DirectoryServerStub stub = DirectoryServerStub.start(0, "/otdsws", 1000L);
        try {
            String baseUrl = "http://127.0.0.1:" + stub.getPort() + "/otdsws";
            OtdsRestApiFacade facade = OtdsRestApiFacade.getInstance(baseUrl, "app",
                    new SerializedOtdsRestApiPersistence(OtdsRestApiFacadeTest.secretFile()));
            String firstTicket = facade.getResourceTicket();
            // 1200 ms is past the 1000 ms lifetime set above, so the stub now answers the old
            // ticket with 401 and its expired-ticket text.
            Thread.sleep(1200);

            UserResponse created = (UserResponse) facade.createUser(OtdsRestApiFacadeTest.user("late", "corp", "Passw0rd1"));
            assertEquals("late@corp", created.getId());
            // The create succeeds under a new ticket, which shows the facade fetched another
            // ticket and repeated the call.
            assertNotEquals(firstTicket, facade.getResourceTicket());
        } finally {
            stub.stop();
        }
    }
}
