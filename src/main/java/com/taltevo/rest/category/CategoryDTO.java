/*
 * Category entry with an id and a name; both are boxed and read null when unset.
 */
package com.taltevo.rest.category;

public class CategoryDTO {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
