package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import de.talvovio.meincongstar.features.main.mars.Status
import org.junit.Assert.assertEquals
import org.junit.Test

/** A contract's or option's status as the backend sends it: an object with its code. */
class StatusTypeAdapterTest {

    @Test
    fun aStatusWithoutItsCodeIsNoneAndWhatFollowsIsStillRead() {
        val gson = GsonBuilder().registerTypeAdapter(Status::class.java, StatusTypeAdapter().nullSafe()).create()

        val statuses: List<Status?> = gson.fromJson("""[{"usable":true},{"code":1}]""", TypeToken.getParameterized(List::class.java, Status::class.java).type)

        assertEquals(listOf(null, Status.ACTIVE), statuses)
    }
}
