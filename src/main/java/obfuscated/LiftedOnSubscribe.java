/*
 * Subscribe action that inserts a transform between a subscriber and an upstream action. The
 * source field turns the incoming subscriber into a lifted one, and the operator field is the
 * action the lifted subscriber is then subscribed to.
 */
package obfuscated;

public final class LiftedOnSubscribe<T, R> implements ReactiveStream.SubscribeAction {
    public final ReactiveStream.SubscribeAction<T> operator;
    public final ReactiveStream.Operator<? extends R, ? super T> source;

    public LiftedOnSubscribe(ReactiveStream.SubscribeAction<T> operator, ReactiveStream.Operator<? extends R, ? super T> source) {
        this.operator = operator;
        this.source = source;
    }

    @Override
    public final void subscribe(Object obj) {
        StreamSubscriber subscriber = (StreamSubscriber) obj;
        try {
            Transform transform = this.source;
            LiftHook hook = Hooks.liftHook;
            // When a global lift hook is set, it may replace the transform before the transform is
            // applied.
            if (hook != null) {
                transform = (ReactiveStream.Operator) hook.wrap(transform);
            }
            StreamSubscriber lifted = (StreamSubscriber) transform.transform(subscriber);
            try {
                // onStart is called on the lifted subscriber before the upstream subscription
                // starts.
                lifted.onStart();
                this.operator.subscribe(lifted);
            } catch (Throwable e) {
                FatalErrors.rethrowIfFatal(e);
                lifted.onError(e);
            }
        } catch (Throwable e2) {
            FatalErrors.rethrowIfFatal(e2);
            subscriber.onError(e2);
        }
    }
}
