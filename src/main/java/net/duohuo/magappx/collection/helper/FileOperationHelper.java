/*
 * Compresses one local image with the Luban library into the app cache directory, then uploads the
 * result through the uploader that FileUploaderUtil picks for the given type. The caller's
 * callback is wrapped in a new RichContent.Pic callback, which forwards the upload's success or
 * failure on the current activity's UI thread. A compression error skips the upload and reports
 * failure directly, with a Pic whose url is the original path. A null caller callback is checked
 * on every reporting path.
 */
package net.duohuo.magappx.collection.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.FileUtil;
import net.duohuo.magappx.SiteConfig;
import net.duohuo.magappx.common.util.FileUploaderUtil;
import net.duohuo.magappx.common.view.RichContent;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Stateless helper whose only entry point is the static uploadFile.
 */
public class FileOperationHelper {

    /**
     * 图片文件上传
     * @param context
     * @param fileUrl 图片文件路径
     * @param type  上传类型
     * @param mediaUploadCallback 回调接口
     */
    public static void uploadFile(Context context, String fileUrl, String type, final RichContent.Pic.MediaUploadCallback mediaUploadCallback) {

        // Compresses the image with Luban before upload; a compression error reaches onError,
        // which reports the original file as failed to the caller's callback.
        Luban.with(context)
                .load(fileUrl)
                .ignoreBy(100)
                .setCompressQuality(Ioc.get(SiteConfig.class).getPicCompressRatio())
                .setTargetDir(FileUtil.getCacheDir().getAbsolutePath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false keeps a path out of compression, so empty paths and GIFs
                        // in any letter case (for example "A.GIF") are not recompressed. The
                        // ignoreBy(100) setting above likewise leaves files under 100 KB alone.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {

                        // A fresh Pic carries the compressed file to the uploader; its own
                        // callback relays the outcome to the caller.
                        final RichContent.Pic pic = new RichContent.Pic();
                        pic.setMediaUploadCallback(new RichContent.Pic.MediaUploadCallback() {
                            @Override
                            public void sucess(final RichContent.Pic pic) {
                                // Posting to the current activity's UI thread means the caller's
                                // callback runs there, whichever thread the uploader reports from.
                                Ioc.getCurrentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mediaUploadCallback != null){
                                            mediaUploadCallback.sucess(pic);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void failed(final RichContent.Pic pic) {
                                Ioc.getCurrentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mediaUploadCallback!= null){
                                            mediaUploadCallback.failed(pic);
                                        }
                                    }
                                });

                            }
                        });

                        // The url is the compressed file's path, not fileUrl, and isUpload is
                        // cleared before the upload starts.
                        pic.url = file.getAbsolutePath();
                        pic.isUpload = false;
                        // The uploader is looked up by type with the same pic it then uploads.
                        FileUploaderUtil.getFileUploader(type, pic).uploadPic(pic);

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mediaUploadCallback != null) {
                            // The failure Pic carries the original fileUrl so the caller can tell
                            // which input failed; no upload is attempted.
                            RichContent.Pic pic = new RichContent.Pic();
                            pic.url = fileUrl;
                            mediaUploadCallback.failed(pic);
                        }
                    }
                }).launch();
    }


}
