/*
 * A dialog for browsing folders that starts at the given initial path and returns the chosen
 * folder's absolute path to the listener. enter() is the only place that changes currentDir and
 * refills the list. The first load, taps on list entries and the new-folder button all go through
 * it. newInstance sets the name, the start folder and the listener; the select button then passes
 * currentDir's path on and dismisses the dialog.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fb.video.down.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folders from initialDirectory, create newDirectoryName in the current
 * one, and hand the chosen folder's absolute path to the listener.
 */
public class DirectoryChooserFragment extends DialogFragment {

    /**
     * Label of the entry that moves to the parent folder; enter() puts it first whenever the
     * folder has a parent.
     */
    private static final String UP = "..";

    public interface OnDirSelected {
        void onSelectDirectory(String dir);
    }

    /**
     * Name of the folder the new-folder button creates inside the current folder, for example
     * "download" in the folder test.
     */
    private String newDirectoryName;
    private File currentDir;
    private OnDirSelected listener;
    private TextView currentDirView;
    private ArrayAdapter<String> dirsAdapter;

    public static DirectoryChooserFragment newInstance(String newDirectoryName, String initialDirectory,
                                                       OnDirSelected listener) {
        DirectoryChooserFragment f = new DirectoryChooserFragment();
        f.newDirectoryName = newDirectoryName;
        f.currentDir = new File(initialDirectory);
        f.listener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.directory_chooser, container, false);
        currentDirView = (TextView) rootView.findViewById(R.id.current_dir);

        ListView dirList = (ListView) rootView.findViewById(R.id.dir_list);
        dirsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        dirList.setAdapter(dirsAdapter);
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = dirsAdapter.getItem(position);
                // The ".." entry maps to the parent; any other label is a child of currentDir,
                // because enter() lists only sub-folder names.
                enter(UP.equals(name) ? currentDir.getParentFile() : new File(currentDir, name));
            }
        });

        rootView.findViewById(R.id.new_folder_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File created = new File(currentDir, newDirectoryName);
                // isDirectory is checked first, so an existing folder of that name is simply
                // entered. If mkdirs fails, or a file already has that name, nothing changes.
                if (created.isDirectory() || created.mkdirs()) {
                    enter(created);
                }
            }
        });

        rootView.findViewById(R.id.select_folder_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectDirectory(currentDir.getAbsolutePath());
                dismiss();
            }
        });

        // Must come after currentDirView and dirsAdapter are set, because enter() writes to both.
        enter(currentDir);
        return rootView;
    }

    /**
     * Shows dir's sub-folders, sorted, after an up entry when dir has a parent.
     */
    private void enter(File dir) {
        currentDir = dir;
        currentDirView.setText(dir.getAbsolutePath());
        List<String> names = new ArrayList<String>();
        // listFiles returns null when the path is not a readable directory; the list then holds at
        // most the ".." entry.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        // Sorting happens before ".." is inserted, so it stays first. For a folder whose only
        // sub-folder is "clips", the list becomes "..", "clips".
        Collections.sort(names);
        // A root folder has no parent, so it gets no up entry.
        if (dir.getParentFile() != null) {
            names.add(0, UP);
        }
        dirsAdapter.clear();
        dirsAdapter.addAll(names);
    }
}
