package obfuscated;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The click callback a binding hands to a view that takes a Kotlin function: each call goes to
 * the binding's {@link ClickListener}.
 */
public final class LegiPinClickHandler implements Function0<Unit> {

    /** Receives the clicks of the views bound with this handler. */
    public interface ClickListener {
        void onClick();
    }

    private final ClickListener listener;

    public LegiPinClickHandler(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Unit invoke() {
        listener.onClick();
        return Unit.INSTANCE;
    }
}
