package obfuscated

object ConstraintTrackingTags {

    /**
     * Built once, when the object initialises, through Logger.tagWithPrefix.
     */
    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
