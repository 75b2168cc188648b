package com.taltevo.android.contacts.widget;

/**
 * How ContactWidget shows a contact.
 */
public enum ContactViewType {
    /** The name only. */
    NEIGHBOR,
    /** The name and the phone number, with a button that dials it. */
    ENTERPRISECONTACT_WITH_CALL
}
