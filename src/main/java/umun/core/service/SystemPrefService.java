package umun.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import umun.core.model.SystemPref;
import umun.core.repository.SystemPrefRepository;

/**
 * Preferences stored in the database. A key that is read before it is stored is stored with the
 * default it was read with.
 */
@Service
public class SystemPrefService {
    @Autowired
    private SystemPrefRepository repository;

    public String getValue(String key, String defaultValue) {
        SystemPref pref = repository.findOne(key);
        if (pref == null) {
            pref = repository.saveAndFlush(new SystemPref(key, defaultValue));
        }
        return pref.getValue();
    }

    public void setValue(String key, String value) {
        repository.saveAndFlush(new SystemPref(key, value));
    }

    public String getMinRequiredVersion() {
        return getValue("minRequiredVersion", "1");
    }

    public String getLatestVersion() {
        return getValue("latestVersion", "1");
    }
}
