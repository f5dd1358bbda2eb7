/*
 * Serves two roles chosen by the constructor: encoding an EncodableMessage to bytes, or correcting
 * a camera's output sizes for one format. The size path copies the input and appends extra sizes
 * when the extra-size quirk is registered and the device matches. It then removes the sizes listed
 * for the current device when the excluded-size quirk is registered. The three fields take
 * different meanings under each constructor. Because of the casts inside, encode expects an
 * instance from the three-argument constructor and correct expects one from the camera-id
 * constructor.
 */
package obfuscated;

import android.os.Build;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Processes a [Size] array based on quirks. */
public final class OutputSizesCorrector {
   /**
    * Holds either the value encoder map or the registered ExtraSupportedOutputSizeQuirk, which may
    * be null; correct only tests it for null.
    */
   public final Object sizeQuirk;
   /**
    * Holds either the type-to-encoder map that encode uses or the camera id string.
    */
   public final Object encoderMap;
   /**
    * Holds either the fallback encoder or a CameraIdHolder wrapping the camera id.
    */
   public final Object deviceOptions;

   public OutputSizesCorrector(HashMap encoders, HashMap valueEncoders, FallbackEncoder fallbackEncoder) {
      this.encoderMap = encoders;
      this.sizeQuirk = valueEncoders;
      this.deviceOptions = fallbackEncoder;
   }

   public final byte[] encode(EncodableMessage message) {
      // Bytes accumulate in memory. The context writes into this stream and is handed the encoder
      // map, the value encoders and the fallback as given.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         Map encoders = (Map)this.encoderMap;
         StreamEncoderContext context = new StreamEncoderContext(stream, encoders, (Map)this.sizeQuirk, (MessageEncoder)this.deviceOptions);
         // The lookup key is exactly EncodableMessage.class, so the map must hold an encoder under
         // that class or EncodingException is thrown.
         TypedEncoder encoder = (MessageEncoder)encoders.get(EncodableMessage.class);
         if (encoder == null) {
            throw new EncodingException("No encoder for ".concat(String.valueOf(EncodableMessage.class)));
         }

         encoder.encode(message, context);
      } catch (IOException e) {
         // ignored; whatever was written so far is returned
      }

      return stream.toByteArray();
   }

   public final Size[] correct(Size[] sizes, int format) {
      // Works on a mutable copy, so the caller's array is not changed; input order is kept and any
      // extra sizes go at the end.
      List<Size> result = new ArrayList<>(Arrays.asList(sizes));
      Object quirk = this.sizeQuirk;
      if (quirk != null) {
         Size[] extraSizes;
         // Extra sizes apply only to format 34 on one specific brand and model; every other case
         // adds nothing.
         if (format == 34 && "motorola".equalsIgnoreCase(Build.BRAND) && "moto e5 play".equalsIgnoreCase(Build.MODEL)) {
            extraSizes = new Size[2];
            extraSizes[0] = new Size(1440, 1080);
            extraSizes[1] = new Size(960, 720);
         } else {
            extraSizes = new Size[0];
         }

         if (extraSizes.length > 0) {
            result.addAll(Arrays.asList(extraSizes));
         }
      }

      CameraIdHolder holder = (CameraIdHolder)this.deviceOptions;
      // Sizes that specific devices report but cannot deliver for this camera and format.
      List<Size> excludedSizes;
      // Without a registered ExcludedSupportedSizesQuirk nothing is excluded. With one, the device
      // checks below run in order and the first match decides the list.
      if ((ExcludedSupportedSizesQuirk)QuirkRegistry.quirks.get(ExcludedSupportedSizesQuirk.class) == null) {
         excludedSizes = new ArrayList<>();
      } else {
         // The camera id comes from the holder built by the camera-id constructor and is compared
         // as a string such as "0" or "1".
         String cameraId = (String)holder.cameraId;
         String brand = Build.BRAND;
         if ("OnePlus".equalsIgnoreCase(brand) && "OnePlus6".equalsIgnoreCase(Build.DEVICE)) {
            excludedSizes = new ArrayList<>();
            if (cameraId.equals("0") && format == 256) {
               excludedSizes.add(new Size(4160, 3120));
               excludedSizes.add(new Size(4000, 3000));
            }
         } else if ("OnePlus".equalsIgnoreCase(brand) && "OnePlus6T".equalsIgnoreCase(Build.DEVICE)) {
            excludedSizes = new ArrayList<>();
            if (cameraId.equals("0") && format == 256) {
               excludedSizes.add(new Size(4160, 3120));
               excludedSizes.add(new Size(4000, 3000));
            }
         } else if ("HUAWEI".equalsIgnoreCase(brand) && "HWANE".equalsIgnoreCase(Build.DEVICE)) {
            excludedSizes = new ArrayList<>();
            if (cameraId.equals("0") && (format == 34 || format == 35)) {
               excludedSizes.add(new Size(720, 720));
               excludedSizes.add(new Size(400, 400));
            }
         } else if (ExcludedSupportedSizesQuirk.c()) {
            excludedSizes = new ArrayList<>();
            // Example: camera "0", format 35, input [4128x3096, 1920x1080, 640x480] becomes
            // [4128x3096, 640x480], because 4128x3096 is excluded only for format 34.
            if (cameraId.equals("0")) {
               if (format == 34) {
                  excludedSizes.add(new Size(4128, 3096));
                  excludedSizes.add(new Size(4128, 2322));
                  excludedSizes.add(new Size(3088, 3088));
                  excludedSizes.add(new Size(3264, 2448));
                  excludedSizes.add(new Size(3264, 1836));
                  excludedSizes.add(new Size(2048, 1536));
                  excludedSizes.add(new Size(2048, 1152));
                  excludedSizes.add(new Size(1920, 1080));
               } else if (format == 35) {
                  excludedSizes.add(new Size(4128, 2322));
                  excludedSizes.add(new Size(3088, 3088));
                  excludedSizes.add(new Size(3264, 2448));
                  excludedSizes.add(new Size(3264, 1836));
                  excludedSizes.add(new Size(2048, 1536));
                  excludedSizes.add(new Size(2048, 1152));
                  excludedSizes.add(new Size(1920, 1080));
               }
            } else if (cameraId.equals("1") && (format == 34 || format == 35)) {
               excludedSizes.add(new Size(3264, 2448));
               excludedSizes.add(new Size(3264, 1836));
               excludedSizes.add(new Size(2448, 2448));
               excludedSizes.add(new Size(1920, 1920));
               excludedSizes.add(new Size(2048, 1536));
               excludedSizes.add(new Size(2048, 1152));
               excludedSizes.add(new Size(1920, 1080));
            }
         } else if (ExcludedSupportedSizesQuirk.b()) {
            excludedSizes = new ArrayList<>();
            if (cameraId.equals("0")) {
               if (format == 34) {
                  excludedSizes.add(new Size(4128, 3096));
                  excludedSizes.add(new Size(4128, 2322));
                  excludedSizes.add(new Size(3088, 3088));
                  excludedSizes.add(new Size(3264, 2448));
                  excludedSizes.add(new Size(3264, 1836));
                  excludedSizes.add(new Size(2048, 1536));
                  excludedSizes.add(new Size(2048, 1152));
                  excludedSizes.add(new Size(1920, 1080));
               } else if (format == 35) {
                  excludedSizes.add(new Size(2048, 1536));
                  excludedSizes.add(new Size(2048, 1152));
                  excludedSizes.add(new Size(1920, 1080));
               }
            } else if (cameraId.equals("1") && (format == 34 || format == 35)) {
               excludedSizes.add(new Size(2576, 1932));
               excludedSizes.add(new Size(2560, 1440));
               excludedSizes.add(new Size(1920, 1920));
               excludedSizes.add(new Size(2048, 1536));
               excludedSizes.add(new Size(2048, 1152));
               excludedSizes.add(new Size(1920, 1080));
            }
         } else if ("REDMI".equalsIgnoreCase(brand) && "joyeuse".equalsIgnoreCase(Build.DEVICE)) {
            excludedSizes = new ArrayList<>();
            if (cameraId.equals("0") && format == 256) {
               excludedSizes.add(new Size(9280, 6944));
            }
         } else {
            // An unrecognized device under a registered quirk only logs a warning and excludes
            // nothing.
            LogHelper.warn("ExcludedSupportedSizesQuirk", "Cannot retrieve list of supported sizes to exclude on this device.");
            excludedSizes = Collections.emptyList();
         }
      }

      if (!excludedSizes.isEmpty()) {
         // Size equality compares width and height, so removeAll drops every copy of each excluded
         // size.
         result.removeAll(excludedSizes);
      }

      // An empty result is still returned, as a zero-length array, after the warning.
      if (result.isEmpty()) {
         String tag = "OutputSizesCorrector";
         LogHelper.warn(tag, "Sizes array becomes empty after excluding problematic output sizes.");
      }

      return (Size[])result.toArray(new Size[0]);
   }

   public OutputSizesCorrector(String cameraId) {
      // The lookup returns null when the extra-size quirk isn't registered, and that null turns
      // off the extra-size step in correct.
      this.sizeQuirk = (ExtraSupportedOutputSizeQuirk)QuirkRegistry.quirks.get(ExtraSupportedOutputSizeQuirk.class);
      this.encoderMap = cameraId;
      // The camera id is stored both as encoderMap and inside the CameraIdHolder; correct reads it
      // from the holder.
      this.deviceOptions = new CameraIdHolder(0, cameraId);
   }
}
