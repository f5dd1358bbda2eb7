/*
 * Chooses a ReflectionProvider once at class load and sends every static lookup through it. It
 * tries to instantiate kotlin.reflect.jvm.internal.f as the provider. When the cast or
 * instantiation fails with one of the caught exceptions, a plain ReflectionProvider is used
 * instead.
 */
package obfuscated;

import java.util.Collections;

public final class Reflection {
   public static final ReflectionProvider IMPL;
   public static final KotlinClassRef[] EMPTY_ARRAY;

   static {
      ReflectionProvider loaded = null;

      try {
         // Any other throwable, such as an error loading that class, escapes the static block and
         // fails initialization of Reflection.
         loaded = (ReflectionProvider) kotlin.reflect.jvm.internal.f.class.newInstance();
      } catch (ClassCastException e) {
      } catch (InstantiationException e) {
      } catch (IllegalAccessException e) {
      }

      ReflectionProvider provider = loaded;
      if (loaded == null) {
         provider = new ReflectionProvider();
      }

      IMPL = provider;
      EMPTY_ARRAY = new KotlinClassRef[0];
   }

   public static KotlinClassRef getOrCreateKotlinClass(Class javaClass) {
      return IMPL.getOrCreateKotlinClass(javaClass);
   }

   public static KotlinTypeRef nullableTypeOf(Class javaClass) {
      // Same lookup as typeOf with no type arguments; it differs only in the nullable flag, which
      // is true here.
      return IMPL.typeOf(IMPL.getOrCreateKotlinClass(javaClass), Collections.emptyList(), true);
   }

   public static KotlinTypeRef typeOf(Class javaClass) {
      return IMPL.typeOf(IMPL.getOrCreateKotlinClass(javaClass), Collections.emptyList(), false);
   }
}
