/*
 * Models the link card's three display states: hidden, loading skeleton, or visible with its link
 * items.
 */
package de.talvovio.meincongstar.features.linklistcard

import obfuscated.LinkCardItem

sealed class LinkListCardState {
    data object Hidden : LinkListCardState()
    data object Loading : LinkListCardState()
    data class Visible(
        val links: List<LinkCardItem>
    ) : LinkListCardState()
}
