/*
 * Holds one cached entity of the user in flat fields. It is built either directly or by the three
 * toEntity factories from a family, enterprise or organization DTO. Each factory stores the type's
 * code, keeps the whole DTO as JSON and zero-fills the fields its DTO does not supply, so a 0 or
 * null field may only mean it was not supplied. There are no setters, and every field is fixed at
 * construction.
 */
package com.taltevo.android.entity;

import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

/**
 * A cached entity of the user: a family, an enterprise or an organization.
 */
public class Entity {

    private long id;
    private String displayName;
    private String avatar;
    private String entityType;
    /**
     * The complete source DTO serialized with GsonHelper, so details not copied into the flat
     * fields stay available.
     */
    private String entityJson;
    private byte communityType;
    private String community;
    private long communityId;
    private String region;
    private long regionId;
    private long defaultForumId;
    private long feedbackForumId;

    public Entity(long id, String displayName, String avatar, String entityType, String entityJson, byte communityType,
                  String community, long communityId, String region, long regionId, long defaultForumId, long feedbackForumId) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
        this.entityType = entityType;
        this.entityJson = entityJson;
        this.communityType = communityType;
        this.community = community;
        this.communityId = communityId;
        this.region = region;
        this.regionId = regionId;
        this.defaultForumId = defaultForumId;
        this.feedbackForumId = feedbackForumId;
    }

    /** A family as it is cached: the address names it, the DTO goes into the json. */
    public static Entity toEntity(FamilyDTO family) {
        // A null id or community id becomes 0 through value. The community name, region and forum
        // ids are not filled from the family and stay null or 0.
        return new Entity(value(family.getId()), family.getAddress(), family.getAvatarUri(), UserCurrentEntityType.FAMILY.getCode(),
                GsonHelper.toJson(family), (byte) 0, null, value(family.getCommunityId()), null, 0, 0, 0);
    }

    public static Entity toEntity(EnterpriseDTO enterprise) {
        // Unlike a family, an enterprise or organization entity carries the community's name but a
        // community id of 0 and no avatar.
        return new Entity(value(enterprise.getId()), enterprise.getName(), null, UserCurrentEntityType.ENTERPRISE.getCode(),
                GsonHelper.toJson(enterprise), (byte) 0, enterprise.getCommunityName(), 0, null, 0, 0, 0);
    }

    public static Entity toEntity(OrganizationDTO organization) {
        return new Entity(value(organization.getId()), organization.getName(), null, UserCurrentEntityType.ORGANIZATION.getCode(),
                GsonHelper.toJson(organization), (byte) 0, organization.getCommunityName(), 0, null, 0, 0, 0);
    }

    /**
     * Unboxes a possibly null Long, mapping null to 0 so a missing id never throws on unboxing;
     * for example, null gives 0 and 42L gives 42.
     */
    private static long value(Long l) {
        return l == null ? 0 : l;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityJson() {
        return entityJson;
    }

    public byte getCommunityType() {
        return communityType;
    }

    public String getCommunity() {
        return community;
    }

    public long getCommunityId() {
        return communityId;
    }

    public String getRegion() {
        return region;
    }

    public long getRegionId() {
        return regionId;
    }

    public long getDefaultForumId() {
        return defaultForumId;
    }

    public long getFeedbackForumId() {
        return feedbackForumId;
    }
}
