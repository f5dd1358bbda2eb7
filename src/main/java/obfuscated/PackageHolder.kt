/*
 * Bundles a package model, its source and a member scope.
 */
package obfuscated

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

interface PackageHolder: ContractInterface {
  val model: PackageModel
  val source: PackageSource
  val memberScope: MemberScope
}
