/*
 * Shows the app's folder list in a RecyclerView, opens a folder on tap, and on long press enters a
 * contextual action mode for multi-select delete and details. Every touch goes through
 * onInterceptTouchEvent to a GestureDetectorCompat; confirmed single taps go to onClick and long
 * presses start the action mode, while FoldersAdapter keeps the selected positions. The list is
 * the same object as MainActivity.folders, so a delete first removes rows from that shared list,
 * then AsyncDeleteFolders deletes the folders on disk and asks MainActivity to reload. The
 * actionMode field is non-null from a long press until onDestroyActionMode, and it decides whether
 * a tap selects a row or opens it.
 */
package com.norsavo.hdvideoplayer.Fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Adapters.FoldersAdapter;
import com.norsavo.hdvideoplayer.Models.Folder;
import com.norsavo.hdvideoplayer.R;
import com.norsavo.hdvideoplayer.Utils.AdsUtil;
import com.norsavo.hdvideoplayer.Utils.MyRecyclerView;
import com.norsavo.hdvideoplayer.Utils.TheUtility;
import com.norsavo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    /**
     * The empty list only holds until onCreateView replaces it with MainActivity.folders.
     */
    private List<Folder> folders = new ArrayList<>();
    private Context context;
    private View view;
    private FoldersAdapter foldersAdapter;
    private MyRecyclerView rvFolders;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set by onLongPress and cleared by onDestroyActionMode; onClick, onLongPress and onPause all
     * branch on whether it is null.
     */
    private ActionMode actionMode;
    private AdsUtil adsUtil;
    private AdView adView;

    public FoldersFragment() {
        // Required empty public constructor
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_folders, container, false);
        // The adapter gets this very reference, so removeItem in the adapter edits
        // MainActivity.folders as well.
        folders = MainActivity.folders;
        foldersAdapter = new FoldersAdapter(context, folders);

        rvFolders = (MyRecyclerView) view.findViewById(R.id.rv_folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(layoutManager);
        // Row changes never alter the RecyclerView's own size, which lets it skip a relayout when
        // items are changed or removed.
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        // Registering the item touch event listener
        rvFolders.addOnItemTouchListener(this);

        // Creating the gesture detector
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        // Loading the banner ad
        adsUtil = new AdsUtil(getActivity());
        adView = (AdView) view.findViewById(R.id.adView);
        adsUtil.loadBannerAd(adView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the action bar title to "Folders"
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
        // Check the drawer item
        ((MainActivity) getActivity()).checkNavigationDrawerItem("folders");

        // adView is only set once onCreateView has run.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        // Finish the action mode when the user goes to another fragment
        if (actionMode != null)
            actionMode.finish();

        if (adView != null) {
            adView.pause();
        }
        // The superclass call comes last, after the action mode is closed and the ad paused.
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

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Every event is fed to the gesture detector, but returning false means the RecyclerView
        // keeps handling scrolls itself; taps and long presses are recognized alongside.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Stays empty because RecyclerView only routes events here after onInterceptTouchEvent returns
     * true, which it never does.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {


    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @TargetApi(21)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // The menu ids inflated here are the ones onActionItemClicked switches on.
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so it is not redrawn.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Get the list of selected items
        final List<Integer> selectedPositions = foldersAdapter.getSelectedItems();

        // selectedPositions is taken once, before any dialog opens, so both dialog callbacks see
        // the positions selected when the item was clicked, in ascending order.
        switch (item.getItemId()) {
            case R.id.menu_delete:
                View dialogViewDelete = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                final TextView textViewTitle = (TextView) dialogViewDelete.findViewById(R.id.title_text);
                final TextView textViewMessage = (TextView) dialogViewDelete.findViewById(R.id.message);
                textViewTitle.setText(getResources().getString(R.string.delete_folder));
                textViewMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                final Button btnOk = (Button) dialogViewDelete.findViewById(R.id.btn_ok);
                final Button btnCancel = (Button) dialogViewDelete.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(dialogViewDelete);
                deleteDialog.show();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<String> foldersPath = new ArrayList<>();

                        // Walks from the highest position down so earlier removals never shift the
                        // ones still to be removed; e.g. with [1, 3], removing 3 then 1 is
                        // correct, whereas removing 1 first would move the old row 3 to 2.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int pos = selectedPositions.get(i);
                            // Get the path of the folder which will be deleted
                            String path = folders.get(pos).getPath();
                            // Paths are read before removeItem because the row's Folder is gone
                            // from the list afterwards.
                            foldersPath.add(path);
                            // Remove the item from model view
                            foldersAdapter.removeItem(pos);
                        }
                        // The rows are already gone from the list; the task removes the folders on
                        // disk and then has MainActivity reload the lists.
                        new AsyncDeleteFolders().execute(foldersPath);

                        // Closing the dialog box
                        deleteDialog.dismiss();

                        // Finishing the action mode
                        mode.finish();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog; the action mode and the selection
                        // stay as they were.
                        deleteDialog.dismiss();
                    }
                });
                // True reports the menu item as handled.
                return true;

            case R.id.menu_details:

                View dialogViewDetails;
                final Dialog detailsDialog;
                Button btnOkDetails;

                // One selected folder gets a dialog with its name, path, video count and size;
                // more than one gets a summary with the count and the combined size.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    dialogViewDetails = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView folderName = (TextView) dialogViewDetails.findViewById(R.id.folder_name);
                    TextView folderPath = (TextView) dialogViewDetails.findViewById(R.id.folder_path);
                    TextView totalVideos = (TextView) dialogViewDetails.findViewById(R.id.total_videos);
                    TextView folderSize = (TextView) dialogViewDetails.findViewById(R.id.size);
                    btnOkDetails = (Button) dialogViewDetails.findViewById(R.id.btn_ok);

                    // With exactly one selection this loop runs once, filling the fields from that
                    // folder.
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int pos = selectedPositions.get(i);

                        folderName.setText(folders.get(pos).getName());
                        folderPath.setText(folders.get(pos).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale is.
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(pos).getTotalVideos()));
                        folderSize.setText(TheUtility.humanReadableByteCount(folders.get(pos).getTotalSize(), false));

                    }
                } else {

                    dialogViewDetails = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView totalSelectedFolders = (TextView) dialogViewDetails.findViewById(R.id.total_selected);
                    TextView videosSize = (TextView) dialogViewDetails.findViewById(R.id.video_size);
                    btnOkDetails = (Button) dialogViewDetails.findViewById(R.id.btn_ok);

                    // Concatenating with an empty string turns the int count into text.
                    totalSelectedFolders.setText("" + foldersAdapter.getSelectedItemCount());

                    // Accumulated in a long over every selected folder, e.g. sizes of 200 and 300
                    // bytes give 500 before formatting.
                    long allVideosSizes = 0;
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int pos = selectedPositions.get(i);
                        allVideosSizes += folders.get(pos).getTotalSize();
                    }

                    videosSize.setText(TheUtility.humanReadableByteCount(allVideosSizes, false));
                }

                detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                detailsDialog.setContentView(dialogViewDetails);
                detailsDialog.show();
                btnOkDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });


                // The details item returns false here, and neither dialog finishes the action
                // mode, so the selection stays after the dialog closes.
                return false;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs for every finish(), whether from onPause, a delete or an emptied selection;
        // clearing the field lets the next long press start a new mode, and clearSelections
        // redraws all rows unhighlighted.
        actionMode = null;
        foldersAdapter.clearSelections();
    }

    @Override
    public void onClick(View v) {

        // v is null when a tap lands outside every row, since findChildViewUnder then finds
        // nothing.
        if (v != null) {
            switch (v.getId()) {
                // Only a view with the id R.id.folder_item reacts; any other tapped view falls to
                // the default case.
                case R.id.folder_item:
                    // Get the clicked item position
                    int position = rvFolders.getChildAdapterPosition(v);
                    // While the action mode is open a tap changes the selection; otherwise it
                    // opens the folder.
                    if (actionMode != null) {
                        // Highlight the selected item and update the ActionMode title
                        myToggleSelection(position);

                        // If there's nothing selected, close the Action Mode
                        if (foldersAdapter.getSelectedItemCount() == 0)
                            actionMode.finish();
                    } else {
                        // The folder is passed to VideosListFragment as arguments under the keys
                        // folder_path and folder_name.
                        Bundle folderPath = new Bundle();
                        folderPath.putString("folder_path", folders.get(position).getPath());
                        folderPath.putString("folder_name", folders.get(position).getName());
                        // Open the folder
                        VideosListFragment fragment = new VideosListFragment();
                        fragment.setArguments(folderPath);

                        try {
                            FragmentTransaction transaction = getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(android.R.animator.fade_in, 0)
                                    .replace(R.id.flyt_show_frag, fragment, "open_folder");
                            // At most one back stack entry comes from here; when one already
                            // exists the new replacement is not recorded, so back returns to the
                            // screen that was there before the first folder was opened.
                            if (getFragmentManager().getBackStackEntryCount() <= 0)
                                transaction.addToBackStack(null);
                            // Unlike commit(), this does not throw when the activity has already
                            // saved its state; the transaction may then be lost on restore.
                            transaction.commitAllowingStateLoss();
                        } catch (IllegalStateException e) {
                            // A failed transaction is only logged; the interstitial ad below is
                            // still shown.
                            e.printStackTrace();
                        }
                        // Show Interstitial Ad
                        ((MainActivity) getActivity()).adsUtil.showInterstitialAd();
                    }
                    break;
                default:
                    // Nothing
                    break;
            }
        }
    }

    /**
     * Needs a live actionMode, since the new selected count is written into its title; onClick and
     * onLongPress only call it when one exists.
     */
    private void myToggleSelection(int idx) {
        // Enable selection toggling
        foldersAdapter.toggleSelection(idx);
        // Get the number of selected items
        String title = getString(R.string.selected_count, foldersAdapter.getSelectedItemCount());

        // Setting the new title to the action mode
        actionMode.setTitle(title);
    }

    /**
     * Deleting the selected folders
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Called from doInBackground, so the folders are deleted off the main thread; only the
         * first list passed to execute is used.
         */
        @SafeVarargs
        protected final Void deleteInBackground(List<String>... params) {
            VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(getActivity());
            videosAndFoldersUtility.deleteFolders(params[0]);
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute; getActivity() is null once the fragment
         * is detached, and then no reload is requested.
         */
        protected void onFoldersDeleted(Void result) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.loadVideosAndFoldersList(true);
            }
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            return deleteInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFoldersDeleted(result);
        }
    }

    /**
     * This class is responsible for handling the tap and long press events
     * on RecyclerView items
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * This callback fires only once the tap is sure not to be part of a double tap, so a brief
         * delay comes before a row opens.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // view may be null here, which onClick ignores.
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());

            // A long press during an open action mode does nothing; taps handle selection then.
            if (actionMode != null) {
                return;
            }

            // Nothing to select outside of an item
            if (view == null) {
                return;
            }

            // Start the CAB using the ActionMode.Callback
            actionMode = getActivity().startActionMode(FoldersFragment.this);
            int position = rvFolders.getChildAdapterPosition(view);
            // The long-pressed row becomes the first selection, and the title shows a count of
            // one.
            myToggleSelection(position);

            super.onLongPress(e);
        }
    }

}
