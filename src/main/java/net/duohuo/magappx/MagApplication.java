/*
 * At start-up the Ioc container is set up with the application, and then IDialog is bound to a
 * DefaultDialog. Fresco is then initialized with a pipeline that uses buffer memory chunks and the
 * Java transcoder, with native code turned off.
 */
package net.duohuo.magappx;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import net.duohuo.core.dialog.DefaultDialog;
import net.duohuo.core.dialog.IDialog;
import net.duohuo.core.ioc.Ioc;

/** The app: its Ioc services and the activity in front, and Fresco on the Java-only pipeline. */
public class MagApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Ioc.init(this);
        Ioc.bind(IDialog.class, new DefaultDialog());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
    }
}
