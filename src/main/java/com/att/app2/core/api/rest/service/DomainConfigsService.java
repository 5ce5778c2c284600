/*
 * Fetches configuration for a named domain from a forgot/domain_configs path that has no user id,
 * and keeps the last successful result in configData, which setDomainConfigData can also replace.
 * There is no re-authentication and no error recording. The fetch returns the message on success
 * or on status "-500.999", and null otherwise.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.DomainConfigController.MessageDomainConfig;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class DomainConfigsService extends ServiceBase implements DLCoreConst {
    private MessageDomainConfig messageDomainConfig;
    private ConfigProperties configData = null;

    public DomainConfigsService(ApiCore api) {
        super(api);
    }

    public ConfigProperties getDomainConfigData() {
        return configData;
    }

    public void setDomainConfigData(ConfigProperties data) {
        configData = data;
    }

    public BaseMessage getDomainConfigData(String domain, String host) throws RestServicesException {
        ArrayList<String> params = new ArrayList<>();

        if (!StringUtils.isEmpty(host)) {
            params.add(host);
        } else {
            params.add(core.host);
        }

        params.add(domain);

        String urlTemplate = "https://{0}/penguin/forgot/domain_configs/{1}";

        BaseMessage baseMsg = getRestData(MessageDomainConfig.class, urlTemplate, params);

        if (baseMsg != null && baseMsg.status != null && baseMsg.status.equals("0")) {
            MessageDomainConfig messageDomainConfig = ((MessageDomainConfig) baseMsg);
            configData = messageDomainConfig.getContent();
            return baseMsg;
        } else if (baseMsg != null && baseMsg.status != null && "-500.999".equals(baseMsg.status)) {
            return baseMsg;
        } else {
           return null;
        }
    }

    /**
     * Always null, because this service never calls writeError.
     */
    @Override
    protected ServiceError getLastError() {
        return null;
    }
}
