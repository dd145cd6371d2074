/*
 * Shows one incoming or saved status full screen: images go through Glide and videos go to the
 * GIF-capable player, with share actions and a save button. newInstance packs the model and the
 * source screen into the arguments, and onCreateView reads them back. It hides every media view
 * and then reveals only the one that matches the file type. Saving runs SaveStatusTask, which
 * copies the file on a worker thread and reports back to onSaveFinished through a weak reference;
 * updateDownloadState then relabels the save control from whether a copy with the same name now
 * exists.
 */
package app.statussaver;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import views.GifVideoPlayer;

import com.funny.hot.trending.tiktok.video.R;

import java.io.File;
import java.lang.ref.WeakReference;

import app.fragment.BaseFragment;

public class StatusDetailsFragment extends BaseFragment {

    /**
     * Status read from the arguments in onCreateView; refresh skips playback while it is still
     * null.
     */
    private StatusModel model;
    private View downloadLayout, shareWhatsAppButton, shareButton, downloadWhatsAppButton, playPauseLayout;
    private ImageView imageView, downloadIcon;
    private GifVideoPlayer videoPlayer;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Source screen constant; the save button is hidden when it equals FROM_APP, because that
     * screen already lists the saved folder.
     */
    private int fromScreen;

    public static StatusDetailsFragment newInstance(StatusModel model, int fromScreen) {
        StatusDetailsFragment f = new StatusDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("extra_model", model);
        b.putSerializable("from", fromScreen);
        f.setArguments(b);
        return f;
    }

    /**
     * Restarts playback when the page is shown again, only for video statuses whose player exists.
     * Any player failure is logged, not thrown.
     */
    @Override
    public void refresh() {
        super.refresh();
        try {
            if(videoPlayer!=null && model!=null && model.fileType== StatusUtils.FT_VIDEO)
                videoPlayer.startVideo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status_saver_details, container, false);

        model = (StatusModel) getArguments().getSerializable("extra_model");
        fromScreen = getArguments().getInt("from");
        videoPlayer = v.findViewById(R.id.jzVideoPlayerStatusSaverVideo);
        imageView = v.findViewById(R.id.imgStatusSaverImage);
        shareWhatsAppButton = v.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp);
        downloadWhatsAppButton = v.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver);
        shareButton = v.findViewById(R.id.viewBtnShareStatusSaver);
        downloadLayout = v.findViewById(R.id.layoutDownloadStatusSaver);
        progressBar = v.findViewById(R.id.progressBarDownloadingStatus);
        downloadIcon = v.findViewById(R.id.imgDownloadStatusSaver);
        statusText = v.findViewById(R.id.txtDownloadStatusSaver);
        playPauseLayout = v.findViewById(R.id.layoutPlayPauseStatusSaver);

        // All media views start hidden so that exactly one of loadVideo or loadImage reveals its
        // own. Anything whose fileType is not FT_VIDEO, a placeholder included, takes the image
        // path.
        progressBar.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        if (fromScreen== StatusUtils.FROM_APP) {
            downloadWhatsAppButton.setVisibility(View.GONE);
        } else {
            downloadWhatsAppButton.setVisibility(View.VISIBLE);
        }

        if (model.fileType == StatusUtils.FT_VIDEO) {
            loadVideo();
        } else {
            loadImage();
        }

        setupClickListeners();

        // Sets the Download or Downloaded label from the disk state before the first tap.
        updateDownloadState();

        return v;
    }

    private void setupClickListeners() {
        shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusUtils.shareToWhatsApp(getActivity(), model);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusUtils.shareGeneric(getActivity(), model);
            }
        });

        downloadWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file with the same name in the saved folder counts as saved, so a second save
                // is refused rather than overwriting it.
                if (StatusUtils.isAlreadySaved(model)) {
                    Toast.makeText(getActivity(), "Already Saved", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress bar stands in for the download controls until onSaveFinished
                    // swaps them back.
                    progressBar.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);

                    SaveStatusTask t = new SaveStatusTask(StatusDetailsFragment.this, model);
                    t.execute();
                }
            }
        });

    }

    private void loadImage() {
        imageView.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(this)
                .load(model.filePath)
                .apply(
                        new com.bumptech.glide.request.RequestOptions().placeholder(R.color.placeholder_color_1)
                        .centerInside())
                .into(imageView);
    }

    private void loadVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        playPauseLayout.setVisibility(View.VISIBLE);
        // FULLSCREEN_ORIENTATION is static on the player library, so this portrait setting applies
        // to every player, not just this one.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        com.bumptech.glide.Glide.with(this)
                .load(model.filePath)
                .apply(
                        new com.bumptech.glide.request.RequestOptions().placeholder(R.color.placeholder_color_1)
                        .centerCrop())
                .into(videoPlayer.thumbImageView);


        // Prepares the player for the file in normal, non-fullscreen mode with an empty title;
        // playback waits for a tap or for refresh.
        videoPlayer.setUpGif(model.filePath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh player is started, a playing one is paused, and any other state, such as
                // paused, is resumed. The pause and resume calls are static and act on the
                // library's current player.
                if(videoPlayer.currentState==JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    videoPlayer.startVideo();
                } else
                if(videoPlayer.currentState==JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    JZVideoPlayer.goOnPlayOnPause();
                }else{
                    JZVideoPlayer.goOnPlayOnResume();
                }
            }
        });
    }

    private void updateDownloadState(){
        try{
            if(StatusUtils.isAlreadySaved(model)){
                downloadIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                statusText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                statusText.setText("Downloaded");
            }else{
                downloadIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black));
                statusText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black));
                statusText.setText("Download");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null file means the copy failed or the fragment was gone before it began. On success, the
     * new file goes to the media scanner so gallery apps can list it.
     */
    private void onSaveFinished(File out){
        if(out!=null) {
            StatusUtils.scanFile(getActivity(), out);
            StatusUtils.showToast(getActivity(), "Status saved successfully");
        }else{
            StatusUtils.showToast(getActivity(), "Failed to Download");
        }
        progressBar.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);

        updateDownloadState();
    }


    /**
     * Static with a weak reference, so a pending save does not keep a closed fragment alive.
     */
    public static class SaveStatusTask extends AsyncTask<Void, Void, File> {

        WeakReference<StatusDetailsFragment> fragmentRef;
        StatusModel model;

        public SaveStatusTask(StatusDetailsFragment fragment, StatusModel model) {
            this.model = model;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected File doInBackground(Void... params) {
            // Nothing is copied if the fragment is already gone. Otherwise the copy starts after a
            // fixed one-second pause, and an interrupt only cuts that pause short.
            if (fragmentRef.get() != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return StatusUtils.copyToSavedDir(model);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File outputModel) {
            onSaveComplete(outputModel);
        }


        /**
         * The result is delivered only while the fragment is still reachable and holds a model.
         * Otherwise any copied file stays on disk and no message is shown.
         */
        protected void onSaveComplete(File outFile) {
            super.onPostExecute(outFile);

            if (fragmentRef.get() != null && fragmentRef.get().model != null) {
                fragmentRef.get().onSaveFinished(outFile);
            }
        }

    }
}
