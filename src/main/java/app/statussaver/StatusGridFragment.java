/*
 * Lists the status files from one source folder, chosen by the fromScreen argument, in a
 * three-column grid where placeholder entries take a whole row. Each onResume starts
 * LoadStatusTask, which reads the folder on a worker thread and hands the list to
 * onStatusesLoaded. statusList is the very list the adapter renders, so it is refilled in place.
 * Tapping a cell opens the details activity. Selecting cells fills selectedList and shows the
 * delete button while it is non-empty, and a confirmed delete runs DeleteStatusTask and then
 * reloads.
 */
package app.statussaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.funny.hot.trending.tiktok.video.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import app.adapter.ItemClickAdapter;
import app.adapter.StatusSaverAdapter;
import app.data.AppUtil;
import app.fragment.BaseFragment;

public class StatusGridFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View howToLayout, openWhatsAppButton, noStatusText;
    private ProgressBar progressBar;
    private FloatingActionButton fabDelete;

    /**
     * Shared with the adapter by reference: it must be cleared and refilled, never replaced, or
     * the grid keeps showing the old list.
     */
    private ArrayList<StatusModel> statusList = new ArrayList<>();
    /**
     * Models currently ticked for deletion. They are compared by identity, since StatusModel does
     * not override equals.
     */
    private ArrayList<StatusModel> selectedList = new ArrayList<>();
    private StatusSaverAdapter adapter;
    private int fromScreen;
    /**
     * Non-cancellable dialog shown while DeleteStatusTask runs; onDeleteFinished dismisses it.
     */
    androidx.appcompat.app.AlertDialog progressDialog;

    public static StatusGridFragment newInstance(int fromScreen) {
        StatusGridFragment f = new StatusGridFragment();
        Bundle b = new Bundle();
        b.putInt("from", fromScreen);
        f.setArguments(b);
        return f;
    }

    /**
     * A reload on every resume also drops any selection, so coming back from the details screen
     * starts with nothing ticked and the delete button hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadStatuses();
    }

    private void hideDeleteFab(){
        fabDelete.hide();
    }

    private void showDeleteFab(){
        fabDelete.show();
    }

    private void updateFabVisibility(){
        if(!selectedList.isEmpty()){
            showDeleteFab();
        }else{
            hideDeleteFab();
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status_saver_grid, container, false);

        fromScreen = getArguments().getInt("from");
        recyclerView = v.findViewById(R.id.recyclerViewStatusSaverGrid);
        howToLayout = v.findViewById(R.id.layoutHowTo);
        noStatusText = v.findViewById(R.id.txtNoSavedStatusSaver);
        openWhatsAppButton = v.findViewById(R.id.txtBtnOpenWhatsApp);
        progressBar = v.findViewById(R.id.progressBarLoadingStatusSaver);
        fabDelete = v.findViewById(R.id.fabDeleteStatus);

        hideDeleteFab();

        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StatusUtils.canShareWithWhatsApp(getActivity(), StatusUtils.WHATSAPP)) {
                    StatusUtils.openWhatsApp(getActivity());
                }
            }
        });

        adapter = new StatusSaverAdapter(getActivity(), statusList, fromScreen);
        recyclerView.setAdapter(adapter);
        // Three cells per row; the lookup below widens placeholders to the full row so each one
        // sits alone on its line.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case StatusModel.VT_PLACEHOLDER:
                        return 3; // spans the whole row
                    case StatusModel.VT_NORMAL:
                        return 1;
                    default:
                        return 1;
                }
            }
        });

        adapter.setListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                AppUtil.countStatusSaverClick(getActivity());
                StatusSaverDetailsActivity.setMediaItems(statusList);
                // Worked example for the index below: with a placeholder at index 6, tapping
                // position 8 finds one placeholder in positions 0 to 7 and sends 7. frequency
                // matches by identity, and loadStatuses inserts only the shared
                // StatusUtils.placeholderItem.
                Intent i = new Intent(getActivity(), StatusSaverDetailsActivity.class);
                // The details screen pages through statusList without its placeholders, so the
                // placeholders before this one are counted off.
                i.putExtra("position",position - Collections.frequency(statusList.subList(0, position), StatusUtils.placeholderItem));
                i.putExtra("from",fromScreen);
                startActivity(i);
            }
        });

        adapter.setSelectListener(new StatusSaverAdapter.OnStatusSelectListener() {
            @Override
            public void onSelect(View v, int position) {
                // Flips the tapped model and mirrors the change in selectedList. The whole grid is
                // then redrawn so the cell shows its new state.
                StatusModel m = statusList.get(position);
                m.selected = !m.selected;
                if(m.selected){
                    selectedList.add(m);
                }else{
                    selectedList.remove(m);
                }
                updateFabVisibility();
                adapter.notifyDataSetChanged();
            }
        });

        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        return v;
    }

    private void reloadStatuses(){
        // The selection is reset before loading because the reload builds new model objects, which
        // the old selected entries would no longer match.
        selectedList.clear();
        updateFabVisibility();
        howToLayout.setVisibility(View.GONE);
        noStatusText.setVisibility(View.GONE);
        LoadStatusTask t = new LoadStatusTask(fromScreen, this);
        t.execute();
    }

    private void onStatusesLoaded(ArrayList<StatusModel> list) {
        progressBar.setVisibility(View.GONE);
        // Refills the adapter's list in place. An empty result shows how-to instructions for the
        // incoming-status source and a plain message for the saved folder.
        statusList.clear();
        statusList.addAll(list);
        adapter.notifyDataSetChanged();

        if (statusList.isEmpty()) {
            if (fromScreen== StatusUtils.FROM_WHATSAPP) {
                howToLayout.setVisibility(View.VISIBLE);
            } else {
                noStatusText.setVisibility(View.VISIBLE);
            }
        }
    }


    private void confirmDelete() {
        // With nothing selected, no dialog is shown at all.
        if(selectedList.isEmpty())
            return;
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete this saved status?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        progressDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("Deleting");
                        progressDialog.setMessage("Wait while deleting saved status");
                        progressDialog.show();
                        // The task iterates a copy of selectedList, which a reload on resume may
                        // clear while the deletion runs.
                        DeleteStatusTask t = new DeleteStatusTask(StatusGridFragment.this, new ArrayList<>(selectedList));
                        t.execute();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The reload also clears the selection and hides the delete button, since the deleted files
     * are gone from the new listing.
     */
    private void onDeleteFinished(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        reloadStatuses();
    }


    /**
     * Deletes each file on a worker thread and asks the media scanner to drop it. If the fragment
     * is collected mid-run, the remaining files are skipped.
     */
    private static class DeleteStatusTask extends AsyncTask<Void, Void, Void> {


        private WeakReference<StatusGridFragment> fragmentRef;
        private ArrayList<StatusModel> files;

        public DeleteStatusTask(StatusGridFragment fragment, ArrayList<StatusModel> files) {
            fragmentRef = new WeakReference<>(fragment);
            this.files = files;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (StatusModel m : files) {
                if (fragmentRef.get() != null) {
                    File f = new File(m.filePath);
                    // The boolean result of delete is ignored; a file that could not be removed
                    // shows up again after the reload.
                    f.delete();
                    StatusUtils.scanFile(fragmentRef.get().getActivity(), f);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            onDeleteComplete(res);
        }


        protected void onDeleteComplete(Void res) {
            super.onPostExecute(res);

            // fromScreen is set in onCreateView and both source constants are positive, so this
            // passes for any live fragment whose view was created.
            if (fragmentRef.get() != null && fragmentRef.get().fromScreen>0) {
                fragmentRef.get().onDeleteFinished();
            }
        }

    }


    /**
     * Copies fromScreen so the worker thread reads no fragment fields. A null result, produced
     * when the fragment was already gone, is dropped in onLoadComplete.
     */
    private static class LoadStatusTask extends AsyncTask<Void, Void, ArrayList<StatusModel>> {


        private WeakReference<StatusGridFragment> fragmentRef;
        private int fromScreen;

        public LoadStatusTask(int fromScreen, StatusGridFragment fragment) {
            this.fromScreen = fromScreen;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<StatusModel> doInBackground(Void... params) {
            if (fragmentRef.get() != null) {
                ArrayList<StatusModel> out = new ArrayList<>();
                StatusUtils.loadStatuses(fromScreen, out);
                return out;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<StatusModel> out) {
            onLoadComplete(out);
        }


        protected void onLoadComplete(ArrayList<StatusModel> res) {
            super.onPostExecute(res);

            if (fragmentRef.get() != null && res != null) {
                fragmentRef.get().onStatusesLoaded(res);
            }
        }

    }

}
