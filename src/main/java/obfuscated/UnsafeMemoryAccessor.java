/*
 * Reads and writes primitive values at raw offsets within an object through sun.misc.Unsafe.
 * Booleans and bytes go through UnsafeAccess helpers picked by the platform's byte order. Doubles
 * and floats move as their raw 64-bit and 32-bit patterns.
 */
package obfuscated;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends BaseMemoryAccessor {
   public UnsafeMemoryAccessor(Unsafe unsafe) {
      super(unsafe);
   }

   /**
    * Getters take the offset before the target, the reverse of the setters' argument order.
    */
   @Override
   public final boolean getBoolean(long offset, Object target) {
      if (UnsafeAccess.isBigEndian) {
         return UnsafeAccess.getBooleanBigEndian(offset, target);
      } else {
         return UnsafeAccess.getBooleanLittleEndian(offset, target);
      }
   }

   @Override
   public final double getDouble(long offset, Object target) {
      // The eight bytes are read as a long and reinterpreted bit for bit as a double, with no
      // numeric conversion.
      long bits = this.unsafe.getLong(target, offset);
      return Double.longBitsToDouble(bits);
   }

   @Override
   public final float getFloat(long offset, Object target) {
      int bits = this.unsafe.getInt(target, offset);
      return Float.intBitsToFloat(bits);
   }

   @Override
   public final void putBoolean(Object target, long offset, boolean value) {
      if (UnsafeAccess.isBigEndian) {
         byte byteValue;
         // true is stored as byte 1 and false as byte 0.
         if (value) {
            byteValue = 1;
         } else {
            byteValue = 0;
         }

         UnsafeAccess.putByteBigEndian(target, offset, byteValue);
      } else {
         byte byteValue;
         if (value) {
            byteValue = 1;
         } else {
            byteValue = 0;
         }

         UnsafeAccess.putByteLittleEndian(target, offset, byteValue);
      }
   }

   @Override
   public final void putByte(Object target, long offset, byte value) {
      if (UnsafeAccess.isBigEndian) {
         UnsafeAccess.putByteBigEndian(target, offset, value);
      } else {
         UnsafeAccess.putByteLittleEndian(target, offset, value);
      }
   }

   @Override
   public final void putDouble(Object target, long offset, double value) {
      // doubleToLongBits collapses every NaN to one canonical pattern before the write.
      long bits = Double.doubleToLongBits(value);
      this.unsafe.putLong(target, offset, bits);
   }

   @Override
   public final void putFloat(Object target, long offset, float value) {
      int bits = Float.floatToIntBits(value);
      this.unsafe.putInt(target, offset, bits);
   }
}
