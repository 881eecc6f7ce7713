/*
 * Shows the user's favorite programs taken from the FavoritesManager. Long-pressing a row records
 * its position and offers one menu entry, which removes that program. After a removal, and
 * whenever the window's visibility changes, refreshFavorites reloads the list from the manager.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.FavoritesManager;
import com.evdavia.android.guidatvfree.views.BaseProgramsView;

public class FavoriteProgramsFragment extends HomeFragment {
    BaseProgramsView programsView = null;
    /**
     * -1 until a context menu is opened; after that it is an index into the manager's program
     * list.
     */
    int longTouchIndex = -1;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        longTouchIndex = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        menu.add("Rimuovi dai preferiti");
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return "Programmi preferiti";
    }

    /**
     * Every context item removes the program at the recorded index. A failure is printed and the
     * method still returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        FavoritesManager man = AppUtils.getInstance(getActivity()).getFavoritesManager();

        try {
            man.removeFavorite(getActivity(), (TvProgram) man.getPrograms().get(longTouchIndex));
            refreshFavorites();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The anonymous subclass re-reads favorites on each visibility change, so changes made on
        // other screens show up when this one returns.
        programsView = new BaseProgramsView(getActivity(), AppUtils.getInstance(getActivity()).getFavoritesManager().getPrograms()) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                refreshFavorites();
            }


        };
        programsView.getProgramsListView().setEmptyProgramsText(R.string.empty_favorite_programs);
        registerForContextMenu(programsView.getProgramsListView().getListView());

        ((BaseToolbarActivity)getActivity()).showChat(programsView.getProgramsListView().getListView());
        return programsView;
    }

    /**
     * Guarded because it can run before onCreateView has created the view.
     */
    void refreshFavorites() {
        if(programsView != null)
            programsView.getProgramsListView().setPrograms(AppUtils.getInstance(getActivity()).getFavoritesManager().getPrograms());
    }
}
