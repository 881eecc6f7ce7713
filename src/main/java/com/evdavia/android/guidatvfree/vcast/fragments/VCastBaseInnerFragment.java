package com.evdavia.android.guidatvfree.vcast.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.fragments.HomeCachedFragment;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONLoader;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Inner page hosted as a child fragment of a VCastBaseFragment; the casts and proxy methods below
 * assume that parent type, so hosting it elsewhere fails with a ClassCastException.
 */
public class VCastBaseInnerFragment extends HomeCachedFragment {

    /**
     * Returns the parent base fragment
     */
    protected VCastBaseFragment getBaseFragment() {
        return (VCastBaseFragment) this.getParentFragment();
    }

    /**
     * Remove the current fragment and go back to the previous one, if any.
     */
    public boolean gotoPreviousFragment() {
        // Pops the parent's child back stack, which only holds pages added by gotoFragment;
        // returns false when there is no previous page.
        return this.getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Creates and displays the activity top bar menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.vcast_base_menu, menu);
    }

    /**
     * Handle top bar menu button click
     *
     * @param item
     * @return true if the item was handled here, otherwise the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_vcast_faq) {
            // show vcast FAQ
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://support.vcast.it/solution/categories"));
            // Opens the FAQ in an external app through ACTION_VIEW rather than inside the
            // fragment.
            this.getActivity().startActivity(intent);

            return true;
        } else if (id == R.id.action_vcast_profiles) {
            // show subscription prices page
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(VCastJSONLoader.vcastURL("prices/")));
            this.getActivity().startActivity(intent);

            return true;
        }

        // Items not handled here fall through so the host can still handle its own menu entries.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show a new fragment replacing the current one
     *
     * @param frag New fragment instance
     */
    public void gotoFragment(VCastBaseInnerFragment frag) {
        // Uses the parent's child fragment manager so the back stack stays local to the vcast
        // section and gotoPreviousFragment can pop it.
        FragmentTransaction ft = this.getParentFragment().getChildFragmentManager().beginTransaction();
        ft.replace(((VCastBaseFragment) this.getParentFragment()).getFragmentContainerResourceId(), frag, "vcast_fragment");
        // Adding to the back stack is what lets gotoPreviousFragment and the back key return to
        // this page.
        ft.addToBackStack("vcast_inner_fragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Proxy method to show an information message inside the fragment
     *
     * @param resource Resource id of the text
     */
    public void showInfo(int resource, View.OnClickListener listener) {
        this.getBaseFragment().showInfo(resource, listener);
    }

    /**
     * Proxy method to show a full-loader
     */
    public void showLoader() {
        this.getBaseFragment().showLoader();
    }

    /**
     * Proxy method to hide a full-loader
     */
    public void hideLoader() {
        ((VCastBaseFragment) this.getParentFragment()).hideLoader();
    }

    /**
     * Show a generic alert dialog
     */
    public void showModalError(int resource) {
        // Hide the loader first so the dialog is not shown over a full-screen loader.
        this.hideLoader();
        ViewUtils.showError(this.getActivity(), resource);
    }

    /**
     * Handle callback for activities called with startActivityForResult()
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("BASE INNER FRAGMENT RESULT: " + requestCode + " - " + resultCode + ", " + data);
    }

    /**
     * Perform vcast API logout and clear local vcast session
     */
    protected void doLogout() {
        // The loader is cleared by resetContent through the parent, on both outcomes.
        this.showLoader();

        // make the API call
        new VCastJSONLoader(this.getActivity(), "POST", "apiLogout", null,
                Objects.requireNonNull(this.getBaseFragment()).new VCastJSONBasicHandler() {
            @Override
            public void dataReceived(JSONObject data) {
                // Local credentials are cleared whether or not the server call succeeds, so the
                // user is always logged out locally.
                logoutOk();
            }

            @Override
            public void handleError(Exception error) {
                logoutOk();
            }

            void logoutOk() {
                VCastManager.getInstance(VCastBaseInnerFragment.this.getActivity()).clearCredentials();
                VCastBaseInnerFragment.this.resetContent();
            }
        }, JSONLoader.MODE_OBJECT).start();
    }

    /**
     * Proxy method to reset the content of the parent fragment
     */
    protected void resetContent() {
        this.getBaseFragment().resetContent();
    }

    /**
     * Zero values and null titles: this section supplies no photo loading, thumbnails or titles of
     * its own.
     */
    @Override
    protected int getLoadingPhotoResource() {
        return 0;
    }

    @Override
    protected int getThumbSize() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
