/*
 * Reply whose typed body is a plain list of the current promotions as PromotionDTO.
 */
package com.taltevo.rest.promotion;

import com.taltevo.rest.RestResponseBase;

import java.util.List;

public class ListCurrentPromotionsRestResponse extends RestResponseBase {

    private List<PromotionDTO> response;

    public List<PromotionDTO> getResponse() {
        return response;
    }
}
