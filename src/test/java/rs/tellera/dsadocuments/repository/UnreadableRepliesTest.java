/*
 * Each test makes every request return an HTML error page, then calls repository methods whose
 * listeners append a label to told, and expects exactly one failure label per call. waitForAnswers
 * waits for the expected count, then sleeps and idles the main looper, so a second answer to the
 * same call would still land in told and break the equality check. Labels are sorted because two
 * calls made in one test may answer in either order.
 */
package rs.tellera.dsadocuments.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rs.tellera.dsadocuments.AppTestBase;
import rs.tellera.dsadocuments.models.Codebook;
import rs.tellera.dsadocuments.models.Form;
import rs.tellera.dsadocuments.models.Option;

/**
 * A reply that is not JSON, such as an error page, reaches the listener as a failure.
 */
public class UnreadableRepliesTest extends AppTestBase {
    /**
     * Gets one label per callback; tests compare it to an exact list, so a duplicate or any
     * success label fails the test.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void answerWithAnErrorPage() throws Exception {
        answerEveryRequestWith("<html>Greška 502</html>");
    }

    private void waitForAnswers(int count) throws InterruptedException {
        waitFor(() -> told.size() >= count);
        // Any later, second answer to the same call
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOfValuesFail() throws Exception {
        CodebookRepository repository = new CodebookRepository(app);
        repository.setListCallback(new CodebookRepository.ListListener() {
            public void onRelatedListSuccess(ArrayList<Codebook> codebook) {
                told.add("related success");
            }

            public void onRelatedListFailure(String message) {
                told.add("related failure");
            }
        });
        repository.setCallback(new CodebookRepository.CodebookListener() {
            public void onCodebookSuccess(ArrayList<Codebook> codebook) {
                told.add("list success");
            }

            public void onCodebookFailure(String message) {
                told.add("list failure");
            }
        });
        repository.getRelatedList("/lists/opstine", "Grad", "11000", null);
        repository.getList("/lists/gradovi", "Grad", null, null);
        waitForAnswers(2);
        // Sorting with null uses natural String order, so list failure comes before related
        // failure whichever reply arrived first.
        told.sort(null);
        assertEquals(List.of("list failure", "related failure"), told);
    }

    @Test
    public void cancelAndSingleApplicationFail() throws Exception {
        ApplicationsResourceRepository repository = new ApplicationsResourceRepository(app);
        repository.setRequestCancelCallback(new ApplicationsResourceRepository.RequestCancelCallback() {
            public void onRequestCancelSuccess() {
                told.add("cancel success");
            }

            public void onRequestCancelFailure(String message) {
                told.add("cancel failure");
            }
        });
        repository.setCallback(new ApplicationsResourceRepository.ApplicationResourceCallback() {
            public void onApplicationResourceSuccess(ArrayList<Option> applicationResource) {
                told.add("single success");
            }

            public void onApplicationResourceFailure(String message) {
                told.add("single failure");
            }
        });
        repository.cancelRequest(1001, "Z-1001", "Klijent odustao");
        repository.listApplicationsResource(1001, "Z-1001", "510");
        waitForAnswers(2);
        told.sort(null);
        // Sorted the same way: cancel failure comes before single failure.
        assertEquals(List.of("cancel failure", "single failure"), told);
    }

    @Test
    public void formByIdFails() throws Exception {
        FormRepository repository = new FormRepository(app);
        repository.setCallback(new FormRepository.FormRepositoryListener() {
            public void onFormSuccess(Form form) {
                told.add("success");
            }

            public void onFormFailed(String error) {
                told.add("failure");
            }
        });
        repository.getForm(1);
        waitForAnswers(1);
        // One call, one expected answer; a success or a second failure would change the list.
        assertEquals(List.of("failure"), told);
    }
}
