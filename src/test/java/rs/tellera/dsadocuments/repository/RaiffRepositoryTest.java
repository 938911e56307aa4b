/*
 * Checks AgentRepository.getErrorMessage: null when the message key is missing, empty, JSON null
 * or the text null, and the message itself otherwise.
 */
package rs.tellera.dsadocuments.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaiffRepositoryTest {

    @Test
    public void errorMessageIsTheMessageUnlessItIsEmptyOrNull() throws Exception {
        // Built on the Robolectric application, since the repository is constructed from a
        // Context.
        AgentRepository repository = new AgentRepository(RuntimeEnvironment.getApplication());
        assertNull(repository.getErrorMessage(new JSONObject("{\"response\":\"[]\"}")));
        assertNull(repository.getErrorMessage(new JSONObject("{\"message\":\"\"}")));
        assertNull(repository.getErrorMessage(new JSONObject("{\"message\":null}")));
        assertNull(repository.getErrorMessage(new JSONObject("{\"message\":\"null\"}")));
        assertEquals("Pogrešan OTP kod", repository.getErrorMessage(new JSONObject("{\"message\":\"Pogrešan OTP kod\"}")));
    }
}
