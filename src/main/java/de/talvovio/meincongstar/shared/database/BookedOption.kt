/*
 * Holds one booked option: its instance id, read from the JSON key "instanceId" through Gson, the
 * linked Option, status, lifecycle dates and a cancel flag. The class satisfies OptionHolder by
 * overriding its option property. A nested builder offers chained setters, and build() hands its
 * fields to the primary constructor. toBuilder() fills a builder from an existing instance so a
 * copy can be changed field by field.
 */
package de.talvovio.meincongstar.shared.database

import com.google.gson.annotations.SerializedName

import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.options.mars.OptionHolder

import org.threeten.bp.LocalDate

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
 * class.
 */
data class BookedOption(

    @SerializedName("instanceId")
    var id: String = "",

    override var option: Option? = null,

    var optionId: String = "",

    var status: Status = Status.ACTIVE,

    var startDate: LocalDate? = null,

    var endDate: LocalDate? = null,

    var endDateRequested: LocalDate? = null,

    var earliestChangeDate: LocalDate? = null,

    var allowCancel: Boolean = false

) : OptionHolder {

    /**
     * This gives a Java-style getter name that returns the same value as the allowCancel property.
     */
    fun isAllowCancel(): Boolean = allowCancel

    class BookedOptionBuilder {

        private var id: String = ""

        private var option: Option? = null

        private var optionId: String = ""

        private var status: Status = Status.ACTIVE

        private var startDate: LocalDate? = null

        private var endDate: LocalDate? = null

        private var endDateRequested: LocalDate? = null

        private var earliestChangeDate: LocalDate? = null

        /**
         * This default is true, while the constructor's default is false, so builder().build() can
         * be cancelled but BookedOption() cannot.
         */
        private var allowCancel: Boolean = true

        fun build(): BookedOption {
            // Arguments are passed by position, so their order must match the constructor's
            // parameter order. A new field must be added here, in toBuilder and in toString.
            return BookedOption(
                id,
                option,
                optionId,
                status,
                startDate,
                endDate,
                endDateRequested,
                earliestChangeDate,
                allowCancel
            )
        }

        /**
         * Each setter uses apply to return this builder, so calls can be chained.
         */
        fun id(id: String) = apply { this.id = id }

        fun option(option: Option?) = apply { this.option = option }

        fun optionId(optionId: String) = apply { this.optionId = optionId }

        fun status(status: Status) = apply { this.status = status }

        fun startDate(startDate: LocalDate?) = apply { this.startDate = startDate }

        fun endDate(endDate: LocalDate?) = apply { this.endDate = endDate }

        fun endDateRequested(endDateRequested: LocalDate?) =
            apply { this.endDateRequested = endDateRequested }


        fun earliestChangeDate(earliestChangeDate: LocalDate?) =
            apply { this.earliestChangeDate = earliestChangeDate }


        fun allowCancel(allowCancel: Boolean) = apply { this.allowCancel = allowCancel }

        override fun toString(): String {
            return "BookedOption.BookedOptionBuilder(" +
                    "id=$id, " +
                    "option=$option, " +
                    "optionId=$optionId, " +
                    "status=$status, " +
                    "startDate=$startDate, " +
                    "endDate=$endDate, " +
                    "endDateRequested=$endDateRequested, " +
                    "earliestChangeDate=$earliestChangeDate, " +
                    "allowCancel=$allowCancel)"
        }
    }

    /**
     * Every field is copied, allowCancel included, so the builder's true default never replaces a
     * stored false.
     */
    fun toBuilder(): BookedOptionBuilder =
        BookedOptionBuilder()
            .id(id)
            .option(option)
            .optionId(optionId)
            .status(status)
            .startDate(startDate)
            .endDate(endDate)
            .endDateRequested(endDateRequested)
            .earliestChangeDate(earliestChangeDate)
            .allowCancel(allowCancel)

    companion object {

        // @JvmStatic lets Java callers write BookedOption.builder() directly.
        @JvmStatic
        fun builder() = BookedOptionBuilder()

    }
}
