package com.application.aware.safetylink.data.models;

import com.orm.SugarRecord;

/**
 * A country, as listed by the server's "region.list" call.
 */
public class Country extends SugarRecord {

    private String code;
    private String name;

    public Country() {
    }
}
