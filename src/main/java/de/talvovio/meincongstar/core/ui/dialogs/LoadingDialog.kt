package de.talvovio.meincongstar.core.ui.dialogs

/** The progress dialog, under the name some screens use. */
typealias LoadingDialog = TalvovioProgressDialog
