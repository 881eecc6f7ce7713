/*
 * Shows a ListView of TV programs from an inflated layout, with an empty box that takes the list's
 * place when the adapter reports an empty result. setProgramsAdapter installs a TvProgramsAdapter,
 * keeps the scroll position, registers the adapter with ChannelsManager under sectionId, and opens
 * ProgramDetailActivity when a row is tapped. The adapter calls back emptyProgramsListShown and
 * nonEmptyProgramsListShown to switch between the list and the box. The registration is removed on
 * detach.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.FavoriteChannelsActivity;
import com.evdavia.android.guidatvfree.ProgramDetailActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.adapters.ITvProgramsAdapterHandler;
import com.evdavia.android.guidatvfree.adapters.TvProgramsAdapter;
import com.evdavia.android.guidatvfree.data.ChannelsManager;
import com.evdavia.android.guidatvfree.model.TvProgram;

import java.util.ArrayList;

import org.parceler.Parcels;

public class BaseProgramsListView extends FrameLayout implements ITvProgramsAdapterHandler {
    /**
     * When true, the detail screen receives the whole displayed list and the tapped index;
     * otherwise it gets a one-item list at index 0.
     */
    public boolean passAllProgramsToDetail = true;

    public TvProgramsAdapter adapter = null;

    ListView programsList = null;
    String sectionId;

    View emptyFavoriteView = null;
    /**
     * Once true, an empty list shows the box whatever filter is active; setEmptyProgramsText sets
     * it.
     */
    boolean mustShowEmpty = false;


    public BaseProgramsListView(Context context, String sectionId) {
        super(context);

        this.sectionId = sectionId;

        // load views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.programs_list_view, this, true);

        // empty state
        emptyFavoriteView = findViewById(R.id.empty_channels_box);

        // list
        programsList = (ListView) this.findViewById(R.id.programs_list);

        // The empty box's button opens the favorite channels screen; setEmptyProgramsText hides
        // it.
        findViewById(R.id.channels_empty_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseProgramsListView.this.getContext().startActivity(new Intent(BaseProgramsListView.this.getContext(), FavoriteChannelsActivity.class));
            }
        });


        if(mustShowEmpty)
            setFavoriteBoxVisibility(mustShowEmpty);
    }



    public ListView getListView() {
        return programsList;
    }

    /**
     * When the empty box is missing from the layout, the requested state is only stored in
     * mustShowEmpty.
     */
    void setFavoriteBoxVisibility(boolean vis) {
        if(emptyFavoriteView != null) {
            if (vis) {
                programsList.setVisibility(GONE);
                emptyFavoriteView.setVisibility(VISIBLE);
            } else {
                emptyFavoriteView.setVisibility(GONE);
                programsList.setVisibility(VISIBLE);
            }
        }else
        mustShowEmpty = vis;
    }

    public int getFirstVisiblePosition() {
        return programsList.getFirstVisiblePosition();
    }

    public void setSelectionFromTop(int pos, int y) {
        programsList.setSelectionFromTop(pos, y);
    }

    /**
     * Null when no adapter has been set through setProgramsAdapter.
     */
    public TvProgram getFirstVisibleProgram() {
        if (adapter != null) {
            return adapter.getItem(getFirstVisiblePosition());
        }
        return null;
    }

    /**
     * Needs a TvProgramsAdapter already on the list; setting it again afterwards makes the
     * ListView rebuild its rows from the new data.
     */
    public void setPrograms(ArrayList<TvProgram> programs) {
        ((TvProgramsAdapter) programsList.getAdapter()).setPrograms(programs);
        refreshAdapter();
    }




    /**
     * The adapter is registered with ChannelsManager before it is installed; without a sectionId
     * it is not registered.
     */
    public void setProgramsAdapter(TvProgramsAdapter adapter) {
        if(sectionId != null)
            ChannelsManager.getInstance().addHandler(sectionId, adapter);

        setProgramsAdapter(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A filter label takes the first row, so the row position is shifted to index the
                // program list; for example, tapping row 3 with a label opens program 2.
                if (BaseProgramsListView.this.adapter.filterLabel > 0) {
                    position -= 1;
                }

                ArrayList<TvProgram> displayedPrograms = (ArrayList) BaseProgramsListView.this.adapter.getCurrentPrograms();
                TvProgram p = displayedPrograms.get(position);

                // in case of episode header, don't open detail
                if (p.episode != null && p.episode.channelHeader) {
                    return;
                }

                // open detail
                Intent intent = new Intent(getContext(), ProgramDetailActivity.class);

                // Only the section named "social" adds a sectionIndex of 2 to the intent.
                if(sectionId != null && sectionId.compareTo("social") == 0){
                    intent.putExtra("sectionIndex", 2);
                }

                if (passAllProgramsToDetail) {
                    intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAMS, Parcels.wrap(displayedPrograms));
                    intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAM_INDEX, position);
                } else {
                    ArrayList<TvProgram> tmpLst = new ArrayList<TvProgram>();
                    tmpLst.add(p);
                    intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAMS, Parcels.wrap(tmpLst));
                    intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAM_INDEX, 0);
                }
                getContext().startActivity(intent);
            }
        });
    }

    public void setProgramsAdapter(TvProgramsAdapter adapter, AdapterView.OnItemClickListener listener) {
        System.out.println("SET ADAPTER: " + sectionId);
        // retain scroll position
        int firstVisiblePos = programsList.getFirstVisiblePosition();
        View v = programsList.getChildAt(0);
        int offsetTop = (v == null) ? 0 : v.getTop();

        // set adapter
        programsList.setAdapter(adapter);
        // This view becomes the adapter's handler for the empty and non-empty callbacks.
        adapter.setHandler(this);
        this.adapter = adapter;

        // restore scroll position
        programsList.setSelectionFromTop(firstVisiblePos, offsetTop);

        // set on click listener
        programsList.setOnItemClickListener(listener);
    }


    /**
     * Setting the same adapter again forces the ListView to rebuild its rows from the adapter.
     */
    public void refreshAdapter() {
        ListAdapter a = this.programsList.getAdapter();
        this.programsList.setAdapter(a);
    }


    /**
     * After this, the box shows for any empty list, with this message and without the favorites
     * button.
     */
    public void setEmptyProgramsText(int txt) {
        mustShowEmpty = true;
        ((TextView)findViewById(R.id.programs_empty_text)).setText(txt);
        findViewById(R.id.channels_empty_button).setVisibility(GONE);

    }



    // LISTENER HANDLER

    @Override
    public void emptyProgramsListShown(int filter){
        // Filter 1 always shows the box; other filters show it only after setEmptyProgramsText,
        // for example filter 2 with mustShowEmpty false returns here.
        if(filter != 1 && mustShowEmpty == false )
            return;
        setFavoriteBoxVisibility(true);
    }

    @Override
    public void nonEmptyProgramsListShown(int filter) {
        setFavoriteBoxVisibility(false);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the handler that setProgramsAdapter registered, looked up by sectionId only.
        if(sectionId != null)
            ChannelsManager.getInstance().removeHandler(sectionId);
    }
}
