/*
 * Looks up a country by dial code and turns any miss into a ValidationException with status 400.
 */
package umun.localization.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import umun.core.constants.ValidationException;
import umun.localization.model.Country;
import umun.localization.repository.CountryRepository;

@Service
public class CountryService {
    @Autowired
    private CountryRepository repository;

    public Country findCountry(String dialCode) throws ValidationException {
        // A null dial code skips the repository, so null and an unknown code end in the same
        // exception, e.g. "Country null not found."
        Country country = dialCode == null ? null : repository.findOne(dialCode);
        if (country == null)
            throw new ValidationException(String.format("Country %s not found.", dialCode), HttpStatus.BAD_REQUEST);
        return country;
    }
}
