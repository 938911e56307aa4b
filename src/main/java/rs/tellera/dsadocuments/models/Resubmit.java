/*
 * Groups an application number, a username and a point of sale, all set by the constructor but
 * left public and mutable.
 */
package rs.tellera.dsadocuments.models;

public class Resubmit {
    public String applicationNumber;
    public String username;
    public String pointOfSale;

    public Resubmit(String applicationNumber, String username, String pointOfSale) {
        this.applicationNumber = applicationNumber;
        this.username = username;
        this.pointOfSale = pointOfSale;
    }

}
