/*
 * End-icon delegate that only forwards its layout to the base class.
 */
package obfuscated;

public final class TextFieldEndIconDelegate extends EndIconDelegateBase {
    public TextFieldEndIconDelegate(com.google.android.material.textfield.a endLayout) {
        super(endLayout);
    }
}
