/*
 * Marker interface that adds no members to ContractBase.
 */
package obfuscated;

public interface ContractInterface extends ContractBase {
}
