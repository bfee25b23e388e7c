/*
 * Shows a scrolling list of videos, either those of one folder named in the fragment's arguments
 * or the app-wide list held by MainActivity, with a banner ad below it. Touches on the list go to
 * a gesture detector: a confirmed single tap plays the tapped video, or toggles its selection
 * while a contextual action bar is open, and a long press opens that bar with the pressed item
 * selected. The bar's menu plays, deletes or describes the selected items. Deletions run on a
 * background task that then asks MainActivity to reload its lists.
 */
package com.norsavo.hdvideoplayer.Fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.norsavo.hdvideoplayer.Adapters.VideosAdapter;
import com.norsavo.hdvideoplayer.Models.Video;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.AdsUtil;
import com.norsavo.hdvideoplayer.Utils.MyRecyclerView;
import com.norsavo.hdvideoplayer.Utils.TheUtility;
import com.norsavo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.google.android.gms.ads.AdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideosListFragment extends Fragment implements View.OnClickListener,
        RecyclerView.OnItemTouchListener, ActionMode.Callback {

    private View view;

    private AdView adView;
    private AdsUtil adsUtil;

    /**
     * Holds the fragment's arguments. When it is null the fragment lists all videos, and when it
     * is set it lists one folder, and the title shown in onResume depends on which.
     */
    private Bundle folderPath;
    private Context context;

    private MyRecyclerView rvVideos;
    private VideosAdapter videosAdapter;

    /**
     * Non-null only while the contextual action bar is open. onClick and onLongPress check it to
     * tell selection mode from normal taps, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;

    /**
     * Starts as an empty list and is replaced in onCreateView. Positions reported by the
     * RecyclerView are used as indexes into this list.
     */
    private List<Video> videos = new ArrayList<>();

    public static VideosListFragment newInstance() {

        return new VideosListFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        view = inflater.inflate(R.layout.fragment_videos_list, container, false);

        folderPath = getArguments();
        // With arguments, the list is fetched for the folder under "folder_path". Without them,
        // the shared MainActivity.videos list is used as it is, not fetched again.
        videos = folderPath != null ? getFromFolder() : MainActivity.videos;
        videosAdapter = new VideosAdapter(context, videos);

        rvVideos = (MyRecyclerView) view.findViewById(R.id.rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManager);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videosAdapter);
        // A second layout manager replaces the vertical one set above, so this one is the manager
        // the list ends up using.
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // The fragment itself watches every touch on the list and passes it to the gesture
        // detector created next, which turns touches into taps and long presses.
        rvVideos.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        adsUtil = new AdsUtil(getActivity());
        adView = (AdView) view.findViewById(R.id.adView);
        adsUtil.loadBannerAd(adView);

        return view;
    }

    private List<Video> getFromFolder() {
        return new VideosAndFoldersUtility(getActivity()).fetchVideosByFolder(folderPath.getString("folder_path"));
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle
                (folderPath != null ? folderPath.get("folder_name").toString() : getResources().getString(R.string.all_videos));

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // Finishing the bar runs onDestroyActionMode, which clears the selection and nulls
        // actionMode, so the fragment returns to normal mode after a pause.
        if (actionMode != null) {
            actionMode.finish();
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view and its ad are made anew by onCreateView, so this ad is freed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Called from onSingleTapConfirmed with the child under the tap, which may be null when the
     * tap misses every row. Both branches apply the same null and id checks before using the
     * position.
     */
    @Override
    public void onClick(View v) {
        int position;

        // On API 23 and up, nothing happens until the app may write system settings. Without that
        // permission, the tap opens the system screen for this package and returns without
        // selecting or playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(context);

            if (!canWrite) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
                return;
            }

            if (v == null) {
                return;
            }
            if (v.getId() != R.id.video_item) {
                return;
            }

            position = rvVideos.getChildAdapterPosition(v);

            // In selection mode a tap toggles the row instead of playing it. When this leaves zero
            // items selected the bar is closed, so deselecting the last item ends selection mode.
            if (actionMode != null) {
                myToggleSelection(position);
                actionMode.invalidate();

                // Close actionmode if no more selections
                if (videosAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
                return;
            }

        } else {
            if (v == null) {
                return;
            }
            if (v.getId() != R.id.video_item) {
                return;
            }

            position = rvVideos.getChildAdapterPosition(v);

            if (actionMode != null) {
                myToggleSelection(position);
                actionMode.invalidate();

                // Close actionmode if no more selections
                if (videosAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
                return;
            }
        }

        // Reached only outside selection mode, after the null and id checks have passed.
        playVideo(position);
    }

    /**
     * Plays the video at index i by handing the whole list and the index to VideoPlayerActivity.
     */
    @SuppressWarnings("unchecked")
    private void playVideo(int i) {

        // Guards against a tap arriving after the fragment has left its activity, when
        // getActivity() would be unavailable.
        if (!isAdded()) {
            return;
        }

        // A negative index means the view had no adapter position, for example -1 from
        // getChildAdapterPosition, and nothing is started.
        if (i >= 0) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

            // Only entries with a path start the player. The list and the index travel together in
            // one Bundle under "video_info", with the list cast to Serializable.
            if (videos.get(i).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", i);
                bundle.putSerializable("video_list", (Serializable) videos);

                intent.putExtra("video_info", bundle);

                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    @TargetApi(21)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);

        return true;
    }

    /**
     * Menu item 0 stays visible for exactly one selection and is hidden for more. It is called
     * again each time myToggleSelection's caller invalidates the bar.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        if (videosAdapter.getSelectedItemCount() == 1) {
            // set visible of first item

            menu.getItem(0).setVisible(true);
            return true;
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            // set hidden of first item
            menu.getItem(0).setVisible(false);

            return true;
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();

        switch (item.getItemId()) {

            case R.id.menu_play:

                // Plays the first selected position, which onPrepareActionMode's rule lets through
                // only when exactly one item is selected.
                playVideo(selectedItemPositions.get(0));
                return true;

            case R.id.menu_delete:

                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View promptView = layoutInflater.inflate(R.layout.dialog_box_delete, null);

                TextView title_text = (TextView) promptView.findViewById(R.id.title_text);
                TextView message = (TextView) promptView.findViewById(R.id.message);

                title_text.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));

                final Button ok = (Button) promptView.findViewById(R.id.btn_ok);
                Button cancel = (Button) promptView.findViewById(R.id.btn_cancel);

                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(promptView);
                dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<Long> videoIds = new ArrayList<>();
                        // Walks the selection from its last entry back, reading each video's id
                        // before removing its row. When positions are listed in ascending order,
                        // each removal leaves the positions still to be read unchanged.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int selectedItemPosition = selectedItemPositions.get(i);

                            videoIds.add(videos.get(selectedItemPosition).get_ID());
                            videosAdapter.removeItem(selectedItemPosition);
                        }

                        // The ids are deleted off the main thread, while the rows have already
                        // been removed from the adapter. The bar is closed only after the user
                        // confirms.
                        new AsyncDeleteVideos().execute(videoIds);
                        dialog.dismiss();
                        mode.finish();
                    }

                });

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                return true;

            case R.id.menu_details:

                long size;
                Button btnOkDetails;
                View detailsView;

                // One selection fills the single-video dialog, and any larger count fills the
                // summary dialog with the count and the combined size.
                if (videosAdapter.getSelectedItemCount() == 1) {
                    layoutInflater = LayoutInflater.from(getActivity());
                    detailsView = layoutInflater.inflate(R.layout.dialog_box_details_video, null);

                    TextView video_title = (TextView) detailsView.findViewById(R.id.video_title);
                    TextView video_name = (TextView) detailsView.findViewById(R.id.video_name);
                    TextView video_path = (TextView) detailsView.findViewById(R.id.video_path);
                    TextView video_date_added = (TextView) detailsView.findViewById(R.id.video_date_added);
                    TextView video_mime = (TextView) detailsView.findViewById(R.id.video_mime);
                    TextView video_resolution = (TextView) detailsView.findViewById(R.id.video_resolution);
                    TextView video_duration = (TextView) detailsView.findViewById(R.id.video_duration);
                    TextView video_size = (TextView) detailsView.findViewById(R.id.video_size);
                    btnOkDetails = (Button) detailsView.findViewById(R.id.btn_ok);

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int selectedItemPosition = selectedItemPositions.get(i);
                        video_title.setText(videos.get(selectedItemPosition).getTitle());
                        video_name.setText(videos.get(selectedItemPosition).getName());
                        video_path.setText(videos.get(selectedItemPosition).getData());
                        video_date_added.setText(videos.get(selectedItemPosition).getDateAdded());
                        video_mime.setText(videos.get(selectedItemPosition).getMime());
                        video_resolution.setText(videos.get(selectedItemPosition).getResolution());
                        video_duration.setText(videos.get(selectedItemPosition).getDuration());
                        video_size.setText(videos.get(selectedItemPosition).getSizeReadable());
                    }

                } else {
                    layoutInflater = LayoutInflater.from(getActivity());
                    detailsView = layoutInflater.inflate(R.layout.dialog_box_details_multiple_video, null);

                    TextView total_selected_files = (TextView) detailsView.findViewById(R.id.total_selected);
                    TextView total_size_of_files = (TextView) detailsView.findViewById(R.id.video_size);
                    btnOkDetails = (Button) detailsView.findViewById(R.id.btn_ok);

                    // Get selected total files and their total size
                    total_selected_files.setText("" + videosAdapter.getSelectedItemCount());

                    size = 0L;
                    // Sums the raw sizes before formatting. For example, videos of 1000 and 2500
                    // bytes give 3500, which is passed to humanReadableByteCount with false.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int selectedItemPosition = selectedItemPositions.get(i);

                        size = size + videos.get(selectedItemPosition).getSize();
                    }

                    total_size_of_files.setText(TheUtility.humanReadableByteCount(size, false));
                }

                final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                detailsDialog.setContentView(detailsView);
                detailsDialog.show();

                btnOkDetails.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        detailsDialog.dismiss();
                    }
                });

                return false;
        }

        return false;
    }

    /**
     * Runs whenever the bar closes, whether from a tap that empties the selection, from delete,
     * from onPause or from the user. Each time it resets the mode flag and clears all selections.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;

        videosAdapter.clearSelections();
    }

    /**
     * Toggles one position and retitles the bar with the new count, for example three selected
     * items formatted into R.string.selected_count. Callers must have a non-null actionMode.
     */
    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, videosAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    @SuppressWarnings("unchecked")
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long> ... videoIds) {
            new VideosAndFoldersUtility(getActivity()).deleteVideos(videoIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshVideosList(result);
        }

        /**
         * getActivity() may be null if the fragment was detached while deleting, and then the
         * reload is skipped.
         */
        private void refreshVideosList(Void voids) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.loadVideosAndFoldersList(true);
            }
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Ignored when selection mode is already open or when the press is not on a row. Otherwise
         * it opens the bar with this fragment as callback and selects the pressed row.
         */
        public void onLongPress(MotionEvent e) {
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            if (actionMode != null) {
                return;
            }
            if (view == null) {
                return;
            }
            // Start the CAB using the ActionMode.Callback defined above
            actionMode = getActivity().startActionMode(VideosListFragment.this);
            int idx = rvVideos.getChildAdapterPosition(view);
            myToggleSelection(idx);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap, then reuses the onClick
            // path with the row under the tap, or null when there is none.
            View child = rvVideos.findChildViewUnder(e.getX(), e.getY());
            onClick(child);

            return super.onSingleTapConfirmed(e);
        }
    }
}
