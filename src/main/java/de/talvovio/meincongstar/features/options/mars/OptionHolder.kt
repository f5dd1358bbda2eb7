/*
 * Lets a type expose the Option it stands for, which may be null.
 */
package de.talvovio.meincongstar.features.options.mars

import de.talvovio.meincongstar.shared.database.Option

interface OptionHolder {
    val option: Option?
}
