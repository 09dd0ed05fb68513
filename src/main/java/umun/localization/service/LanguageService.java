/*
 * Looks up a language by id and turns any miss into a ValidationException with status 400.
 */
package umun.localization.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import umun.core.constants.ValidationException;
import umun.localization.model.Language;
import umun.localization.repository.LanguageRepository;

@Service
public class LanguageService {
    @Autowired
    private LanguageRepository repository;

    public Language findLanguage(Long id) throws ValidationException {
        // A null id skips the repository, so null and an unknown id end in the same exception,
        // e.g. "Language null not found."
        Language language = id == null ? null : repository.findOne(id);
        if (language == null)
            throw new ValidationException(String.format("Language %s not found.", id), HttpStatus.BAD_REQUEST);
        return language;
    }
}
