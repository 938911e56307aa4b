/*
 * Lets the signed-in agent pick a point of sale, validates the choice with the server, and opens
 * MainActivity once it is accepted. The agent comes from SessionSingleton's in-memory copy. With
 * no agent or no points of sale, the user is signed out. With exactly one point of sale, it is
 * validated at once without the list. With several, the list is filled and validation waits for a
 * tap. The repository callbacks marshal back to the UI thread before touching the session or
 * showing errors.
 */
package rs.tellera.dsadocuments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.repository.AgentRepository;

public class ProdajnoMestoActivity extends AppCompatActivity implements AgentRepository.SalesPointValidateCallback {
    private static final String TAG = "PMestoActivity";

    private Agent agent;
    /**
     * The point of sale most recently chosen. The success callback stores this value in the
     * session, so it must be set before each validation request.
     */
    private PointOfSale pointOfSale;
    private AgentRepository agentRepository;
    private ListView prodajnaMestaListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prodajno_mesto);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Izbor prodajnog mesta");

        // This is only the in-memory value, so it is null if no agent was set in this process.
        this.agent = SessionSingleton.getInstance(getApplicationContext()).getAgent();
        prodajnaMestaListView = findViewById(R.id.list_view_prodajna_mesta);
        agentRepository = new AgentRepository(this);
        agentRepository.setSalesPointValidateCallback(this);

        if (this.agent != null && this.agent.getPointsOfSales() != null && this.agent.getPointsOfSales().size() != 0) {
            if (this.agent.getPointsOfSales().size() == 1) {
                this.pointOfSale = this.agent.getPointsOfSales().get(0);
                agentRepository.salesPointValidateOkHttp(this.pointOfSale.getPointOfSalesId());
            } else {
                // The first entry is preselected but not validated; validation happens only when a
                // row is tapped.
                this.pointOfSale = this.agent.getPointsOfSales().get(0);
                bindPointsOfSales();
            }
        } else {
            // A missing or empty list leaves nothing to choose, so the session is ended through
            // AccountManager.
            Toast.makeText(getApplicationContext(),"Ili agent ili point of sales je null ili prazno", Toast.LENGTH_LONG).show();
            AccountManager accountManager = new AccountManager(this);
            accountManager.signOut();
        }
        // The listener is registered in every branch. Positions map directly to the agent's list
        // because bindPointsOfSales keeps its order.
        prodajnaMestaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                pointOfSale = agent.getPointsOfSales().get(i);
                agentRepository.salesPointValidateOkHttp(pointOfSale.getPointOfSalesId());
            }
        });

    }

    private void bindPointsOfSales(){
        ArrayList<PointOfSale> pointsOfSales = this.agent.getPointsOfSales();
        ArrayList<String> names = new ArrayList<>();
        for(PointOfSale pointOfSale : pointsOfSales){
            // A row shows the description when it is non-empty and falls back to the merchant
            // otherwise.
            if(pointOfSale.getPointOfSalesDesc() != null && !pointOfSale.getPointOfSalesDesc().isEmpty())
                names.add(pointOfSale.getPointOfSalesDesc());
            else
                names.add(pointOfSale.getMerchant());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, names);
        prodajnaMestaListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_signOut) {
            AccountManager accountManager = new AccountManager(this);
            accountManager.signOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSalesPointValidateSuccess() {
        runOnUiThread(() -> {
            // Guards against a callback arriving when no point of sale was ever chosen. Only a
            // validated choice is written to the session.
            if(pointOfSale == null)
                return;
            SessionSingleton singleton = SessionSingleton.getInstance(getApplicationContext());
            singleton.setPointOfSale(pointOfSale);
            startActivity(new Intent(ProdajnoMestoActivity.this, MainActivity.class));
        });
    }

    @Override
    public void onSalesPointValidateFailure(String[] reasons) {
        runOnUiThread(() -> {
            String message = "";
            // Each reason gets a leading newline and space. For example, {"A","B"} becomes "\n A\n
            // B", and an empty array yields an empty message.
            for(String reason : reasons){
                message += "\n " + reason;
            }
            PopupMessage.withPositiveButton(this, message);
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("ProdajnoMestoActivity", "onBackPressed");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Da li želite da izađete iz aplikacije?");

        // Only the positive answer runs the default back handling; the negative one just closes
        // the dialog.
        builder.setPositiveButton("Da", (dialog, which) -> super.onBackPressed());

        builder.setNegativeButton("Ne", (dialog, which) -> {});

        builder.show();
    }
}
