/*
 * Data holder for a label, footnotes, a checkout text and an info text. Lombok generates the
 * accessors, equality and a builder, and Gson maps the fields to JSON.
 */
package de.talvovio.meincongstar.features.options.mars;

import com.google.gson.annotations.SerializedName;

import de.talvovio.meincongstar.shared.database.Footnote;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder(toBuilder = true)
public class NoOptionInformation {

    /**
     * Gson reads and writes this field under the JSON key "name", not "label".
     */
    @SerializedName(value = "name")
    private String label;

    private List<Footnote> footnotes;

    private String checkoutText;

    private String infoText;

    public NoOptionInformation(String label, List<Footnote> footnotes, String checkoutText, String infoText) {
        this.label = label;
        this.footnotes = footnotes;
        this.checkoutText = checkoutText;
        this.infoText = infoText;

    }
}
