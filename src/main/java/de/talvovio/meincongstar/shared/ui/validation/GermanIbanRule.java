/*
 * Validates a German IBAN typed with optional spaces and supplies input filters for its field.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.InputFilter;
import android.text.TextUtils;

import com.mobsandgeeks.saripaar.AnnotationRule;

import de.talvovio.meincongstar.shared.util.MaxLengthFilter;
import de.talvovio.meincongstar.shared.util.PredicateInputFilter;

import java.util.regex.Pattern;

public class GermanIbanRule extends AnnotationRule<GermanIban, String> {

    /**
     * The predicate is true for every character that is not an ASCII letter, digit or space.
     */
    public static final InputFilter alphanumericFilter = new PredicateInputFilter(character -> character.toString().matches("[a-zA-Z0-9]| ") == false);
    public static final InputFilter maxLengthFilter = new MaxLengthFilter(34);
    /**
     * AllCaps upper-cases typed letters, so the pattern's uppercase "DE" can match.
     */
    public static final InputFilter[] filters = {alphanumericFilter, maxLengthFilter, new InputFilter.AllCaps()};

    /**
     * Example: "DE12 3456 7890 1234 5678 90" shrinks to 22 characters once its spaces are removed:
     * DE plus 20 digits, so it matches. A lowercase "de" fails because the pattern is
     * case-sensitive.
     */
    private final static Pattern ibanPattern = Pattern.compile("DE\\d{20}");

    public GermanIbanRule(GermanIban germanIban) {
        super(germanIban);
    }

    @Override
    public boolean isValid(String iban) {
        return !TextUtils.isEmpty(iban) && ibanPattern.matcher(iban.replaceAll(" ", "")).matches();
    }
}
