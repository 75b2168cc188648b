package com.taltevo.android.contacts.widget.module;

/**
 * A person of a contact list: a neighbour or a colleague. The id is the person's user id, 0 for
 * one without an account; the section is the index letter the list groups it under.
 */
public class Contact {

    private long id;
    private String name;
    private String phone;
    private String section;

    public Contact(long id, String name, String phone, String section) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.section = section;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSection() {
        return section;
    }
}
