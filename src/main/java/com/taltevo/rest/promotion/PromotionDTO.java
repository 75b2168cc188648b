/*
 * A promotion with an id, a title and content text; each field may be null.
 */
package com.taltevo.rest.promotion;

public class PromotionDTO {

    private Long id;
    private String title;
    private String content;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
