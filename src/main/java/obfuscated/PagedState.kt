/*
 * Paged content with its page count, size, progress and scale, plus a suspending page load.
 */
package obfuscated

interface PagedState {

    val content: PagedContent

    val pageCount: Int

    val pageSize: Int

    val progress: Float

    val scale: Float

    suspend fun loadPage(page: Int)
}
