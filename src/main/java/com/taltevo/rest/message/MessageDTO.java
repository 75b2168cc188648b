/*
 * One message: its id, the owning app's id, the sender's name, the text content and the creation
 * time. All fields are boxed, so each one may be null.
 */
package com.taltevo.rest.message;

public class MessageDTO {
    private Long id;
    private Long appId;
    private String senderName;
    private String content;
    private Long createTime;

    public Long getId() {
        return id;
    }

    public Long getAppId() {
        return appId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
