package com.application.aware.safetylink.data.models;

import com.orm.SugarRecord;

/**
 * A region (state, province) of a country, as listed by the server's "region.list" call.
 */
public class Region extends SugarRecord {

    private String code;
    private String name;
    private String countryCode;

    public Region() {
    }
}
