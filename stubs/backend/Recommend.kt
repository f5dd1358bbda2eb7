// Stand-in for the backend's recommend-a-friend programme (mgm): a contract's friend-zone discount levels, reached by the friends it recommended, and its code, created once per contract.
package backend

import java.util.Locale

/** The carrier's page a shared code leads a friend to. */
private const val FRIENDS_PAGE = "https://www.mobilecarrier.example/freunde"

/** The discount a contract gets per month for each reached level, in euro; one level per friend. */
private const val DISCOUNT_PER_LEVEL = 2.0

/** The levels of the friend zone. */
private const val LEVELS = 5

internal class Recommend {

    /** The contract's programme; a contract without one (feature mgm off) is refused with 403. */
    private fun programme(contract: Contract): Recommendation =
        contract.recommendation ?: throw Refusal(standardError(403, 403, "Für diesen Vertrag gibt es kein Freunde-werben."))

    /**
     * GET customers/{customerId}/contracts/{contractId}/mgm (RecommendationDto): level n is ACTIVE
     * once n friends' contracts run, PENDING while the n-th friend's contract is still to start,
     * FUTURE beyond; each active level lowers the monthly price by [DISCOUNT_PER_LEVEL].
     */
    fun recommendation(contract: Contract): Reply {
        val programme = programme(contract)
        val active = programme.friends.count { it.status == "ACTIVE" }
        val pending = programme.friends.count { it.status == "PENDING" }
        val discount = DISCOUNT_PER_LEVEL * minOf(active, LEVELS)
        return ok(
            mapOf(
                "title" to "Freunde werben Freunde",
                "description" to "Empfiehl uns weiter: Du sparst mit jedem Freund, der mit deinem Code bestellt.",
                "bullets" to listOf(
                    mapOf("description" to "Dein Freund bekommt 10 € Startguthaben."),
                    mapOf("description" to "Du bekommst für jeden Freund ${euro(DISCOUNT_PER_LEVEL)} Rabatt im Monat."),
                ),
                "footnotes" to listOf(
                    mapOf("indexNumber" to 1, "title" to "Teilnahmebedingungen", "description" to "Höchstens $LEVELS Freunde je Vertrag.", "forOption" to false),
                ),
                "shareMessage" to programme.code?.let(::shareMessage),
                "code" to programme.code,
                "links" to mapOf("faq" to mapOf("url" to "$FRIENDS_PAGE/fragen", "requiresWebtoken" to false, "text" to "Fragen und Antworten")),
                "recurringCosts" to mapOf(
                    "recurringPrice" to mapOf(
                        "durationLabel" to "monatlich",
                        "originalPrice" to contract.monthlyPrice,
                        "chargedPrice" to maxOf(contract.monthlyPrice - discount, 0.0),
                    ),
                    "bullets" to listOf(
                        mapOf("description" to "${contract.productTitle}: ${euro(contract.monthlyPrice)} im Monat"),
                        mapOf("description" to "Freunde-Rabatt: -${euro(discount)} ($active von $LEVELS Freunden)"),
                    ),
                ),
                "friendZone" to mapOf(
                    "title" to "Dein Freundeskreis",
                    "description" to "Mit jedem Freund erreichst du ein Level mehr.",
                    "teaserTitle" to "Freundeskreis: $active von $LEVELS Freunden",
                    "discountLevels" to (1..LEVELS).map { level ->
                        mapOf(
                            "amount" to DISCOUNT_PER_LEVEL * level,
                            "title" to "Level $level",
                            "description" to "Ab $level ${if (level == 1) "Freund" else "Freunden"}: ${euro(DISCOUNT_PER_LEVEL * level)} Rabatt",
                            "durationLabel" to "monatlich",
                            "status" to when {
                                level <= active -> "ACTIVE"
                                level <= active + pending -> "PENDING"
                                else -> "FUTURE"
                            },
                        )
                    },
                ),
            )
        )
    }

    /**
     * GET customers/{customerId}/contracts/{contractId}/mgm/code (RecommendationCodeDto): the
     * contract's code, created on the first call and the same on every later one.
     */
    fun code(contract: Contract): Reply {
        val programme = programme(contract)
        val code = programme.code ?: "FREUND-${contract.contractNumber.filter(Char::isDigit)}".also { programme.code = it }
        return ok(mapOf("code" to code, "shareMessage" to shareMessage(code)))
    }

    private fun shareMessage(code: String) =
        "Mit meinem Code $code bekommst du 10 € Startguthaben: $FRIENDS_PAGE?code=$code"

    private fun euro(amount: Double) = String.format(Locale.GERMANY, "%.2f €", amount)
}
