/*
 * Renders an HTML string as Compose text with tappable links. Html parses the string with
 * HtmlCompat.fromHtml and passes the result, together with a span factory, to
 * AnnotatedStringBuilder. That produces an annotated string and a flow of inline content, and both
 * are remembered per text, config and flags. ClickableHtmlText lays the text out with BasicText
 * and keeps the latest layout, so that a tap position can be turned into a character offset and
 * matched against "Link" annotations. The config factories supply theme colors and drawables, and
 * defaultLinkClickHandler opens a tapped link with an ACTION_VIEW intent.
 */
package de.talvovio.meincongstar.core.util.html

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.em
import androidx.core.text.HtmlCompat
import de.talvovio.penny.R
import obfuscated.AnnotatedStringBuilderConfig
import obfuscated.AppLogger
import obfuscated.linkClickHandler

@Composable
fun ClickableHtmlText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    fallBackText: String,
    style: TextStyle,
    inlineContent: Map<String, InlineTextContent>,
    onLinkClick: ((Int, String?) -> Unit)?,
    onTextLayout: ((TextLayoutResult) -> Unit)?,
    maxLines: Int,
    overflow: TextOverflow,
    textAlign: TextAlign = TextAlign.Start,
) {
  // Scans every "Link" annotation, and the range check includes the end offset. Each match gets
  // its position among all link annotations plus its item, with a blank item passed as null. For
  // example, a tap at offset 5 inside the second link, spanning 3 to 8, calls onLinkClick(1,
  // item).
  val onTextClicked = remember(text, onLinkClick) {
    { offset: Int ->
      text.getStringAnnotations("Link", 0, text.length).forEachIndexed { index, range ->
        if (offset >= range.start && offset <= range.end && onLinkClick != null) {
          onLinkClick(index, range.item.ifBlank { null })
        }
      }
    }
  }

  // Stays null until the first layout pass, so taps that arrive earlier are ignored.
  val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }

  val pressIndicator =
      Modifier.pointerInput(onTextClicked) {
        detectTapGestures { position ->
          layoutResult.value?.let { onTextClicked(it.getOffsetForPosition(position)) }
        }
      }

  // The tap gesture and the semantics entry are added only when a callback exists; otherwise the
  // caller's modifier is used unchanged.
  val finalModifier =
      onLinkClick?.let { modifier.then(pressIndicator).semantics { linkClickHandler = it } }
          ?: modifier

  // Overlapping paragraph styles cannot be laid out, so the plain text is shown instead
  var lastParagraphEnd = 0
  var overlappingParagraphs = false
  // Compares each range's start with the previous range's end, in list order. Ranges 0–10 then
  // 5–12 trigger the fallback because 10 > 5, while ranges 0–10 then 10–12 that merely touch pass.
  for (range in text.paragraphStyles) {
    if (lastParagraphEnd > range.start) {
      overlappingParagraphs = true
      break
    }
    lastParagraphEnd = range.end
  }

  if (overlappingParagraphs) {
    // The fallback shows fallBackText, which Html fills with the raw source string. It skips
    // finalModifier and inline content, so taps do nothing and layoutResult stays null.
    Text(
        text = fallBackText,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = style)
  } else {
    BasicText(
        text = text,
        modifier = finalModifier,
        style = style.copy(textAlign = textAlign),
        onTextLayout = {
          layoutResult.value = it
          onTextLayout?.invoke(it)
        },
        overflow = overflow,
        maxLines = maxLines,
        inlineContent = inlineContent)
  }
}

/** [Html] for callers that name the text html. */
@Composable
fun Html(html: String, modifier: Modifier? = Modifier, style: TextStyle = TextStyle()) =
    Html(text = html, modifier = modifier, style = style)

@Composable
fun Html(
    text: String,
    modifier: Modifier? = Modifier,
    style: TextStyle = TextStyle(),
    config: AnnotatedStringBuilderConfig = createTintedHtmlConfig(),
    onLinkClick: ((Int, String?) -> Unit)? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    flags: Int = 52,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    textAlign: TextAlign = TextAlign.Start,
) {
  val coroutineScope = rememberCoroutineScope()
  val htmlSpanFactory = HtmlSpanFactory(LocalContext.current.resources, coroutineScope)
  val resources = LocalContext.current.resources
  val baseModifier = modifier ?: Modifier

  // Parsing and building rerun only when text, config or flags change. Style and the span factory
  // are not keys, so changes to them alone do not rebuild the string.
  val (annotatedString, inlineContentFlow) =
      remember(text, config, flags) {
        val builder = AnnotatedStringBuilder(config, resources)
        builder.append(HtmlCompat.fromHtml(text, flags), htmlSpanFactory)
        builder.build() to builder.buildInlineMap()
      }

  // Until the flow emits, the state is null and an empty map is used, so inline placeholders have
  // no content at first.
  val inlineContentState = inlineContentFlow.collectAsState(initial = null)
  val finalModifier = baseModifier.wrapContentHeight()
  val inlineContentMap = inlineContentState.value ?: emptyMap()

  // With selection enabled, the same text is wrapped in a SelectionContainer; link handling is
  // identical in both branches.
  if (config.textSelectable) {
    SelectionContainer {
      ClickableHtmlText(
          modifier = finalModifier,
          text = annotatedString,
          fallBackText = text,
          style = style,
          inlineContent = inlineContentMap,
          onLinkClick = onLinkClick,
          onTextLayout = onTextLayout,
          maxLines = maxLines,
          overflow = overflow,
          textAlign = textAlign)
    }
  } else {
    ClickableHtmlText(
        modifier = finalModifier,
        text = annotatedString,
        fallBackText = text,
        style = style,
        inlineContent = inlineContentMap,
        onLinkClick = onLinkClick,
        onTextLayout = onTextLayout,
        maxLines = maxLines,
        overflow = overflow,
        textAlign = textAlign)
  }
}

@Composable
fun createTintedHtmlConfig(): AnnotatedStringBuilderConfig {
  return AnnotatedStringBuilderConfig(
      bulletColor = MaterialTheme.colors.onSurface,
      bulletSize = 0.65.em,
      bulletImage = ImageVector.vectorResource(R.drawable.ic_fair_bullet),
      externalLinkImage = ImageVector.vectorResource(R.drawable.ic_external_tintable),
      linkColor = MaterialTheme.colors.primary)
}

/**
 * Differs from createTintedHtmlConfig only in using the secondary color for bullets and a
 * different external-link drawable.
 */
@Composable
fun createFairHtmlConfig(): AnnotatedStringBuilderConfig {
  return AnnotatedStringBuilderConfig(
      bulletColor = MaterialTheme.colors.secondary,
      bulletSize = 0.65.em,
      bulletImage = ImageVector.vectorResource(R.drawable.ic_fair_bullet),
      externalLinkImage = ImageVector.vectorResource(R.drawable.fair_external_link),
      linkColor = MaterialTheme.colors.primary)
}

/**
 * The returned callback ignores the index, and a null link does nothing. Exceptions from
 * startActivity, such as no activity being able to handle the URI, are logged instead of
 * propagating.
 */
fun defaultLinkClickHandler(context: Context): (Int, String?) -> Unit {
  return { _, link ->
    if (link != null) {
      try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
      } catch (e: Exception) {
        AppLogger.error(e, "Unable to open link $link")
      }
    }
  }
}
