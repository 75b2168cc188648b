/*
 * A tag entry that holds only its name.
 */
package com.taltevo.rest.hotTag;

public class TagDTO {

    private String name;

    public String getName() {
        return name;
    }
}
