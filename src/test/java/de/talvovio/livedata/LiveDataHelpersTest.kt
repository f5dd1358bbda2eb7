/*
 * Tests DistinctLiveData and the map, combineLatest and negated helpers. Each test collects
 * emissions into a list through observeForever and checks the exact order of values that reached
 * the observer.
 */
package de.talvovio.livedata

import androidx.lifecycle.LiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDataHelpersTest {

    /**
     * The observer is never removed, so the returned list keeps growing for as long as the
     * LiveData lives within the test.
     */
    private fun <T> LiveData<T>.emissions(): List<T> = mutableListOf<T>().also { values -> observeForever { values += it } }

    @Test
    fun distinctLiveDataEmitsOnlyChangedValuesAndMapFollowsThem() {
        val field = DistinctLiveData<String?>()
        val values = field.emissions()
        val lengths = field.map { it?.length }.emissions()

        field.value = null
        field.value = "abc"
        field.value = "abc"
        field.value = "de"

        assertEquals(listOf(null, "abc", "de"), values)
        assertEquals(listOf(null, 3, 2), lengths)
    }

    @Test
    fun combineLatestWaitsForBothSourcesThenEmitsDistinctResults() {
        val first = DistinctLiveData<Int>()
        val second = DistinctLiveData<Int>()
        // Nothing is emitted until both sources hold a value. Traced: (1,2) gives false; (2,2)
        // gives false again and is dropped; (3,2) gives true; (3,1) gives true and is dropped;
        // (3,5) gives false.
        val firstIsGreater = first.combineLatest(second) { a, b -> a!! > b!! }.emissions()

        first.value = 1
        assertEquals(emptyList<Boolean>(), firstIsGreater)
        second.value = 2
        first.value = 2
        first.value = 3
        second.value = 1
        second.value = 5

        assertEquals(listOf(false, true, false), firstIsGreater)
    }

    @Test
    fun negatedFieldHoldsTheOppositeValue() {
        val field: BindableField<Boolean> = DistinctLiveData(false)
        // Observing delivers the initial false at once, so the negated list starts with true
        // before the change to true gives false.
        val negated = field.negated().emissions()

        field.value = true

        assertEquals(listOf(true, false), negated)
    }
}
