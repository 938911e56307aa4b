/*
 * Keeps the current agent and point of sale in memory and mirrors each one as Gson JSON into
 * private SharedPreferences. The getters return only the in-memory fields; this class writes the
 * stored copies but never reads them back. The Context from the first getInstance call is the one
 * kept.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;

public class SessionSingleton {
    private static SessionSingleton instance;
    private Agent agent;
    private PointOfSale pointOfSale;
    private static String AGENT_KEY = "agent_key";
    private static final String POINT_OF_SALES_KEY = "point_of_sale_key";
    private Context context;
    private Gson gson;
    private SharedPreferences preferences;

    private SessionSingleton(Context context){
        this.context = context;
        this.gson = new Gson();
        this.preferences =  context.getSharedPreferences("rs.tellera.dsadocuments", Context.MODE_PRIVATE);
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
        String json = this.gson.toJson(agent);
        // Gson writes a null agent as the string "null", so setting null stores that text instead
        // of removing the key.
        this.preferences.edit().putString(AGENT_KEY, json).apply();
    }

    public PointOfSale getPointOfSale() {
        return pointOfSale;
    }

    public void setPointOfSale(PointOfSale pointOfSale) {
        this.pointOfSale = pointOfSale;
        String json = this.gson.toJson(pointOfSale);
        this.preferences.edit().putString(POINT_OF_SALES_KEY, json).apply();
    }

    public static SessionSingleton getInstance(Context context){
        if(instance == null){
            instance = new SessionSingleton(context);
        }
        return instance;
    }

    /**
     * Resets both in-memory fields and removes both stored keys. The apply calls write to disk
     * asynchronously.
     */
    public void clear() {
        this.agent = null;
        this.pointOfSale = null;
        this.preferences.edit().remove(AGENT_KEY).apply();
        this.preferences.edit().remove(POINT_OF_SALES_KEY).apply();
    }
}
