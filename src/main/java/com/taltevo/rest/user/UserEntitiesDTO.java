/*
 * Holds the families, enterprises and organizations tied to a user as three separate lists,
 * readable through getters only.
 */
package com.taltevo.rest.user;

import com.taltevo.rest.enterprise.EnterpriseDTO;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.organization.OrganizationDTO;

import java.util.List;

public class UserEntitiesDTO {

    /**
     * No list has an initializer, so each getter returns null unless the field was filled from
     * outside this class.
     */
    private List<FamilyDTO> families;
    private List<EnterpriseDTO> enterprises;
    private List<OrganizationDTO> organizations;

    public List<FamilyDTO> getFamilies() {
        return families;
    }

    public List<EnterpriseDTO> getEnterprises() {
        return enterprises;
    }

    public List<OrganizationDTO> getOrganizations() {
        return organizations;
    }
}
