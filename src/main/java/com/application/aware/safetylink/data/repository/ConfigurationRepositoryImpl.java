package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.models.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps configurations in the database, with the ones already read held in memory, since the
 * screens and the monitor-state handling ask for them often.
 */
public class ConfigurationRepositoryImpl implements ConfigurationRepository {

    private final Map<String, Configuration> configurations = new HashMap<>();

    @Override
    public synchronized Configuration getUserConfig(String login) {
        Configuration configuration = configurations.get(login);
        if (configuration == null) {
            configuration = Configuration.getByUserLogin(login);
            if (configuration != null) {
                configurations.put(login, configuration);
            }
        }
        return configuration;
    }

    @Override
    public synchronized void saveUserConfig(String login, Configuration configuration) {
        Configuration stored = getUserConfig(login);
        configuration.setId(stored != null ? stored.getId() : null);
        configuration.setUserLogin(login);
        configuration.save();
        configurations.put(login, configuration);
    }
}
