/*
 * Tests two rules behind the filter: the default search request built from the agent and point of
 * sale in the session, and Select's mapping of items to spinner positions with a placeholder in
 * front.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.models.Product;

public class FilterRulesTest extends AppTestBase {

    /**
     * Puts an agent with the given position and point of sale 201 into the session, then asks a
     * FilterSheet built with a null argument for its default request.
     */
    private ApplicationResourceRequest defaultRequest(int position) {
        Agent agent = new Agent();
        agent.setUsername("ograniceni");
        agent.setPosition(position);
        PointOfSale pointOfSale = new PointOfSale();
        pointOfSale.setPointOfSalesId("201");
        SessionSingleton.getInstance(app).setAgent(agent);
        SessionSingleton.getInstance(app).setPointOfSale(pointOfSale);
        return new FilterSheet(null).getDefaultRequest();
    }

    @Test
    public void defaultRequestCoversTheLast30DaysAndLimitsOnlyPosition1() {
        // Position 1 is the limited case: the request carries the agent's username and point of
        // sale.
        ApplicationResourceRequest restricted = defaultRequest(1);
        Calendar calendar = Calendar.getInstance();
        // Both dates are formatted with Utility.parseDate, so the check does not depend on the
        // date format, only on today and 30 days back.
        assertEquals(Utility.parseDate(calendar.getTime()), restricted.getDateTo());
        calendar.add(Calendar.DATE, -30);
        assertEquals(Utility.parseDate(calendar.getTime()), restricted.getDateFrom());
        assertEquals("ograniceni", restricted.getAgentUsername());
        assertEquals("201", restricted.getPointOfSales());

        // Position 2 leaves both limits null.
        ApplicationResourceRequest free = defaultRequest(2);
        assertNull(free.getAgentUsername());
        assertNull(free.getPointOfSales());
    }

    @Test
    public void selectPutsNoneFirstAndItemIAtPositionIPlus1() {
        // A plain activity supplies the context for the placeholder string and the adapter.
        Activity activity = Robolectric.setupActivity(Activity.class);
        SearchableSpinner spinner = new SearchableSpinner(activity, null);
        Select select = new Select(activity, spinner);
        Product first = new Product();
        first.setProductCode("510");
        first.setProductCodeDescription("Kredit za belu tehniku");
        Product second = new Product();
        second.setProductCode("520");
        second.setProductCodeDescription("Kredit za mobilne telefone");

        select.setValues(Arrays.asList(first, second));
        // Two products plus the placeholder make three entries.
        assertEquals(3, spinner.getCount());
        assertEquals("Izaberite", spinner.getItemAtPosition(0));
        assertEquals("520 Kredit za mobilne telefone", spinner.getItemAtPosition(2));
        // Index 1, the second product, lands at position 2; index -1 below lands on the
        // placeholder at 0.
        select.selectOption(1);
        assertEquals(2, spinner.getSelectedItemPosition());
        select.selectOption(-1);
        assertEquals(0, spinner.getSelectedItemPosition());

        select.setEmptySpinner();
        // Only the placeholder is left.
        assertEquals(1, spinner.getCount());
    }
}
