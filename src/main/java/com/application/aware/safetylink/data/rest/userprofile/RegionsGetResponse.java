/*
 * Types the reply that lists regions and countries. Its payload class is both the reply's body
 * and, being a BasePayload, the request's body.
 */
package com.application.aware.safetylink.data.rest.userprofile;

import com.application.aware.safetylink.data.models.Country;
import com.application.aware.safetylink.data.models.Region;
import com.application.aware.safetylink.data.rest.base.BasePayload;
import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

import java.util.List;

/**
 * Reply of "region.list".
 */
public class RegionsGetResponse extends BaseResponse<RegionsGetResponse.RegionsGetPayload> {

    /**
     * Sent empty as the request's payload; the reply's carries every region and country.
     */
    public static class RegionsGetPayload extends ErrorPayload implements BasePayload {

        /**
         * Both lists stay null unless a reply fills them, so an instance built for the request
         * carries neither.
         */
        private List<Region> regions;
        private List<Country> countries;

        /**
         * Builds the payload with both lists null, the form sent as the request.
         */
        public RegionsGetPayload() {
        }

        public List<Region> getRegions() {
            return regions;
        }

        public List<Country> getCountries() {
            return countries;
        }
    }
}
