/*
 * Checks what getMethod returns for each externalStatus: CONTRACT for two statuses, UPLOAD for
 * REWORK, RESUBMIT for ODBIJEN_RESUBMIT, and UPDATE for UNOS_U_TOKU and for an unlisted value such
 * as 99.
 */
package rs.tellera.dsadocuments.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApplicationResourceTest {

    private static String method(int status) {
        ApplicationResource resource = new ApplicationResource();
        resource.externalStatus = status;
        return resource.getMethod();
    }

    @Test
    public void statusGivesTheSendMethod() {
        assertEquals("CONTRACT", method(ApplicationResource.DOPUNA_UGOVORNE_DOKUMENTACIJE));
        assertEquals("CONTRACT", method(ApplicationResource.ODSTAMPAN));
        assertEquals("UPLOAD", method(ApplicationResource.REWORK));
        assertEquals("RESUBMIT", method(ApplicationResource.ODBIJEN_RESUBMIT));
        assertEquals("UPDATE", method(ApplicationResource.UNOS_U_TOKU));
        assertEquals("UPDATE", method(99));
    }
}
