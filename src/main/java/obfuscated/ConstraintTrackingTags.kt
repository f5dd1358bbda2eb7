/*
 * Holds one log tag, made by Logger.tagWithPrefix from "ConstraintTrkngWrkr" when the object is
 * first used.
 */
package obfuscated

import androidx.work.Logger

object ConstraintTrackingTags {

    val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
}
