/*
 * Builds a flat, display-ready record of an enterprise or organization from a JSON payload. wrap
 * picks the DTO class from the entity type code and passes the parsed DTO to the matching
 * constructor. Both constructors store the id and type first, and copy the other fields only when
 * the DTO is non-null. The enterprise path flattens its list of addresses into one string through
 * getAddress, while the organization path takes its address string as it is.
 */
package com.taltevo.android.modual.address.model;

import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.List;

public class OrganizationEntity {
    private Long entityId;
    private String entityType;
    private String orgName;
    private String address;
    private Byte memberStatus;
    private String communityName;

    /**
     * Returns null for any entity type other than ENTERPRISE or ORGANIZATION, since no case
     * assigns entity then, so callers must check the result.
     */
    public static OrganizationEntity wrap(long entityId, String entityType, String json) {
        OrganizationEntity entity = null;
        switch (UserCurrentEntityType.fromCode(entityType)){
            case ENTERPRISE: {
                EnterpriseDTO companyDTO = GsonHelper.fromJson(json, EnterpriseDTO.class);
                entity = new OrganizationEntity(entityId, entityType, companyDTO);
                break;
            }

            case ORGANIZATION: {
                OrganizationDTO organizationDTO = GsonHelper.fromJson(json, OrganizationDTO.class);
                entity = new OrganizationEntity(entityId, entityType, organizationDTO);
                break;
            }
        }
        return entity;
    }

    public OrganizationEntity(long entityId, String entityType, EnterpriseDTO enterpriseDTO) {
        this.entityId = entityId;
        this.entityType = entityType;

        // With a null DTO the object still carries its id and type, but name, address, member
        // status and community name stay null.
        if (null == enterpriseDTO)
            return;

        this.communityName = enterpriseDTO.getCommunityName();
        this.orgName = enterpriseDTO.getName();
        this.address = getAddress(enterpriseDTO.getAddress());
        // For enterprises memberStatus holds the DTO's contact status, while the organization
        // constructor fills it from the member status.
        this.memberStatus = enterpriseDTO.getContactStatus();
    }

    public OrganizationEntity(long entityId, String entityType, OrganizationDTO organizationDTO) {
        this.entityId = entityId;
        this.entityType = entityType;

        if (null == organizationDTO)
            return;

        this.communityName = organizationDTO.getCommunityName();
        this.orgName = organizationDTO.getName();
        this.address = organizationDTO.getAddress();
        this.memberStatus = organizationDTO.getMemberStatus();
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(Byte memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    /**
     * Joins the address strings with newlines, skipping null entries and entries whose address is
     * null. A null or empty list gives the empty string. For example, a list of "A", null, an
     * entry with a null address, and "B" gives A and B on two lines.
     */
    private static String getAddress(List<AddressDTO> list) {
        if (list == null || list.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (list.get(i).getAddress() == null) {
                continue;
            }
            // A separator is added only after something has been appended, so skipped entries
            // leave no leading or doubled newlines.
            if (builder.length() > 0){
                builder.append("\n");
            }
            builder.append(list.get(i).getAddress());
        }

        return builder.toString();
    }
}
