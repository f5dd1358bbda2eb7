/*
 * Builds the client request for one text-recognition frame. createResult fills config options from
 * the timestamp, the frame type and the manager's initial state. It then maps the frame's raw
 * format code and byte count into frame options and adds model options. Finally it picks a thick
 * or thin model type from the manager's config and wraps everything in a TaskResult. The four
 * fields are set once, in the constructor.
 */
package obfuscated;

import com.google.android.gms.internal.mlkit_vision_text_common.zzob;
import com.google.android.gms.internal.mlkit_vision_text_common.zzot;
import com.google.android.gms.internal.mlkit_vision_text_common.zzou;

public final class TextDetectionRequest implements RequestTask {
    public final ModelManager modelManager;
    public final long timestampUs;
    public final zzou frameType;
    public final ImageFrame frame;

    public TextDetectionRequest(ModelManager modelManager, long timestampUs, zzou frameType, ImageFrame frame) {
        this.modelManager = modelManager;
        this.timestampUs = timestampUs;
        this.frameType = frameType;
        this.frame = frame;
    }

    @Override
    public final TaskResult createResult() {
        ImageFrame imageFrame = this.frame;
        ModelManager modelManager = this.modelManager;
        // getClass is called only as a null check: a null manager throws NullPointerException
        // here.
        modelManager.getClass();
        RequestBuilder requestBuilder = new RequestBuilder();
        ConfigOptions configOptions = new ConfigOptions();
        // Masking with Long.MAX_VALUE clears the sign bit, so the stored timestamp is never
        // negative; for example, -1 becomes Long.MAX_VALUE.
        configOptions.timestamp = Long.MAX_VALUE & this.timestampUs;
        configOptions.frameType = this.frameType;
        configOptions.initialState = ModelManager.initialState;
        Boolean bool = Boolean.TRUE;
        configOptions.active = bool;
        configOptions.enabled = bool;
        requestBuilder.options = new ConfigHolder(configOptions);
        ModelManager.frameUtils.getClass();
        int imageFormat = imageFrame.format;
        // A format code of -1 marks a bitmap frame, which takes priority over the other codes.
        boolean isBitmap = imageFormat == -1;
        int byteCount = FrameUtils.getByteCount(imageFrame);
        zzob unknownFormat = zzob.UNKNOWN_FORMAT;
        zzob bitmap = zzob.BITMAP;
        zzob nv16 = zzob.NV16;
        zzob yv12 = zzob.YV12;
        zzob nv21 = zzob.NV21;
        zzob yuv420 = zzob.YUV_420_888;
        boolean thick = true;
        // For example, code 17 maps to NV21, 16 to NV16 and 35 to YUV_420_888. Any code not listed
        // maps to UNKNOWN_FORMAT.
        zzob format = isBitmap ? bitmap : imageFormat != 35 ? imageFormat != 842094169 ? imageFormat != 16 ? imageFormat != 17 ? unknownFormat : nv21 : nv16 : yv12 : yuv420;
        FrameOptions frameOptions = new FrameOptions();
        frameOptions.format = format;
        // The sign bit is cleared, so the stored size is never negative.
        frameOptions.size = byteCount & Integer.MAX_VALUE;
        requestBuilder.frameInfo = new FrameWrapper(frameOptions);
        ModelOptions modelOptions = new ModelOptions();
        ModelConfig modelConfig = modelManager.config;
        modelConfig.getClass();
        modelOptions.values = ArrayFactory.of(1);
        requestBuilder.modelInfo = new ModelHolder(modelOptions);
        RequestWrapper requestWrapper = new RequestWrapper(requestBuilder);
        ClientOptions clientOptions = new ClientOptions();
        // thick starts as true and is cleared when the config doesn't use the thick model, which
        // picks TYPE_THIN instead of TYPE_THICK.
        if (!modelConfig.usesThickModel()) {
            thick = false;
        }
        clientOptions.modelType = thick ? zzot.TYPE_THICK : zzot.TYPE_THIN;
        clientOptions.request = requestWrapper;
        return new TaskResult(clientOptions, 0);
    }
}
