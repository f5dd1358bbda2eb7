package obfuscated

import androidx.compose.ui.text.input.TextFieldValue

/**
 * The service that allows sending commands to the platform's text input method.
 */
@ApiMarker
public interface TextInputService {
    /**
     * Show the software keyboard.
     */
    public fun showSoftwareKeyboard(): Unit

    /**
     * Hide the software keyboard.
     */
    public fun hideSoftwareKeyboard()

    /**
     * Start text input.
     *
     * @param value [TextFieldValue] state for the current editor.
     *
     * @param onEditCommand Callback to modify editing text state.
     *
     * @param onImeActionPerformed Callback for performed IME actions.
     */
    public fun startInput(
        value: TextFieldValue,
        imeOptions: androidx.compose.ui.text.input.d,
        onEditCommand: Function1<in List<out EditOperation>, Unit>,
        onImeActionPerformed: Function1<in androidx.compose.ui.text.input.c, Unit>,
    )

    /**
     * Does nothing by default.
     */
    public fun startInputWithLayout(
        value: TextFieldValue,
        imeOptions: OffsetTranslation,
        fontSize: androidx.compose.ui.text.j,
        onTextLayout: Function1<in TextLayout, Unit>,
        textLayoutPosition: Bounds,
        onMatrixChanged: Bounds,
    ) {
    }

    /**
     * Stop text input.
     */
    public fun stopInput()

    /**
     * Does nothing by default.
     */
    public fun updateBounds(bounds: Bounds) {
    }

    /**
     * Does nothing unless overridden, like startInputWithLayout and updateBounds. Implementations
     * must provide the abstract stopInput, not this method, and overriding onStop is optional.
     */
    public fun onStop(): Unit = Unit

    /**
     * Notify the two parties, e.g. the caller and editor, that the editing state has changed.
     *
     * @param oldValue previous text input model state
     * @param newValue new text input model state
     */
    public fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue)
}
