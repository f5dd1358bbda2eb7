/*
 * Models a Gson-mapped service with its flags, presentation, information sheet URL and option
 * groups, plus a hand-written builder for making altered copies. toBuilder seeds a fresh
 * ServiceBuilder with every current field, callers override chosen fields through chained setters,
 * and build creates a new Service while the source object stays as it was. Because presentation
 * and groups are var, they can also be reassigned directly on an existing instance.
 */
package de.talvovio.meincongstar.shared.database

import com.google.gson.annotations.SerializedName
import de.talvovio.meincongstar.features.main.mars.ServiceOptionGroup
import de.talvovio.meincongstar.features.main.mars.ServicePresentation

data class Service(
    @SerializedName("serviceId") val serviceId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("isHomespot") val isHomespot: Boolean = false,
    @SerializedName("isFairFlat") val isFairFlat: Boolean = false,
    @SerializedName("presentation") var presentation: ServicePresentation? = null,
    @SerializedName("productInformationSheetUrl") val productInformationSheetUrl: String? = null,
    @SerializedName("groups") var groups: List<ServiceOptionGroup>? = null
){

    /**
     * Copies all seven properties, so changing one field through the builder keeps the rest. The
     * list and presentation references are shared, not duplicated.
     */
    fun toBuilder() = builder()
        .serviceId(serviceId)
        .name(name)
        .isHomespot(isHomespot)
        .isFairFlat(isFairFlat)
        .presentation(presentation)
        .productInformationSheetUrl(productInformationSheetUrl)
        .groups(groups)

    companion object {
        // JvmStatic lets Java callers write Service.builder() instead of going through
        // Service.Companion.
        @JvmStatic
        fun builder() = ServiceBuilder()
    }

    /**
     * Starts with the same defaults as the data class, namely nulls and false for both flags. Each
     * setter returns this so that calls can be chained.
     */
    class ServiceBuilder {
        private var serviceId: String? = null
        private var name: String? = null
        private var isHomespot: Boolean = false
        private var isFairFlat: Boolean = false
        private var presentation: ServicePresentation? = null
        private var productInformationSheetUrl: String? = null
        private var groups: List<ServiceOptionGroup>? = null

        fun serviceId(serviceId: String?): ServiceBuilder {
            this.serviceId = serviceId
            return this
        }

        fun name(name: String?): ServiceBuilder {
            this.name = name
            return this
        }

        fun isHomespot(isHomespot: Boolean): ServiceBuilder {
            this.isHomespot = isHomespot
            return this
        }

        fun isFairFlat(isFairFlat: Boolean): ServiceBuilder {
            this.isFairFlat = isFairFlat
            return this
        }

        fun presentation(presentation: ServicePresentation?): ServiceBuilder {
            this.presentation = presentation
            return this
        }

        fun productInformationSheetUrl(productInformationSheetUrl: String?): ServiceBuilder {
            this.productInformationSheetUrl = productInformationSheetUrl
            return this
        }

        fun groups(groups: List<ServiceOptionGroup>?): ServiceBuilder {
            this.groups = groups
            return this
        }

        /**
         * Passes arguments by position, so their order must track the Service constructor's
         * parameter list. Swapping two String? arguments would still compile.
         */
        fun build(): Service {
            return Service(this.serviceId, this.name, this.isHomespot, this.isFairFlat, this.presentation, this.productInformationSheetUrl, this.groups)
        }

        /**
         * Lists every field by hand, so a new field must be added here as well as to the setters,
         * toBuilder and build.
         */
        override fun toString(): String {
            return "Service.ServiceBuilder(serviceId=" + this.serviceId + ", name=" + this.name + ", isHomespot=" + this.isHomespot + ", isFairFlat=" + this.isFairFlat + ", presentation=" + this.presentation + ", productInformationSheetUrl=" + this.productInformationSheetUrl + ", groups=" + this.groups + ")"
        }
    }
}
