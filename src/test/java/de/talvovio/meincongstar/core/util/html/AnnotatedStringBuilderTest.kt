/*
 * Turns HTML into an AnnotatedString through HtmlCompat.fromHtml and AnnotatedStringBuilder, using
 * a one-dp image for both bullets and external links. The tests check the link annotation's target
 * and range, the bold span, the inline content of the bullets, and that with linksClickable false
 * a link is only coloured text.
 */
package de.talvovio.meincongstar.core.util.html

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import obfuscated.AnnotatedStringBuilderConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * HTML becomes styled text whose links keep their targets, also behind inserted list bullets.
 */
@RunWith(RobolectricTestRunner::class)
class AnnotatedStringBuilderTest {

    private val resources = RuntimeEnvironment.getApplication().resources
    private val image = ImageVector.Builder(defaultWidth = 1.dp, defaultHeight = 1.dp, viewportWidth = 1f, viewportHeight = 1f).build()
    private val config = AnnotatedStringBuilderConfig(
        bulletColor = Color.Black,
        bulletSize = 0.65.em,
        bulletImage = image,
        externalLinkImage = image,
        linkColor = Color.Blue,
    )

    private fun render(html: String, config: AnnotatedStringBuilderConfig = this.config) =
        AnnotatedStringBuilder(config, resources).apply {
            // HtmlSpanFactory gets an Unconfined scope, so any coroutine it launches starts at
            // once in the calling thread.
            append(HtmlCompat.fromHtml(html, 52), HtmlSpanFactory(resources, CoroutineScope(Dispatchers.Unconfined)))
        }.build()

    @Test
    fun `links and styles keep their text behind list bullets`() {
        val text = render("""<ul><li>Tarif</li><li>Option</li></ul><p>Siehe <a href="https://example.org/agb">AGB</a> und <b>mehr</b></p>""")

        // There is exactly one Link annotation, and its range must cover AGB alone even though
        // bullets were inserted before it.
        val link = text.getStringAnnotations("Link", 0, text.length).single()
        assertEquals("https://example.org/agb", link.item)
        assertEquals("AGB", text.substring(link.start, link.end))
        val bold = text.spanStyles.single { it.item.fontWeight == FontWeight.Bold }
        assertEquals("mehr", text.substring(bold.start, bold.end))
        // Two inline content annotations, one for each list item's bullet.
        assertEquals(2, text.getStringAnnotations("androidx.compose.foundation.text.inlineContent", 0, text.length).size)
        // No trailing line break is left after the last paragraph.
        assertTrue(text.text.endsWith("mehr"))
    }

    @Test
    fun `links of a text without clickable links carry no target`() {
        val text = render("""<a href="https://example.org">hier</a>""", config.copy(linksClickable = false))

        assertTrue(text.getStringAnnotations("Link", 0, text.length).isEmpty())
        // The only span left is the link colour.
        assertEquals(Color.Blue, text.spanStyles.single().item.color)
    }
}
