package obfuscated

import com.urbanairship.automation.engine.i

/**
 * Provides entry points for working with automations.
 */
internal interface AutomationStore {

    /**
     * Gets the schedule with the given ID.
     *
     * @param id The schedule ID.
     * @return The schedule.
     */
    suspend fun getSchedule(id: String): i?

    /**
     * Gets the schedules.
     *
     * @return The schedules.
     */
    suspend fun getSchedules(): List<i>

    /**
     * Edits the schedule with the given ID.
     *
     * @param id The schedule ID.
     * @param edit The mutation block.
     * @return The mutated schedule.
     */
    suspend fun editSchedule(id: String, edit: (i) -> i): i

    /**
     * Edits the schedules with the given IDs.
     *
     * @param ids The schedule IDs.
     * @param edit The mutation block.
     * @return The mutated schedules.
     */
    suspend fun editSchedules(ids: List<String>, edit: (String, i) -> i): List<i>

    /**
     * Deletes the schedule with the given ID.
     *
     * @param id The schedule ID.
     */
    suspend fun deleteSchedule(id: String?)

    /**
     * Deletes all schedules with the given IDs.
     *
     * @param ids The schedule IDs.
     */
    suspend fun deleteSchedules(ids: List<String>)
}
