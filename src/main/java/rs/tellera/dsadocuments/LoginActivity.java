/*
 * Login screen where the agent enters a username and a one-time code, which AgentRepository
 * checks. Results come back through the three implemented callback interfaces; the login and
 * validation results are posted to the UI thread. After a successful login the agent is stored in
 * the session, and the next step depends on how many points of sale the agent has. With none an
 * error is shown; with one it is stored and validated here before MainActivity opens; with several
 * ProdajnoMestoActivity opens so the agent can choose. An error message passed in the starting
 * intent is shown as a toast.
 */
package rs.tellera.dsadocuments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.repository.AgentRepository;

/**
 * login activity
 */
public class LoginActivity extends AppCompatActivity implements
        AgentRepository.LoginCallback,
        AgentRepository.SalesPointValidateCallback,
        AgentRepository.MessageListener {


    private AgentRepository agentRepository;

    private static final String TAG = "LoginActivity";

    private String errorMessage;

    private EditText mUsernameEditText;
    private EditText mOtpEditText;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(this);

        setContentView(R.layout.activity_login);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        progressBar = findViewById(R.id.progressBar);

        Button submitButton = findViewById(R.id.loginButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        // All callbacks are registered before getMessage is requested, so its reply can reach
        // onMessageReceived.
        agentRepository = new AgentRepository(this);
        agentRepository.setLoginCallback(this);
        agentRepository.setSalesPointValidateCallback(this);
        agentRepository.setMessageListener(this);
        agentRepository.getMessage();

        mUsernameEditText = findViewById(R.id.username);
        mOtpEditText = findViewById(R.id.otp);

        View parent = findViewById(R.id.parent_layout);
        // Tapping outside the fields hides the keyboard; returning false leaves the touch event
        // unconsumed for other handlers.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Keyboard.hide(LoginActivity.this);
                Log.v(TAG, "onTouch parent_layout");
                return false;
            }
        });

        // The extras may carry an errorMessage string; a missing or empty one shows nothing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            errorMessage = getIntent().getExtras().getString("errorMessage");
            if (errorMessage != null && !errorMessage.isEmpty()) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * login u mobilnu aplikaciju. Input je agent i otp kod
     */
    private void onSubmit() {

        // Both fields are checked before anything is sent, so each empty field shows its own
        // popup; the request goes out only when both are filled.
        boolean valid = true;

        String username = mUsernameEditText.getText().toString();
        if (username.length() <= 0) {
            PopupMessage.withPositiveButton(this, getResources().getString(R.string.korisnicko_ime_obavezno));
            valid = false;
        }

        String otp = mOtpEditText.getText().toString();
        if (otp.length() <= 0) {
            PopupMessage.withPositiveButton(this, getResources().getString(R.string.otp_kod_obavezno));
            valid = false;
        }

        if (valid) {
            Keyboard.hide(this);
            // Stays visible until onLoginSuccess or onLoginFailed hides it.
            progressBar.setVisibility(View.VISIBLE);
            agentRepository.agentLoginOkHttp(username, otp);
        }
    }

    @Override
    public void onLoginSuccess(Agent agent) {

        // View changes and navigation for this result run on the UI thread through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // The agent is stored before the branches below, so it stays in the session even
                // when it has no points of sale.
                SessionSingleton.getInstance(getApplicationContext()).setAgent(agent);

                if (agent.getPointsOfSales() == null || agent.getPointsOfSales().size() == 0) {
                    showMessage("Agent nema prodajna mesta, gre\u0161ka");
                } else if (agent.getPointsOfSales().size() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    SessionSingleton.getInstance(getApplicationContext()).setPointOfSale(agent.getPointsOfSales().get(0));
                    agentRepository.salesPointValidateOkHttp(agent.getPointsOfSales().get(0).getPointOfSalesId());
                } else {
                    // Several points of sale: the choice moves to ProdajnoMestoActivity, and this
                    // activity is not finished, so it stays in the back stack.
                    Intent mainIntent = new Intent(LoginActivity.this, ProdajnoMestoActivity.class);
                    LoginActivity.this.startActivity(mainIntent);
                }
            }
        });
    }

    @Override
    public void onLoginFailed(String message) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            showMessage(message);
        });
    }

    private void showMessage(String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(text)
                .setPositiveButton("U redu",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * An empty body means Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onMessageReceived(String message) {
        PopupMessage.withPositiveButton(this, message);
    }


    @Override
    public void onSalesPointValidateSuccess() {

        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // This activity is not finished here either, so it stays under MainActivity in the
            // back stack.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onSalesPointValidateFailure(String[] messages) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // Each message gets its own line, so the text starts with a newline; e.g. messages A
            // and B give "\nA\nB", and an empty array gives an empty popup.
            String message = "";
            for (String m : messages)
                message += "\n" + m;

            PopupMessage.withPositiveButton(this, message);
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
