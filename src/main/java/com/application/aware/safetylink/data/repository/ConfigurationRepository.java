package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.models.Configuration;

/**
 * The stored configuration of each login.
 */
public interface ConfigurationRepository {
    /**
     * The configuration last saved for that login, or null.
     */
    Configuration getUserConfig(String login);

    /**
     * Stores the configuration as that login's, replacing the one it had.
     */
    void saveUserConfig(String login, Configuration configuration);
}
