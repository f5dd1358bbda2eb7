package de.talvovio.meincongstar.features.main.mars;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import de.talvovio.meincongstar.features.options.mars.NoOptionInformation;
import de.talvovio.meincongstar.features.options.mars.OptionGroupType;
import de.talvovio.meincongstar.shared.database.Footnote;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * A group of service options.
 *
 * A service option group has the type specified by {@link ServiceOptionGroup#groupType}.
 *
 * All service options are divided into {@link ServiceOptionGroup#subGroups sub groups}.
 */
@Builder(toBuilder = true)
@Data
public final class ServiceOptionGroup {
    /**
     * Gson reads this from the JSON key "type", so renaming the field leaves the wire format
     * unchanged.
     */
    @SerializedName("type")
    private OptionGroupType groupType;

    private String name;

    /**
     * Gson maps this from "subgroups", all lower case, and not from the field name.
     */
    @SerializedName("subgroups")
    private List<ServiceSubGroup> subGroups;

    /**
     * Null when the group offers no "no option" entry.
     */
    @Nullable
    private NoOptionInformation noOption;

    private Collection<Footnote> groupFootnotes;
}
