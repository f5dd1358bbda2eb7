package obfuscated;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface StringConsumer {
    void accept(String str);
}
