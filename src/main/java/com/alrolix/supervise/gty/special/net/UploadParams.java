/*
 * Request parameters for multipart upload calls. The constructor writes the shared resident fields
 * as form-data body parts rather than query parameters, and targets the configured service URL.
 */
package com.alrolix.supervise.gty.special.net;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class UploadParams extends YdzfParams implements Serializable {
    private static final long serialVersionUID = 7952189972051065194L;
    private IServiceType serviceType;

    public UploadParams() {
        this(null);
    }

    public UploadParams(IServiceType serviceType) {
        this.serviceType = serviceType;
        ResidentParams rp = this.getResidentParams(serviceType);
        this.addFormData(rp.getResidentParams());
        this.setUri(getServiceUrl());
    }

    public void addFormData(String key, Object value) {
        // Each field becomes its own body part tagged multipart/form-data with UTF-8, the content
        // type both addFormData overloads end up using.
        this.addBodyParameter(key, value, "multipart/form-data;charset=utf-8");
    }

    public void addFormData(Map<String, String> mapParams) {
        if (mapParams != null) {
            Set<String> keys = mapParams.keySet();
            for (String key : keys) {
                this.addFormData(key, mapParams.get(key));
            }
        }
    }

    public IServiceType getServiceType() {
        return serviceType;
    }
}
