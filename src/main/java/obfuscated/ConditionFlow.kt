package obfuscated

import kotlinx.coroutines.flow.Flow

/** Whether a dashboard dialog is due: the [condition] a dialog names in its getCondition. */
class ConditionFlow(condition: Flow<Boolean>) : Flow<Boolean> by condition
