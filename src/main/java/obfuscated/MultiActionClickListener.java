/*
 * One click listener for two actions chosen by type. Type 0 switches a PasswordToggle's text field
 * between masked and plain text; any other type calls handleBack on a BaseScreen. The target must
 * match the type, or the cast fails.
 */
package obfuscated;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import de.talvovio.meincongstar.core.ui.BaseScreen;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;

    public MultiActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0: {
                PasswordToggle holder = (PasswordToggle) target;
                TextView fingerprintBiometricContentView = holder.passwordView;
                if (fingerprintBiometricContentView != null) {
                    // The cursor is saved before the swap and put back afterward; a negative
                    // value, meaning no cursor, is skipped by the check below.
                    int cursorPosition = fingerprintBiometricContentView.getSelectionEnd();
                    TextView fingerprintBiometricContentView2 = holder.passwordView;
                    // If the text is masked now, setting null shows it in plain text; otherwise
                    // the shared password method masks it.
                    if (fingerprintBiometricContentView2 != null && fingerprintBiometricContentView2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        holder.passwordView.setTransformationMethod(null);
                    } else {
                        holder.passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (cursorPosition >= 0) {
                        holder.passwordView.setSelection(cursorPosition);
                    }
                    // Called after the swap, so it sees the new masked or plain state.
                    holder.refreshState();
                }
                break;
            }
            default: {
                final BaseScreen baseScreen = (BaseScreen) target;

                baseScreen.handleBack();
                break;
            }
        }

    }
}
