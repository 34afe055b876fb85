/*
 * Value object for one benefit entry; JSON properties other than these two are ignored rather than
 * failing deserialization.
 */
package com.brarolia.ptx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 担保权益：名称与详情(html)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipQuanYi {
    private String name;
    private String details;

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }
}
