/*
 * Base screen for the VCast section: a fixed layout holds a loader, an info panel and a container
 * for one child fragment. resetContent() picks that child from VCastManager's login and session
 * state. The child is placed under the tag vcast_fragment and replaced only when its class
 * differs. A browser login started by startFbLogin returns through onActivityResult, which stores
 * the session id and defers resetSession() until onResume. VCastJSONBasicHandler gives subclasses
 * default reactions to request failures, clearing credentials when authentication is lost.
 */
package com.evdavia.android.guidatvfree.vcast.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.fragments.HomeFragment;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.vcast.data.VCastJSONHandler;
import com.evdavia.android.guidatvfree.vcast.model.VCastSession;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.io.IOException;

import org.json.JSONObject;

public abstract class VCastBaseFragment extends HomeFragment {

    /**
     * Set when a browser login returns, and consumed in onResume so the session rebuild happens
     * once the fragment is active again.
     */
    boolean resetSessionOnResume = false;

    protected abstract Fragment createContentFragment();

    protected int getFragmentContainerResourceId(){
        return R.id.vcast_fragment_container;
    }

    protected void hideLoader(){
        if(getView() != null)
            getView().findViewById(R.id.vcast_main_loader).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("BASE FRAGMENT RESULT: " + requestCode + " - " + resultCode + ", " + data);
        // 100 is the request code passed by startFbLogin.
        if(requestCode == 100 && data != null){
            System.out.println("Result: " + resultCode);
            String resUrl = data.getStringExtra("url");
            if(resUrl != null){
                int pos = resUrl.indexOf("sessionId=");
                if(pos >= 0){
                    resUrl = resUrl.substring(pos + 10);
                    // Only the session id is stored; username, password and remember-me value are
                    // passed as null.
                    VCastManager.getInstance(getActivity()).setCredentials(null, null, resUrl, null);
                    resetSessionOnResume = true;
                }
            }
        }
    }

    /**
     * 0 means the subclass adds no extra layout inside the base content.
     */
    protected int getContentResourceId(){
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.vcast_base_content, container, false);
        if (getContentResourceId() != 0)
            inflater.inflate(getContentResourceId(), (ViewGroup) rootView, true);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        if(resetSessionOnResume){
            resetSessionOnResume = false;
            resetSession();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs every time the view is recreated, so the child shown always reflects the current
        // manager state.
        resetContent();
    }

    protected void resetContent(){
        hideLoader();

        getView().findViewById(R.id.vcast_base_info_panel).setVisibility(View.GONE);
        getView().findViewById(R.id.vcast_fragment_container).setVisibility(View.VISIBLE);

        VCastManager m = VCastManager.getInstance(getActivity());

        Fragment f = null;

        // Empties the whole child back stack before choosing a new child.
        if(this.getChildFragmentManager().getBackStackEntryCount() >= 0)
            this.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        System.out.println("VCast: " + (m.getSessionId() != null) + ", " + m.isLoggedIn());
        // Decision order: logged in shows content; a session error picks a dedicated screen or a
        // modal; a session id without a usable session starts profile loading; anything else shows
        // the logged-out menu.
        if(m.isLoggedIn()){
            f = this.createContentFragment();
        }
        else if(m.getSession() != null && m.getSession().errorCode != 0){
            switch (m.getSession().errorCode){
                case VCastSession.ERROR_MUST_CONFIRM_EMAIL:
                    f = new VCastConfirmEmailFragment();
                    break;

                case VCastSession.ERROR_NO_USER_STORAGES:
                    f = new VCastNoUserStoragesFragment();
                    break;

                // Leaves f null, so the current child stays in place and only the error is shown.
                default:
                    showModalError(R.string.vcast_error_authentication);
                    break;
            }
        }
        else if(m.getSessionId() != null){ // logged, load profile
            showLoader();
            f = new VCastProfileLoaderFragment();
        }
        else
            f = new VCastUnloggedMenuFragment();

        Fragment actualF = getChildFragmentManager().findFragmentByTag("vcast_fragment");

        System.out.println("FRAGS: " + actualF + ", " + f);
        // Same class means the existing instance is kept, avoiding a restart of its loading; the
        // pending transaction is then run at once so the tag lookup sees it.
        if(f != null && (actualF == null || f.getClass() != actualF.getClass())) {
            getChildFragmentManager().beginTransaction().replace(getFragmentContainerResourceId(), f, "vcast_fragment").commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }

        // The options menu is only offered in the logged-in state.
        setHasOptionsMenu(m.isLoggedIn());
    }

    /**
     * Dropping the session makes resetContent fall through to the profile loader if a session id
     * is still stored.
     */
    protected void resetSession(){
        VCastManager.getInstance(getActivity()).setSession(null);
        resetContent();
    }

    public abstract class VCastJSONBasicHandler implements VCastJSONHandler{

        @Override
        public void handleAuthenticationRequired() {
            System.out.println("BASE AUTH REQUIRED");
            showModalError(R.string.vcast_error_authentication);
            // Credentials are cleared before resetSession so the reset runs against the emptied
            // credentials.
            VCastManager.getInstance(getActivity()).clearCredentials();
            resetSession();
        }

        @Override
        public void handleData(JSONObject json) {
            System.out.println("DATA RECEIVED");
            dataReceived(json);
        }

        public abstract void dataReceived(JSONObject json);

        @Override
        public void handleDataError(int statusCode, JSONObject json) {
            System.out.println("ERR: " + statusCode + ", " + json);
            // A server message is shown verbatim; otherwise the text comes from
            // errorForStatusCode.
            if(json.isNull("message")){
                showModalError(errorForStatusCode(statusCode));
            }
            else{
                hideLoader();
                ViewUtils.showError(getActivity(), json.optString("message"));
            }
        }

        @Override
        public void handleError(Exception e) {
            // IOException maps to the network message; any other exception maps to the data
            // message.
            if(e instanceof IOException)
                showModalError(R.string.vcast_error_network);
            else
                showModalError(R.string.vcast_error_data);
        }

        @Override
        public void handleRedirect(String location) {
        }

        /**
         * Hook for subclasses; by default every status code maps to the same data error string.
         */
        protected int errorForStatusCode(int statusCode){
            return R.string.vcast_error_data;
        }
    }

    /**
     * Swaps the child container for the info panel; the button is hidden when listener is null.
     */
    protected void showInfo(int messageId, View.OnClickListener listener){
        hideLoader();

        getView().findViewById(R.id.vcast_fragment_container).setVisibility(View.GONE);
        getView().findViewById(R.id.vcast_base_info_panel).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.vcast_base_info_text)).setText(messageId);
        Button buttonView = getView().findViewById(R.id.vcast_base_info_button);
        buttonView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        buttonView.setOnClickListener(listener);
    }

    protected void showLoader(){
        if(getView() != null)
            getView().findViewById(R.id.vcast_main_loader).setVisibility(View.VISIBLE);
    }

    protected void showModalError(int errCode){
        hideLoader();
        ViewUtils.showError(getActivity(), errCode);
    }

    /**
     * The browser is told to report back for the vcast URL scheme, and the result arrives in
     * onActivityResult under request code 100.
     */
    protected void startFbLogin(String url){
        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
        i.putExtra("url", url);
        i.putExtra("urlSchemeForResult", "vcast");
        startActivityForResult(i, 100);
    }
}
