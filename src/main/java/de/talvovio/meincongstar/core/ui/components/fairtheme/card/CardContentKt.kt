package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertiesKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import obfuscated.Alignment
import obfuscated.Applier
import obfuscated.ChangedFlags
import obfuscated.ColorFilter
import obfuscated.FairTheme
import obfuscated.ComposableLambdas
import obfuscated.ComposeErrors
import obfuscated.Density
import obfuscated.PainterResources
import obfuscated.RowScopeInstance
import obfuscated.SemanticsModifiers
import obfuscated.SemanticsScope
import obfuscated.Spacer
import obfuscated.StringResources
import obfuscated.TextAlign
import obfuscated.TextMeasurerHelper
import obfuscated.TextOverflow
import obfuscated.TextStyleOption

import unnamed.ComponentFactory

public fun cardError(title: String?, subTitle: String?, testTagTitle: String, testTagSubTitle: String, modifier: Modifier, isActive: Boolean, highlightTitle: Boolean, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var isActive2 = isActive
    var highlightTitle2 = highlightTitle
    val composerImpl = composer.o(-1484627562)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.J(title)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(subTitle)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(testTagTitle)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.J(testTagSubTitle)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.J(modifier)) 16384 else 8192) else dirty4
    val dirty6 = if (defaultMask and 32 != 0) dirty5 or 196608 else if (changedFlags and 458752 == 0)
        dirty5 or (if (composerImpl.c(isActive)) 131072 else 65536) else dirty5
    val dirty7 = if (defaultMask and 64 != 0) dirty6 or 1572864 else if (changedFlags and 3670016 == 0)
        dirty6 or (if (composerImpl.c(highlightTitle)) 1048576 else 524288) else dirty6
    // Each argument owns a 3-bit slot, masked by 14 shifted left three places per argument. A slot
    // gets 6 when its defaultMask bit is set, and 4 or 2 from the J or c result, unless the caller
    // already filled it. The mask 2995931 keeps 10 per slot, so both 2 and 6 read as 2 while 4
    // reads as 0. 599186 is 2 in all seven slots (2+16+128+1024+8192+65536+524288) with bit 0
    // clear. The body is skipped only when that matches and r() is true.
    if (dirty7 and 2995931 != 599186 || !composerImpl.r()) {
        // Defaults are applied only when the body runs. On the skip path the variables keep the
        // passed values, and the restart call still carries defaultMask.
        if (defaultMask and 16 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 32 != 0) {
            isActive2 = true
        }
        if (defaultMask and 64 != 0) {
            highlightTitle2 = false
        }
        val arrangementSpaceBy = Arrangement.g(FairTheme.dimensions.spacing)
        val measurePolicy = ColumnKt.a(arrangementSpaceBy, Alignment.Companion.n, composerImpl, 6)
        val currentCompositeKeyHash = composerImpl.Q
        val compositionLocalMap = composerImpl.P()
        val modifierMaterialize = ComposedModifierKt.c(composerImpl, modifier2)
        val constructor = ComposeUiNode.Companion.b
        if (composerImpl.b_4 !is Applier<*>) {
            ComposeErrors.invalidApplier()
            throw NullPointerException()
        }
        composerImpl.q()
        if (composerImpl.P) {
            composerImpl.D(constructor)
        } else {
            composerImpl.z()
        }
        Updater.b(composerImpl, measurePolicy, ComposeUiNode.Companion.f)
        Updater.b(composerImpl, compositionLocalMap, ComposeUiNode.Companion.e)
        val block = ComposeUiNode.Companion.i
        if (composerImpl.P || composerImpl.f() != currentCompositeKeyHash) {
            ComponentFactory.applyComposerCall(currentCompositeKeyHash, composerImpl, currentCompositeKeyHash, block)
        }
        Updater.b(composerImpl, modifierMaterialize, ComposeUiNode.Companion.c)
        composerImpl.K(80909640)
        // A null title emits no text. With both title and subTitle null the column is still
        // emitted, just empty.
        if (title != null) {
            val projectColors = FairTheme.colors
            val textColor: Long
            // highlightTitle wins over isActive for the title colour. The subtitle below only
            // looks at isActive.
            if (highlightTitle2) {
                textColor = projectColors.highlight
            } else if (isActive2) {
                textColor = projectColors.activeText
            } else {
                textColor = projectColors.inactiveText
            }
            TextKt.b(
                title,
                Modifier.testTag(testTagTitle),
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                TextStyle.a(
                    0,
                    0,
                    0,
                    16777214,
                    textColor,
                    0L,
                    0L,
                    0L,
                    null,
                    FairTheme.typography.titleStyle,
                    null,
                    null,
                    null,
                    null
                ),
                composerImpl,
                dirty7 and 14,
                0,
                65532
            )
        }
        composerImpl.V(false)
        composerImpl.K(-1455512309)
        if (subTitle != null) {
            val projectColors2 = FairTheme.colors
            val textColor2: Long
            if (isActive2) {
                textColor2 = projectColors2.activeText
            } else {
                textColor2 = projectColors2.inactiveText
            }
            // (dirty7 shr 3) and 14 moves the subTitle slot from 112 down to 14, the first slot of
            // the text call.
            TextKt.b(
                subTitle,
                Modifier.testTag(testTagSubTitle),
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                TextStyle.a(
                    0,
                    0,
                    0,
                    16777214,
                    textColor2,
                    0L,
                    0L,
                    0L,
                    null,
                    FairTheme.typography.subtitleStyle,
                    null,
                    null,
                    null,
                    null
                ),
                composerImpl,
                (dirty7 shr 3) and 14,
                0,
                65532
            )
        }
        composerImpl.V(false)
        composerImpl.V(true)
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        // The restart call passes the resolved modifier2, isActive2 and highlightTitle2 with the
        // same defaultMask. Any defaulted ones are therefore overwritten again with the same
        // defaults. Bit 0 is set in changedFlags before it goes through
        // ChangedFlags.withChangedBit.
        item.d = { innerComposer: Composer, _: Int ->
            cardError(
                title,
                subTitle,
                testTagTitle,
                testTagSubTitle,
                modifier2,
                isActive2,
                highlightTitle2,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}

public fun cardRowWithLabelId(labelId: Int, testTag: String, modifier: Modifier, value: AnnotatedString?, textColor: Long, valueContentDescription: String?, tweakLeftColumWeight: Float, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var value2 = value
    var textColor2 = textColor
    var contentDescription = valueContentDescription
    var weight = tweakLeftColumWeight
    val composerImpl = composer.o(-1841901799)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.h(labelId)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(testTag)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(modifier)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.J(value)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.i(textColor)) 16384 else 8192) else dirty4
    val dirty6 = if (defaultMask and 32 != 0) dirty5 or 196608 else if (changedFlags and 458752 == 0)
        dirty5 or (if (composerImpl.J(valueContentDescription)) 131072 else 65536) else dirty5
    val dirty7 = if (defaultMask and 64 != 0) dirty6 or 1572864 else if (changedFlags and 3670016 == 0)
        dirty6 or (if (composerImpl.g(tweakLeftColumWeight)) 1048576 else 524288) else dirty6
    // Same seven-slot skip test as in cardError.
    if (dirty7 and 2995931 != 599186 || !composerImpl.r()) {
        if (defaultMask and 4 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 8 != 0) {
            value2 = null
        }
        if (defaultMask and 16 != 0) {
            // The default colour is activeText; an explicit color argument is used as given.
            textColor2 = FairTheme.colors.activeText
        }
        if (defaultMask and 32 != 0) {
            contentDescription = null
        }
        if (defaultMask and 64 != 0) {
            weight = 0.4f
        }
        // Slot 0 is left zero because the resolved string is not labelId, so cardRow does its own
        // label comparison. Slots 1–6 line up one to one. defaultMask 0 is passed because the
        // defaults were already applied above.
        cardRow(
            StringResources.resolveString(labelId, composerImpl),
            testTag,
            modifier2,
            value2,
            textColor2,
            contentDescription,
            weight,
            composerImpl,
            (dirty7 and 112) or (dirty7 and 896) or (dirty7 and 7168) or (dirty7 and 57344) or (dirty7 and 458752) or (dirty7 and 3670016),
            0
        )
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        item.d = { innerComposer: Composer, _: Int ->
            cardRowWithLabelId(
                labelId,
                testTag,
                modifier2,
                value2,
                textColor2,
                contentDescription,
                weight,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}

public fun cardRow(label: String, testTag: String, modifier: Modifier, value: AnnotatedString?, textColor: Long, valueContentDescription: String?, tweakLeftColumWeight: Float, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var value2 = value
    var textColor2 = textColor
    var contentDescription = valueContentDescription
    var weight = tweakLeftColumWeight
    val composerImpl = composer.o(891846943)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.J(label)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(testTag)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(modifier)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.J(value)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.i(textColor)) 16384 else 8192) else dirty4
    val dirty6 = if (defaultMask and 32 != 0) dirty5 or 196608 else if (changedFlags and 458752 == 0)
        dirty5 or (if (composerImpl.J(valueContentDescription)) 131072 else 65536) else dirty5
    val dirty7 = if (defaultMask and 64 != 0) dirty6 or 1572864 else if (changedFlags and 3670016 == 0)
        dirty6 or (if (composerImpl.g(tweakLeftColumWeight)) 1048576 else 524288) else dirty6
    // Same seven-slot skip test as in cardError.
    if (dirty7 and 2995931 != 599186 || !composerImpl.r()) {
        if (defaultMask and 4 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 8 != 0) {
            value2 = null
        }
        if (defaultMask and 16 != 0) {
            textColor2 = FairTheme.colors.activeText
        }
        if (defaultMask and 32 != 0) {
            contentDescription = null
        }
        // The default 0.4 matches the one in cardRowWithLabelId, so both entry points split the
        // row alike.
        weight = if (defaultMask and 64 != 0) 0.4f else weight
        // With a null value nothing is emitted for the row, not even the label.
        if (value2 != null) {
            val modifierFillMaxWidth = modifier2.e(SizeKt.a_4)
            composerImpl.K(-747493095)
            val labelChanged = dirty7 and 14
            // The semantics lambda is rebuilt only when the valueContentDescription slot reads
            // 131072 or the label slot reads 4. Otherwise the lambda from f() is kept, unless f()
            // returned Composer.Companion.b. A slot forced to 6 by defaultMask matches neither
            // test.
            val invalid = (dirty7 and 458752) == 131072 || labelChanged == 4
            var semanticsBlock = composerImpl.f()
            if (invalid || semanticsBlock === Composer.Companion.b) {
                // Reads label and value as one description when a value description is given.
                semanticsBlock = { semanticsScope: SemanticsScope ->
                    if (!contentDescription.isNullOrEmpty()) {
                        // Label and description are joined with one space, so "Data" and "5 GB"
                        // become "Data 5 GB". A null or empty description makes no call at all.
                        SemanticsPropertiesKt.h(semanticsScope, "$label $contentDescription")
                    }
                }
                composerImpl.C(semanticsBlock)
            }
            @Suppress("UNCHECKED_CAST")
            val semantics = semanticsBlock as (SemanticsScope) -> Unit
            composerImpl.V(false)
            val modifierSemantics = SemanticsModifiers.semantics(modifierFillMaxWidth, true, semantics)
            val verticalAlignment = Alignment.Companion.k
            val measurePolicyRowMeasurePolicy = RowKt.a(Arrangement.h, verticalAlignment, composerImpl, 6)
            val currentCompositeKeyHash = composerImpl.Q
            val compositionLocalMap = composerImpl.P()
            val modifierMaterialize = ComposedModifierKt.c(composerImpl, modifierSemantics)
            val constructor = ComposeUiNode.Companion.b
            if (composerImpl.b_4 !is Applier<*>) {
                ComposeErrors.invalidApplier()
                throw NullPointerException()
            }
            composerImpl.q()
            if (composerImpl.P) {
                composerImpl.D(constructor)
            } else {
                composerImpl.z()
            }
            Updater.b(composerImpl, measurePolicyRowMeasurePolicy, ComposeUiNode.Companion.f)
            Updater.b(composerImpl, compositionLocalMap, ComposeUiNode.Companion.e)
            val block = ComposeUiNode.Companion.i
            if (composerImpl.P || composerImpl.f() != currentCompositeKeyHash) {
                ComponentFactory.applyComposerCall(currentCompositeKeyHash, composerImpl, currentCompositeKeyHash, block)
            }
            Updater.b(composerImpl, modifierMaterialize, ComposeUiNode.Companion.c)
            val rowScopeInstance = RowScopeInstance.a
            // The label takes weight and the value takes 1 - weight of the width left after the
            // gap. With 0.4 that is 0.4 for the label and 0.6 for the value. The tags are testTag
            // plus " label" or " value", so lookups by those strings must follow any change here.
            val modifierLabel = SizeKt.r(rowScopeInstance.a(Modifier, weight, true), verticalAlignment, false, 2)
                .testTag(testTag + " label")
            val typography = FairTheme.typography
            val labelStyle = TextStyle.a(
                0,
                TextStyleOption.labelOption,
                0,
                14680062,
                textColor2,
                0L,
                0L,
                0L,
                null,
                typography.rowStyle,
                null,
                null,
                null,
                null
            )
            val overflow = TextOverflow.c
            TextKt.b(
                label,
                modifierLabel,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                overflow,
                false,
                0,
                0,
                null,
                labelStyle,
                composerImpl,
                labelChanged,
                48,
                63484
            )
            // Fixed gap from the dimensions between the label and value columns; the weights only
            // split what remains.
            Spacer.spacer(SizeKt.o(Modifier, FairTheme.dimensions.gap), composerImpl)
            // A weight of 1 or more leaves the value a share of zero or less.
            val modifierValue = SizeKt.r(rowScopeInstance.a(Modifier, 1 - weight, true), verticalAlignment, false, 2)
                .testTag(testTag + " value")
            val textAlign = TextAlign.h
            val valueStyle = TextStyle.a(
                0,
                TextStyleOption.valueOption,
                0,
                14680062,
                textColor2,
                0L,
                0L,
                0L,
                null,
                typography.rowStyle,
                null,
                null,
                null,
                null
            )
            // Both texts share textColor2 and rowStyle; only TextStyleOption and the TextAlign
            // given to the value differ. (dirty7 shr 9) and 14 moves the value slot from 7168 down
            // to 14, the first slot of the text call.
            TextKt.c(
                value2,
                modifierValue,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                TextAlign(textAlign),
                0L,
                overflow,
                false,
                0,
                0,
                null,
                null,
                valueStyle,
                composerImpl,
                (dirty7 shr 9) and 14,
                48,
                128508
            )
            composerImpl.V(true)
        }
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        item.d = { innerComposer: Composer, _: Int ->
            cardRow(
                label,
                testTag,
                modifier2,
                value2,
                textColor2,
                contentDescription,
                weight,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}

public fun cardTitleWithResId(textResourceId: Int, textTestTag: String, imageTestTag: String, modifier: Modifier, iconResId: Int?, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var iconResId2 = iconResId
    val composerImpl = composer.o(960698382)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.h(textResourceId)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(textTestTag)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(imageTestTag)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.J(modifier)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.J(iconResId)) 16384 else 8192) else dirty4
    // Same skip test as in cardError, over five slots: 9362 is 2 in each of slots 0–4
    // (2+16+128+1024+8192), and 46811 is the matching mask.
    if (dirty5 and 46811 != 9362 || !composerImpl.r()) {
        if (defaultMask and 8 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 16 != 0) {
            iconResId2 = null
        }
        // Slot 0 stays zero for the same reason as in cardRowWithLabelId: the resolved string
        // differs from textResourceId. The other four slots have the same position in both
        // functions.
        cardTitleWithIconResId(
            StringResources.resolveString(textResourceId, composerImpl),
            textTestTag,
            imageTestTag,
            modifier2,
            iconResId2,
            composerImpl,
            (dirty5 and 112) or (dirty5 and 896) or (dirty5 and 7168) or (dirty5 and 57344),
            0
        )
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        item.d = { innerComposer: Composer, _: Int ->
            cardTitleWithResId(
                textResourceId,
                textTestTag,
                imageTestTag,
                modifier2,
                iconResId2,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}

public fun cardTitleWithIcon(text: String, textTestTag: String, modifier: Modifier, isActive: Boolean, icon: (Composer, Int) -> Unit, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var isActive2 = isActive
    val composerImpl = composer.o(492806678)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.J(text)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(textTestTag)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(modifier)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.c(isActive)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.k(icon)) 16384 else 8192) else dirty4
    // Same five-slot skip test as in cardTitleWithResId.
    if (dirty5 and 46811 != 9362 || !composerImpl.r()) {
        if (defaultMask and 4 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 8 != 0) {
            isActive2 = true
        }
        // The title colour comes only from isActive; the default is true.
        val titleColor = if (isActive2) {
            FairTheme.colors.activeTitle
        } else {
            FairTheme.colors.inactiveTitle
        }
        val arrangementSpaceBy = Arrangement.g(FairTheme.dimensions.spacing)
        val measurePolicyRowMeasurePolicy = RowKt.a(arrangementSpaceBy, Alignment.Companion.k, composerImpl, 6)
        val currentCompositeKeyHash = composerImpl.Q
        val compositionLocalMap = composerImpl.P()
        val modifierMaterialize = ComposedModifierKt.c(composerImpl, modifier2)
        val constructor = ComposeUiNode.Companion.b
        val applier = composerImpl.b_4
        if (applier !is Applier<*>) {
            ComposeErrors.invalidApplier()
            throw NullPointerException()
        }
        composerImpl.q()
        if (composerImpl.P) {
            composerImpl.D(constructor)
        } else {
            composerImpl.z()
        }
        val setMeasurePolicy = ComposeUiNode.Companion.f
        Updater.b(composerImpl, measurePolicyRowMeasurePolicy, setMeasurePolicy)
        val setCompositionLocalMap = ComposeUiNode.Companion.e
        Updater.b(composerImpl, compositionLocalMap, setCompositionLocalMap)
        val block = ComposeUiNode.Companion.i
        if (composerImpl.P || composerImpl.f() != currentCompositeKeyHash) {
            ComponentFactory.applyComposerCall(currentCompositeKeyHash, composerImpl, currentCompositeKeyHash, block)
        }
        val setModifier = ComposeUiNode.Companion.c
        Updater.b(composerImpl, modifierMaterialize, setModifier)
        val rowScopeInstance = RowScopeInstance.a
        // text must not be empty, because text.first() throws NoSuchElementException on an empty
        // string. Only that one character is measured, so the box width does not depend on the
        // title's length or wrapping.
        val textMeasurer = TextMeasurerHelper.rememberTextMeasurer(composerImpl)
        val textStyle = TextStyle.a(
            0,
            0,
            0,
            16777214,
            titleColor,
            0L,
            0L,
            0L,
            null,
            FairTheme.typography.cardTitleStyle,
            null,
            null,
            null,
            null
        )
        // The icon box is as wide as a single line of the title is high.
        val layoutResult = TextMeasurer.a(textMeasurer, text.first().toString(), textStyle, 0L, 1020)
        // Only the low 32 bits of c are kept. That pixel count is turned into the box width
        // through the Density read from the composition locals.
        val lineHeight = (layoutResult.c and 0xffffffffL).toInt()
        val iconBoxWidth = (composerImpl.A(CompositionLocalsKt.f) as Density).t(lineHeight)
        TextKt.b(
            text,
            rowScopeInstance.a(Modifier, 1.0f, true).testTag(textTestTag),
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            textStyle,
            composerImpl,
            dirty5 and 14,
            0,
            65532
        )
        // The box is iconBoxWidth wide. When no icon is drawn the empty box keeps that width
        // beside the title.
        val modifierSize = SizeKt.e(Modifier, iconBoxWidth, 0.0f, 2)
        val boxMeasurePolicy = BoxKt.e(Alignment.Companion.f, false)
        val currentCompositeKeyHash2 = composerImpl.Q
        val compositionLocalMap2 = composerImpl.P()
        val modifierMaterialize2 = ComposedModifierKt.c(composerImpl, modifierSize)
        // This check reuses the applier read at the first node, so both nodes are checked against
        // the same value.
        if (applier !is Applier<*>) {
            ComposeErrors.invalidApplier()
            throw NullPointerException()
        }
        composerImpl.q()
        if (composerImpl.P) {
            composerImpl.D(constructor)
        } else {
            composerImpl.z()
        }
        Updater.b(composerImpl, boxMeasurePolicy, setMeasurePolicy)
        Updater.b(composerImpl, compositionLocalMap2, setCompositionLocalMap)
        if (composerImpl.P || composerImpl.f() != currentCompositeKeyHash2) {
            ComponentFactory.applyComposerCall(currentCompositeKeyHash2, composerImpl, currentCompositeKeyHash2, block)
        }
        Updater.b(composerImpl, modifierMaterialize2, setModifier)
        // (dirty5 shr 12) and 14 moves the icon slot from 57344 down to 14 for the lambda's own
        // flags.
        icon.invoke(composerImpl, (dirty5 shr 12) and 14)
        composerImpl.V(true)
        composerImpl.V(true)
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        item.d = { innerComposer: Composer, _: Int ->
            cardTitleWithIcon(
                text,
                textTestTag,
                modifier2,
                isActive2,
                icon,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}

public fun cardTitleWithIconResId(text: String, textTestTag: String, imageTestTag: String, modifier: Modifier, iconResId: Int?, composer: Composer, changedFlags: Int, defaultMask: Int) {
    var modifier2 = modifier
    var iconResId2 = iconResId
    val composerImpl = composer.o(1175902288)
    val dirty =
        changedFlags or if (defaultMask and 1 != 0) 6 else if (changedFlags and 14 == 0)
        (if (composerImpl.J(text)) 4 else 2) or changedFlags else changedFlags
    val dirty2 = if (defaultMask and 2 != 0) dirty or 48 else if (changedFlags and 112 == 0)
        dirty or (if (composerImpl.J(textTestTag)) 32 else 16) else dirty
    val dirty3 = if (defaultMask and 4 != 0) dirty2 or 384 else if (changedFlags and 896 == 0)
        dirty2 or (if (composerImpl.J(imageTestTag)) 256 else 128) else dirty2
    val dirty4 = if (defaultMask and 8 != 0) dirty3 or 3072 else if (changedFlags and 7168 == 0)
        dirty3 or (if (composerImpl.J(modifier)) 2048 else 1024) else dirty3
    val dirty5 = if (defaultMask and 16 != 0) dirty4 or 24576 else if (changedFlags and 57344 == 0)
        dirty4 or (if (composerImpl.J(iconResId)) 16384 else 8192) else dirty4
    // Same five-slot skip test as in cardTitleWithResId.
    if (dirty5 and 46811 != 9362 || !composerImpl.r()) {
        if (defaultMask and 8 != 0) {
            modifier2 = Modifier
        }
        if (defaultMask and 16 != 0) {
            iconResId2 = null
        }
        // The flags keep text (14) and textTestTag (112) in their own slots. modifier moves from
        // 7168 here to 896 there (7168 shr 3), since imageTestTag has no counterpart in
        // cardTitleWithIcon. The icon slot is fixed at 24576.
        val iconId = iconResId2
        // false is only a placeholder. defaultMask 8 marks isActive as defaulted, so
        // cardTitleWithIcon replaces it with true and the title gets the active colour.
        cardTitleWithIcon(
            text,
            textTestTag,
            modifier2,
            false,
            ComposableLambdas.composableLambda(1341426633, { innerComposer: Composer, innerChanged: Int ->
                if (innerChanged and 11 == 2 && innerComposer.r()) {
                    innerComposer.u()
                } else {
                    // A null iconId draws nothing inside the box; the box itself is still laid out
                    // by cardTitleWithIcon.
                    if (iconId != null) {
                        // The icon is sized by iconSize from the dimensions and tagged with
                        // imageTestTag, so tests find it by that tag.
                        val modifierSemantics = SemanticsModifiers.semantics(
                            SizeKt.k(Modifier, FairTheme.dimensions.iconSize).testTag(imageTestTag),
                            false
                        ) { semantics: SemanticsScope ->
                            SemanticsPropertiesKt.i(semantics, 0)
                        }
                        val painter = PainterResources.painterResource(iconId, innerComposer, 0)
                        // No content description is given to the image. The palette's iconTint is
                        // passed into its color filter, so every icon shares one tint whatever the
                        // drawable's own colours.
                        ImageKt.a(
                            painter,
                            null,
                            modifierSemantics,
                            null,
                            null,
                            0.0f,
                            ColorFilter.Companion.b(ColorFilter.b, FairTheme.colors.iconTint),
                            innerComposer,
                            1572920,
                            56
                        )
                    }
                }
            }, composerImpl),
            composerImpl,
            (dirty5 and 14) or 24576 or (dirty5 and 112) or ((dirty5 shr 3) and 896),
            8
        )
    } else {
        composerImpl.u()
    }
    val item = composerImpl.Z()
    if (item != null) {
        item.d = { innerComposer: Composer, _: Int ->
            cardTitleWithIconResId(
                text,
                textTestTag,
                imageTestTag,
                modifier2,
                iconResId2,
                innerComposer,
                ChangedFlags.withChangedBit(changedFlags or 1),
                defaultMask
            )
        }
    }
}
