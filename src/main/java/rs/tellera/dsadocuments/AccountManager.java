/*
 * Signs the agent out through AgentRepository and, whether the server logout succeeds or fails,
 * clears the stored session and reopens LoginActivity; the repository reports back through the
 * LogoutCallback methods this class implements.
 */
package rs.tellera.dsadocuments;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import rs.tellera.dsadocuments.repository.AgentRepository;

public class AccountManager implements AgentRepository.LogoutCallback {
    private final AppCompatActivity mContext;
    private AgentRepository repository;

    /**
     * Registers itself as the repository's logout callback, so signOut's result always comes back
     * to onLogoutSuccess or onLogoutFailed.
     */
    public AccountManager(AppCompatActivity context) {
        this.mContext = context;
        repository = new AgentRepository(mContext);
        repository.setLogoutCallback(this);
    }

    public void signOut() {
        repository.logoutOkHttp();
    }

    @Override
    public void onLogoutSuccess() {
        logout();
    }

    @Override
    public void onLogoutFailed(String message) {
        // logout in any case
        logout();
    }

    /**
     * LoginActivity starts a new task, so no signed-in screen stays on the back stack.
     */
    private void logout() {
        SessionSingleton.getInstance(mContext.getApplicationContext()).clear();
        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

}
