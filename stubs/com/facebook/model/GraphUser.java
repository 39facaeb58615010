// Stand-in for the Facebook SDK 3 GraphUser: a Facebook account's public fields.
package com.facebook.model;

public class GraphUser {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String link;
    private final String email;

    public GraphUser(String id, String firstName, String lastName, String link, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.link = link;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLink() {
        return link;
    }

    /** Only "email" is known. */
    public Object getProperty(String name) {
        // Other names give null here; the SDK reads any property of the user's JSON.
        return "email".equals(name) ? email : null;
    }
}
