/*
 * Binds an online sticker row and mirrors the progress of its download. bindNormalView looks for
 * an active Downloader in DownloadManager. If it finds one, it hides the action button, shows the
 * percent, and registers this holder as that downloader's listener. The DownloadListener callbacks
 * then update the percent text and, on failure or success, switch back to the action button. The
 * downloader field keeps the one listened to, so the next bind can detach from it first.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.download.DownloadInfo;
import com.bralerix.plugin.kika.download.DownloadListener;
import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.model.app.Sticker;

public class StickerOnlineViewHolder extends RecyclerView.ViewHolder implements DownloadListener {

    public CardView cardView;

    public AppCompatImageButton buttonAction;

    public AppCompatImageView imageIcon;
    public AppCompatImageView imageGooglePlay;
    public AppCompatTextView textTitle;
    public AppCompatTextView downloadProgress;

    /**
     * The downloader this holder last registered with; the next bind removes the listener from it
     * before looking up a new one.
     */
    public Downloader downloader;

    public StickerOnlineViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        imageIcon = (AppCompatImageView) itemView.findViewById(R.id.image_icon);
        buttonAction = (AppCompatImageButton) itemView.findViewById(R.id.item_action);
        textTitle = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        downloadProgress = (AppCompatTextView) itemView.findViewById(R.id.text_progress);
        imageGooglePlay = (AppCompatImageView) itemView.findViewById(R.id.image_gp);
        // Visible from the start; bindNormalView hides it only while a download is in progress.
        buttonAction.setVisibility(View.VISIBLE);
    }

    public void bindNormalView(Sticker sticker, int position) {
        // Detaching first keeps a recycled row from showing the progress of a sticker it no longer
        // displays.
        if (downloader != null) {
            downloader.removeListener(this);
        }
        textTitle.setText(sticker.name);
        Glide.with(imageIcon.getContext())
                .load(sticker.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageIcon);

        // Channel type 5 shows the store badge; every other type hides it, so a recycled row does
        // not keep a stale badge.
        if (sticker.channelType == 5) {
            imageGooglePlay.setVisibility(View.VISIBLE);
        } else {
            imageGooglePlay.setVisibility(View.GONE);
        }
        Downloader downloader;
        // The lookup key depends on the channel. A sticker with channelType 1, zipPackage "a" and
        // stickerKey "b" is looked up as "a". With any other channelType it is looked up as "b".
        if (sticker.channelType == 1) {
            downloader = DownloadManager.getInstance().getDownloader(sticker.zipPackage);
        } else {
            downloader = DownloadManager.getInstance().getDownloader(sticker.stickerKey);
        }
        if (downloader != null) {
            buttonAction.setVisibility(View.INVISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            // Shows the current percent at once, for example "40%", rather than waiting for the
            // next processing callback.
            downloadProgress.setText(downloader.getLoadInfo().getPercent() + "%");
            downloader.putListener(this);

            this.downloader = downloader;
        } else {
            // With no active download, hasDownload picks the finished icon; otherwise the store
            // icon is shown.
            if (sticker.hasDownload) {
                buttonAction.setImageResource(R.drawable.sticker_downloadfinish);
            } else {
                buttonAction.setImageResource(R.drawable.ic_generic_store);
            }
            buttonAction.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void prepared(DownloadInfo info) {

        // Returns early if either view was not found in the inflated layout.
        if (buttonAction == null || downloadProgress == null) {
            return;
        }
        buttonAction.setVisibility(View.INVISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void waited(DownloadInfo info) {

    }

    @Override
    public void processing(DownloadInfo info) {
        if (downloadProgress != null) {
            // The percent comes from the callback's DownloadInfo, so a value of 75 is shown as
            // "75%".
            downloadProgress.setText(info.getPercent() + "%");
        }
    }

    @Override
    public void paused(Downloader downloader, DownloadInfo info) {
    }

    @Override
    public void canceled(Downloader downloader, DownloadInfo info) {

    }

    @Override
    public void failed(Downloader downloader, DownloadInfo info, int error) {

        if (buttonAction == null || downloadProgress == null) {
            return;
        }
        // On failure the row looks the same as a sticker that was never downloaded: store icon
        // shown, percent hidden.
        buttonAction.setImageResource(R.drawable.ic_generic_store);
        buttonAction.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
    }

    @Override
    public void success(Downloader downloader, DownloadInfo info) {

        if (buttonAction == null || downloadProgress == null) {
            return;
        }
        // The downloaded object is cast to Sticker. The finished icon appears only if it reports
        // hasDownload; a null object or a false flag falls back to the store icon.
        final Sticker sticker = (Sticker) info.getDownloadObj();
        if (sticker != null && sticker.hasDownload) {
            buttonAction.setVisibility(View.VISIBLE);
            buttonAction.setImageResource(R.drawable.sticker_downloadfinish);
            downloadProgress.setVisibility(View.GONE);
        } else {
            buttonAction.setImageResource(R.drawable.ic_generic_store);
            buttonAction.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }

    }
}
