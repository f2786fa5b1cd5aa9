/*
 * Request parameters for an ordinary service call. The constructor takes the device, client and
 * user fields from getResidentParams, puts them in the query string, and points the request at the
 * configured service URL. Callers then add their own query or body fields.
 */
package com.alrolix.supervise.gty.special.net;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class InvokeParams extends YdzfParams implements Serializable {
    private static final long serialVersionUID = 7952189972051065194L;
    private IServiceType serviceType;

    public InvokeParams() {
        this(null);
    }

    public InvokeParams(IServiceType serviceType) {
        this.serviceType = serviceType;
        ResidentParams rp = this.getResidentParams(serviceType);
        this.addMapParameter(rp.getResidentParams());
        this.setUri(getServiceUrl());
    }

    public void addMapParameter(Map<String, String> mapParams) {
        if (mapParams != null) {
            Set<String> keys = mapParams.keySet();
            for (String key : keys) {
                this.addQueryStringParameter(key, mapParams.get(key));
            }
        }
    }

    /**
     * Sends each entry as a body field using its toString text, so every value in the map must be
     * non-null.
     */
    public void addObjectMapParameter(Map<String, Object> mapParams) {
        if (mapParams != null) {
            Set<String> keys = mapParams.keySet();
            for (String key : keys) {
                this.addBodyParameter(key, mapParams.get(key).toString());
            }
        }
    }

    public IServiceType getServiceType() {
        return serviceType;
    }
}
