/*
 * Shows a list of TV genres in a CategorieLoadingView, which serves as the fragment's whole view.
 * The list comes either from the "genres" argument given to newInstance or, when that is absent,
 * from XML that CategorieLoader downloads from the program-types URL and parses. Both paths store
 * the list in the shared categorie field and then tell CategorieAdapter to redraw. Tapping a genre
 * that has subgenres opens ProgramTypesActivity with those subgenres. Any other genre opens
 * FullGenreActivity. Loading starts from onViewCreated, so onCreateView must have set fragmentView
 * first.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdavia.android.guidatvfree.BaseToolbarActivity;
import com.evdavia.android.guidatvfree.FullGenreActivity;
import com.evdavia.android.guidatvfree.ProgramTypesActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.DataLoader;
import com.evdavia.android.guidatvfree.data.IDataLoaderHandler;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvGenre;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProgramTypesFragment extends HomeFragment {

	DataLoader loader = null;
	CategorieLoadingView fragmentView = null;
	ArrayList<TvGenre> categorie = null;

	/**
	 * The genres go into the arguments bundle, so a re-created fragment shows the same list
	 * without downloading it.
	 */
	public static ProgramTypesFragment newInstance(ArrayList<TvGenre> genres) {
		ProgramTypesFragment f = new ProgramTypesFragment();
		f.setArguments(ParcelUtils.createBundleWithParcel("genres", genres));
		return f;
	}

	@Override
	public String getTitle() {
		return "Categorie";
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return fragmentView = new CategorieLoadingView(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fragmentView.startLoading();
	}

	class CategorieAdapter extends BaseAdapter {

		/**
		 * Before any data arrives categorie is null and the list is empty. So getItem and getView
		 * are only reached once a list is set.
		 */
		@Override
		public int getCount() {
			if (categorie != null)
				return categorie.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return categorie.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			TvGenre curCat = categorie.get(position);
			// Recycled rows are reused, and only the label text is rebound for the new position.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				v = inflater.inflate(R.layout.listitem_text, arg2, false);
			}
			((TextView)v.findViewById(R.id.listitem_label)).setText(curCat.name);
			return v;
		}

	}

	class CategorieLoadingView extends BaseLoadingView implements IDataLoaderHandler {

		public CategorieLoadingView(Context context) {
			super(context);
			((BaseToolbarActivity)getActivity()).showChat((ListView) getContentView());
		}

		@Override
		public View buildContentView(Context context, Object rawData) {
			ListView listView = ViewUtils.buildBaseListView(context);

			listView.setAdapter(new CategorieAdapter());

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// check selected type
					TvGenre g = categorie.get(position);
					// Genres with subgenres open another genre list with their subgenres. Leaf
					// genres open the full genre screen.
					if (g.subgenres != null && g.subgenres.size() > 0) {
						Intent intent = new Intent(getActivity(), ProgramTypesActivity.class);
						ParcelUtils.setParcelable(intent, "genres", g.subgenres);
						getActivity().startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), FullGenreActivity.class);
						ParcelUtils.setParcelable(intent, "genre", g);
						getActivity().startActivity(intent);
					}
				}

			});

			return listView;
		}

		@Override
		public void dataLoaded(DataLoader sender) {
			// The parsed list is read from the loader that reported, then the spinner is hidden
			// and the existing adapter redraws from categorie.
			categorie = ((CategorieLoader)sender).data;
			hideLoader();
			((BaseAdapter)((ListView)getContentView()).getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void dataError(DataLoader sender, Exception exception) {
			exception.printStackTrace();
			showError(R.string.error_network);
		}

		@Override
		public void retryButtonClicked() {
			startLoading();
		}

		@Override
		public void startLoading() {
			// genres passed as arguments are shown without loading
			if (getArguments() != null && getArguments().containsKey("genres")) {
				hideLoader();
				categorie = (ArrayList<TvGenre>) ParcelUtils.getParcelable(getArguments(), "genres");
				((BaseAdapter)((ListView)getContentView()).getAdapter()).notifyDataSetChanged();
				return;
			}
			showLoader();
			// Any earlier loader is stopped before it is replaced, e.g. when retry is pressed
			// during a load.
			if (loader != null)
				loader.stop();
			loader = new CategorieLoader(getActivity());
			loader.start(this);
		}

	}

	static class CategorieLoader extends DataLoader {

		ArrayList<TvGenre> data = null;

		public CategorieLoader(Context context) {
			super(UrlFactory.getProgramTypesURL());
		}

		@Override
		protected void parseData(byte[] data) throws Exception {
			this.data = new ArrayList<TvGenre>();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(new String(data)));
			int eventType = xpp.getEventType();

			TvGenre currentGenre = null;
			TvGenre parentGenre = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().compareTo("type") == 0) {
						currentGenre = new TvGenre();
						currentGenre.id = xpp.getAttributeValue(null, "id");
						currentGenre.name = xpp.getAttributeValue(null, "name");
						this.data.add(currentGenre);
						if (parentGenre != null) {
							parentGenre.addSubgenre(currentGenre);
						}
					} else if (xpp.getName().compareTo("subgenres") == 0) {
						// The genre opened most recently becomes the parent for the type elements
						// inside this subgenres block.
						parentGenre = currentGenre;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Leaving a subgenres block moves parentGenre to that genre's parentGenre
					// field, so nested levels unwind one at a time. At the top level it stays
					// null.
					if (xpp.getName().compareTo("subgenres") == 0) {
						if (parentGenre != null)
							parentGenre = parentGenre.parentGenre;
					}
				}

				eventType = xpp.next();
			}
		}

	}

}
