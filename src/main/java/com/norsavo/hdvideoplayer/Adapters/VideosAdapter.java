/*
 * Binds a list of Video records to RecyclerView rows showing title, duration, resolution and a
 * thumbnail, with the same position-keyed selection highlighting as the folder list. Thumbnails
 * load in two stages: onBindViewHolder resolves a content URI for the video file and starts an
 * AsyncLoadThumbs task, whose doInBackground looks up a thumbnail path and whose onPostExecute has
 * Picasso load that file into the row's ImageView. Each holder keeps its own task so a rebind can
 * cancel the previous one, and onViewRecycled cancels Picasso's pending load and resets the image
 * to the default drawable. VideoAndView carries the URI, the target view and the found path
 * between the stages.
 */
package com.norsavo.hdvideoplayer.Adapters;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Models.Video;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.ExtractThumbUtility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    private List<Video> videos;
    private Context context;
    /**
     * Only true entries are ever stored, so size() equals the selected count and the keys are the
     * selected positions.
     */
    private SparseBooleanArray selectedItems;

    public VideosAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {

        Video video = videos.get(position);

        // set video title, duration and resolution
        holder.videoTitle.setText(video.getTitle());
        holder.videoDuration.setText(video.getDuration());
        holder.videoResolution.setText(video.getResolution());

        // set video thumbnail
        Uri videoContentUri = ExtractThumbUtility.getVideoContentUri(context, new File(video.getData()));
        // Bundles the lookup input (uri) with the ImageView to fill; the task writes its result
        // into the thumbnail field of this same object.
        VideoAndView videoAndView = new VideoAndView();
        videoAndView.uri = videoContentUri;
        videoAndView.imageView = holder.videoThumb;

        // A holder may be rebound to another video before its last task finishes; cancelling that
        // task stops a late thumbnail from landing in a view that now shows a different video. A
        // new instance is made every time because an AsyncTask can only be executed once.
        if (holder.thumbsTask == null) {
            holder.thumbsTask = new AsyncLoadThumbs();
        } else {
            holder.thumbsTask.cancel(true);
            holder.thumbsTask = new AsyncLoadThumbs();
        }
        holder.thumbsTask.execute(videoAndView);

        // Highlight the item if it's selected
        if (selectedItems.get(position, false)) {
            // Both branches are needed because holders are reused and would otherwise keep an old
            // highlight.
            holder.setItemActivated();
        } else {
            holder.setItemDeactivated();
        }

    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any Picasso load still aimed at this ImageView and shows the default drawable,
        // so a row taken for reuse never flashes the previous video's thumbnail.
        Picasso.with(context).cancelRequest(holder.videoThumb);
        Picasso.with(context).load(R.drawable.default_video).into(holder.videoThumb);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void removeItem(int position) {
        // The list is changed first so getItemCount is already correct when RecyclerView handles
        // the removal; later rows shift up by one.
        videos.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int position) {
        // A selected position is deleted rather than set to false, which keeps size() equal to the
        // selected count.
        if (selectedItems.get(position, false))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);

        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    /**
     * Runs loadThumbnail on a worker thread from doInBackground and showThumbnail on the main
     * thread from onPostExecute; onPreExecute does nothing. After cancel(true) the framework skips
     * onPostExecute, and showThumbnail checks isCancelled as well.
     */
    public class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {
        @Override
        protected void onPreExecute() {

        }

        @SafeVarargs
        protected final VideoAndView loadThumbnail(VideoAndView... videoAndViews) {
            VideoAndView videoAndView = videoAndViews[0];
            // Only the first argument is used. The returned path may be null or empty, which
            // showThumbnail treats as no thumbnail.
            videoAndView.thumbnail = ExtractThumbUtility.getThumbnailPathForLocalFile(context, videoAndView.uri);
            return videoAndView;
        }

        protected void showThumbnail(VideoAndView videoAndView) {
            // A task cancelled after it finished its background work must not touch an ImageView
            // its holder has since handed to another video.
            if (!isCancelled()) {
                Uri thumbnailUri = null;
                // A null or empty path leaves thumbnailUri null; Picasso then starts no request
                // and just sets the placeholder, so the row shows the default video image.
                if (videoAndView.thumbnail != null && !videoAndView.thumbnail.isEmpty()) {
                    try {
                        thumbnailUri = Uri.fromFile(new File(videoAndView.thumbnail));
                    } catch (Exception e) {
                        // Any failure building the file URI falls back to the placeholder instead
                        // of stopping the row from binding.
                        e.printStackTrace();
                        thumbnailUri = null;
                    }
                }

                Picasso.with(context)
                        .load(thumbnailUri)
                        .placeholder(R.drawable.default_video)
                        .into(videoAndView.imageView);
            }
        }

        @SafeVarargs
        @Override
        protected final VideoAndView doInBackground(VideoAndView... videoAndViews) {
            return loadThumbnail(videoAndViews);
        }

        @Override
        protected void onPostExecute(VideoAndView videoAndView) {
            showThumbnail(videoAndView);
        }

    }

    /**
     * Shared between onBindViewHolder and AsyncLoadThumbs: uri and imageView are set before
     * execute, and thumbnail is filled in on the worker thread and read in onPostExecute.
     */
    public class VideoAndView {

        public ImageView imageView;
        public String thumbnail;
        public Uri uri;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout videoItemLayout;
        TextView videoTitle;
        TextView videoDuration;
        TextView videoResolution;
        ImageView videoThumb;
        /**
         * Null until the first bind; afterwards always the task started by the latest bind of this
         * holder.
         */
        AsyncLoadThumbs thumbsTask;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoItemLayout = (RelativeLayout) itemView.findViewById(R.id.video_item_layout);
            videoTitle = (TextView) itemView.findViewById(R.id.tv_title);
            videoDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            videoResolution = (TextView) itemView.findViewById(R.id.tv_resolution);
            videoThumb = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
        }

        public void setItemActivated() {
            videoItemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated() {
            videoItemLayout.setBackgroundResource(R.color.colorPrimary);
        }


    }

}
