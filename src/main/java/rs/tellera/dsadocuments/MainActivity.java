/*
 * Sets up the toolbar and puts a new applications-search fragment into the container, then sends
 * menu choices on: filter goes to that fragment, sign-out goes to a new AccountManager, and
 * anything else goes to the superclass.
 */
package rs.tellera.dsadocuments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Main screen once a point of sale is chosen: hosts the applications search, with the filter and
 * sign-out in its menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds the same fragment instance that onCreate placed, so the filter item reaches the
     * fragment on screen.
     */
    private PretragaZahtevaFragment pretragaZahtevaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pretraga zahteva");

        pretragaZahtevaFragment = PretragaZahtevaFragment.newInstance();
        // replace rather than add: after recreation the restored fragment in the container is
        // swapped for the new one, so this field and the shown fragment stay the same object.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, pretragaZahtevaFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            pretragaZahtevaFragment.showFilter();
            return true;
        }
        if (id == R.id.action_signOut) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.signOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
