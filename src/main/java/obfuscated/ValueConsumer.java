/*
 * Abstract base whose subclasses take one value at a time through accept.
 */
package obfuscated;

public abstract class ValueConsumer {
   public abstract void accept(Object value);
}
