/*
 * Downloads a video's file to a temporary location, moves it to its final place, and reports each
 * stage to a DownloadListener. download asks AppUtil for the temporary file and starts a
 * DownloadTask, which sends a GET for the video's URL on the shared ApiClient client. If the
 * response is non-empty, the file is renamed to AppUtil.getVideoFile, the download is counted on
 * the server and onComplete fires. Otherwise onSaveError or onFailure is called.
 */
package app.data;

import cz.msebera.android.httpclient.Header;

import app.model.VideoItem;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

public class VideoDownloader {

    public interface DownloadListener{
        void onStart();
        void onProgress(int progress);
        void onComplete(File videoFile, VideoItem videoItem, int position);
        void onFailure();
        void onSaveError();
    }

    /**
     * If AppUtil.getTempFile returns null, the method returns without calling the listener at all.
     */
    public static void download(VideoItem video, int position, DownloadListener listener){
        File destFile = AppUtil.getTempFile(video);
        if(destFile != null){
            new DownloadTask(destFile, video, position, listener).start();
        }
    }

    private static class DownloadTask{

        File file;
        VideoItem video;
        int position;
        DownloadListener listener;


        private DownloadTask(File file, VideoItem video, int position, DownloadListener listener){
            this.file = file;
            this.video = video;
            this.position = position;
            this.listener = listener;
        }

        /**
         * The listener may be null. Every callback is guarded, so the download still runs without
         * reporting.
         */
        private void start(){
            if(listener != null)
                listener.onStart();

            ApiClient.client.get(video.video, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    throwable.printStackTrace();
                    if(listener != null)
                        listener.onFailure();
                }

                int lastProgress = 0;
                @Override
                public void onProgress(long current, long total) {
                    super.onProgress(current, total);
                    // An unknown total size stops progress reporting for this download
                    if(total<=0){
                        if(finished) return;
                        finished = true;
                    }
                    if(finished) return;
                    // Progress is a whole percent and is reported only when it rises. For example,
                    // 512 of 2048 bytes gives 25, and later chunks that still come to 25 are not
                    // reported.
                    int progress = (int) (current * 100 / total);
                    if(lastProgress < progress){
                        if(listener != null)
                            listener.onProgress(progress);
                        lastProgress = progress;
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, File response) {
                    if(response != null && response.length() > 0){
                        File newFile = AppUtil.getVideoFile(video);
                        // The server count is sent only after the rename succeeds. If the move
                        // fails, onSaveError is reported and nothing is counted.
                        if(response.renameTo(newFile)){
                            ApiClient.sendDownloadCount(video);
                            if(listener != null)
                                listener.onComplete(newFile, video, position);
                        }else {
                            if(listener != null)
                                listener.onSaveError();
                        }
                    }else{
                        if(listener != null)
                            listener.onSaveError();
                    }
                }

                @Override
                public void onCancel() {
                    // A cancelled download reports onFailure, the same callback as a network
                    // error.
                    super.onCancel();
                    if(listener != null)
                        listener.onFailure();
                }

                private boolean finished = false;
            });
        }
    }
}
