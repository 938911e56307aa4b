/*
 * Holds an agent's profile: personal data, login username, status, contacts, sales channel,
 * coordinator and position, plus a list of points of sale. Besides plain getters and setters, it
 * builds a display name and derives a coordinator flag from the position.
 */
package rs.tellera.dsadocuments.models;

import java.util.ArrayList;

public class Agent {

    /**
     * These three fields are declared together and stay null until set.
     */
    private String agentFirstname, agentLastname, agentPersonalIdNumber;

    private String agentId;

    private String username;

    private int statusId;

    private String statusDescription;

    private String phone;

    private String email;

    /**
     * Numeric code whose text is kept in channelOfSaleDesc. Both are stored as given, and nothing
     * checks that they match.
     */
    private int channelOfSale;

    private String channelOfSaleDesc;

    /**
     * The coordinator's identity is kept as separate strings on the agent, not as another Agent
     * object.
     */
    private String coordinatorId, coordinatorFirstname, coordinatorLastname;

    /**
     * Defaults to 0 when never set, and isSuperCoordinator treats 0 as a super coordinator.
     */
    private int position;

    private String positionDesc;

    /**
     * The list is stored and returned by reference, so changes made through the getter affect this
     * agent.
     */
    private ArrayList<PointOfSale> pointsOfSales;

    public String getAgentFirstname() {
        return agentFirstname;
    }

    public void setAgentFirstname(String agentFirstname) {
        this.agentFirstname = agentFirstname;
    }

    public String getAgentLastname() {
        return agentLastname;
    }

    public void setAgentLastname(String agentLastname) {
        this.agentLastname = agentLastname;
    }

    public String getAgentPersonalIdNumber() {
        return agentPersonalIdNumber;
    }

    public void setAgentPersonalIdNumber(String agentPersonalIdNumber) {
        this.agentPersonalIdNumber = agentPersonalIdNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public int getChannelOfSale() {
        return channelOfSale;
    }

    public void setChannelOfSale(int channelOfSale) {
        this.channelOfSale = channelOfSale;
    }

    public String getChannelOfSaleDesc() {
        return channelOfSaleDesc;
    }

    public void setChannelOfSaleDesc(String channelOfSaleDesc) {
        this.channelOfSaleDesc = channelOfSaleDesc;
    }

    public String getCoordinatorId() {
        return coordinatorId;
    }

    public void setCoordinatorId(String coordinatorId) {
        this.coordinatorId = coordinatorId;
    }

    public String getCoordinatorFirstname() {
        return coordinatorFirstname;
    }

    public void setCoordinatorFirstname(String coordinatorFirstname) {
        this.coordinatorFirstname = coordinatorFirstname;
    }

    public String getCoordinatorLastname() {
        return coordinatorLastname;
    }

    public void setCoordinatorLastname(String coordinatorLastname) {
        this.coordinatorLastname = coordinatorLastname;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        this.positionDesc = positionDesc;
    }

    public ArrayList<PointOfSale> getPointsOfSales() {
        return pointsOfSales;
    }

    public void setPointsOfSales(ArrayList<PointOfSale> pointsOfSales) {
        this.pointsOfSales = pointsOfSales;
    }

    /**
     * String.format prints a null field as "null". First name "A" with no last name gives "A
     * null", and with both missing the result is "null null".
     */
    public String getFirstAndLastName() {
        return String.format("%s %s", agentFirstname, agentLastname);
    }

    /**
     * True for every position value except 1, including negative values and the default 0.
     */
    public boolean isSuperCoordinator() {
        return this.position != 1;
    }
}
