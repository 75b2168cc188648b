/*
 * One AES user key record: the user, a hardware id, the secret, a key type and an expiry in
 * milliseconds. userId is a primitive long, so it reads 0, never null, when unset.
 */
package com.taltevo.rest.aclink;

public class AesUserKeyDTO {

    private long userId;
    private String hardwareId;
    private String secret;
    private Byte keyType;
    private Long expireTimeMs;

    public long getUserId() {
        return userId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getSecret() {
        return secret;
    }

    public Byte getKeyType() {
        return keyType;
    }

    public Long getExpireTimeMs() {
        return expireTimeMs;
    }
}
