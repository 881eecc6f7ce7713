/*
 * Builds a VCast session by running three GET requests strictly one after another: the account,
 * the provider storage list and the user profile. One shared inner handler receives every response
 * and uses profileLoaderIndex to tell which request it belongs to. It fills the shared session
 * object and then starts the next request. After the last step, or on a data error, the session is
 * stored in VCastManager and the caller's handler gets handleData(null); authentication failures
 * and exceptions are forwarded to the caller instead. The index starts at -1 and is never reset,
 * so each instance runs its chain through start() once.
 */
package com.evdavia.android.guidatvfree.vcast.data;

import android.content.Context;

import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.vcast.model.VCastProfile;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecordingFormat;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecordingInfo;
import com.evdavia.android.guidatvfree.vcast.model.VCastRecordingResolution;
import com.evdavia.android.guidatvfree.vcast.model.VCastSession;
import com.evdavia.android.guidatvfree.vcast.model.VCastUser;
import com.evdavia.android.guidatvfree.vcast.model.VCastUserStorage;
import com.evdavia.android.guidatvfree.vcast.utils.VCastManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCastSessionLoader {

    /**
     * Bit flags meant to be OR-ed together; REFRESH_ALL is 31, the union of the single bits 1, 2,
     * 4, 8 and 16. This class only tests refreshMode for exact equality with REFRESH_ALL, so a
     * value such as 3 behaves like any other partial mode.
     */
    public static final int REFRESH_ALL = 31; // REFRESH_USER | REFRESH_USER_STORAGES | REFRESH_AVAILABLE_STORAGES | REFRESH_RECORDING_TIME | REFRESH_PREF_LIST
    public static final int REFRESH_USER = 1;
    static final int REFRESH_USER_STORAGES = 2;
    static final int REFRESH_AVAILABLE_STORAGES = 4;
    public static final int REFRESH_RECORDING_TIME = 8;
    public static final int REFRESH_PREF_LIST = 16;
    /**
     * Equals 6, the union of the user-storage bit 2 and the available-storage bit 4.
     */
    public static final int REFRESH_STORAGES = REFRESH_USER_STORAGES | REFRESH_AVAILABLE_STORAGES;

    Context ctx;
    /**
     * Caller's handler: it receives the final handleData(null) and any authentication or exception
     * errors, but never the raw JSON.
     */
    VCastJSONHandler profileHandler;
    /**
     * The order of this list is the protocol: position 0, 1 and 2 must match the case labels in
     * VCastProfileHandler.handleData.
     */
    ArrayList<VCastJSONLoader> profileLoaders;
    /**
     * Starts at -1 so that the first loadProfile() increment yields 0, the first request.
     */
    int profileLoaderIndex = -1;
    VCastSession session = null;
    public int refreshMode;

    public VCastSessionLoader(Context ctx, VCastJSONHandler profileHandler){
        this(ctx, profileHandler, REFRESH_ALL);
    }

    public VCastSessionLoader(Context ctx, VCastJSONHandler profileHandler, int refreshMode){
        this.profileHandler = profileHandler;
        this.ctx = ctx;
        this.refreshMode = refreshMode;

        // A single handler serves all three loaders, which is why it reads profileLoaderIndex to
        // decide how to parse each response.
        VCastProfileHandler vcastProfileHandler = new VCastProfileHandler();
        profileLoaders = new ArrayList<>();
        profileLoaders.add(new VCastJSONLoader(ctx, "GET", "api/v1/me", null, vcastProfileHandler, JSONLoader.MODE_OBJECT));
        profileLoaders.add(new VCastJSONLoader(ctx, "GET", "api/v1/provider/storage", null, vcastProfileHandler, JSONLoader.MODE_ARRAY));
        profileLoaders.add(new VCastJSONLoader(ctx, "GET", "api/v1/user/profile", null, vcastProfileHandler, JSONLoader.MODE_OBJECT));
    }

    public void start(){
        // With no stored session there is nothing to update in place, so any partial mode is
        // forced to a full rebuild.
        if (VCastManager.getInstance(ctx).getSession() == null) refreshMode = REFRESH_ALL;

        System.out.println("PROFILE LOAD START");
        // Only the exact value 31 creates a fresh session; any other mode, such as REFRESH_USER
        // (1), overwrites fields of the manager's existing session object. All three requests
        // still run whatever the mode.
        if(refreshMode == REFRESH_ALL){
            session = new VCastSession();
            session.profile = new VCastProfile();
        }
        else
            session = VCastManager.getInstance(ctx).getSession();
        loadProfile();
    }

    public void stop(){

    }

    /**
     * Advances the index and starts the matching request; handleData calls this again after each
     * successful parse. For example, after step 2 is handled the index becomes 3, which equals the
     * list size, so the chain ends in profileLoaded().
     */
    void loadProfile(){
        profileLoaderIndex++;
        System.out.println("PROFILE STEP: " + profileLoaderIndex + "; " + profileLoaders.size());
        if(profileLoaderIndex < profileLoaders.size())
            profileLoaders.get(profileLoaderIndex).start();
        else
            profileLoaded();
    }

    /**
     * Publishes the session even when it carries an errorCode, so the UI can route on that code;
     * handleData(null) only signals completion.
     */
    void profileLoaded(){
        System.out.println("PROFILE LOADED");
        VCastManager.getInstance(ctx).setSession(session);
        profileHandler.handleData(null);
    }

    class VCastProfileHandler implements VCastJSONHandler{

        @Override
        public void handleAuthenticationRequired() {
            // Forwarded without publishing the session, so VCastManager keeps whatever session it
            // held before.
            VCastSessionLoader.this.profileHandler.handleAuthenticationRequired();
        }

        @Override
        public void handleData(JSONObject json) {
            System.out.println("PROFILE HANDLE STEP: " + profileLoaderIndex);
            try{
                switch(profileLoaderIndex){
                    case 0: // user
                        VCastUser user = new VCastUser();
                        user.email = json.optString("email");
                        user.enabled = true;
                        // optLong yields 0 when the field is missing, and the check leaves
                        // subscriptionExpiration unset in that case; positive values are treated
                        // as epoch milliseconds.
                        long expire = json.optLong("endProfileDate");
                        if(expire > 0)
                            user.subscriptionExpiration = new Date(expire);
                        user.subscription = json.optBoolean("premium") ? "Premium" : "Free";
                        session.profile.user = user;

                        JSONArray userStorages = json.optJSONArray("connectedProviders");
                        // A missing array is treated like an empty one: an empty list and a count
                        // of 0.
                        if(userStorages != null){
                            user.storageCount = userStorages.length();
                            session.profile.userStorages = parseStorages(userStorages, true);
                        }
                        else{
                            session.profile.userStorages = new ArrayList<>();
                            user.storageCount = 0;
                        }
                        // Zero connected storages only flags the session; the chain still
                        // continues to the next request.
                        if(user.storageCount == 0)
                            session.errorCode = VCastSession.ERROR_NO_USER_STORAGES;

                        // get recording info
                        session.profile.recordingInfo = new VCastRecordingInfo();
                        // optInt gives 0 when leftMinutes is absent.
                        session.profile.recordingInfo.recordingTime = json.optInt("leftMinutes");
                        break;

                    case 1: // available storages
                        session.profile.availableStorages = new ArrayList<>();
                        JSONArray storages = json.optJSONArray("data");
                        // hardcoded vcloud
                        storages.put("vcloud");
                        // The loop also covers the id appended just above. Each id doubles as the
                        // display name, and a storage is enabled when an entry in userStorages has
                        // the same id, so step 0 must have filled userStorages first.
                        for(int i=0; i < storages.length(); i++){
                            String sid = storages.getString(i);
                            VCastUserStorage st = new VCastUserStorage(sid, sid);

                            // connected storages (check to set state)
                            if(session.profile.userStorages != null)
                                for(int j=0; j < session.profile.userStorages.size(); j++)
                                    if(session.profile.userStorages.get(j).id.compareTo(sid) == 0)
                                        st.enabled = true;

                            session.profile.availableStorages.add(st);
                            // The map is keyed by id: a duplicate id replaces the earlier map
                            // entry but appears twice in the list.
                            session.profile.storageMap.put(sid, st);
                        }
                        break;

                    case 2: // user profile
                        // Writes into the user built in step 0 (or the stored session's user in
                        // partial modes), so this step depends on that object existing.
                        session.profile.user.parallelRecordings = json.optBoolean("concurrentRec");
                        session.profile.user.recurringRecordings = json.optBoolean("scheduledRec");

                        JSONArray res = json.optJSONArray("allowedResolution");
                        if(res != null){
                            ArrayList<VCastRecordingResolution> resList = new ArrayList<VCastRecordingResolution>();
                            for(int i=0; i < res.length(); i++){
                                // Each resolution's numeric id is simply its position in the
                                // server array; the same holds for formats below.
                                VCastRecordingResolution resolution = new VCastRecordingResolution(i, res.getString(i));
                                resList.add(resolution);
                            }
                            session.profile.recResolutions = resList;
                        }

                        JSONArray fmt = json.optJSONArray("allowedFormat");
                        if(fmt != null){
                            ArrayList<VCastRecordingFormat> fmtList = new ArrayList<VCastRecordingFormat>();
                            for(int i=0; i < fmt.length(); i++){
                                VCastRecordingFormat format = new VCastRecordingFormat(i, fmt.getString(i));
                                fmtList.add(format);
                            }
                            session.profile.recFormats = fmtList;
                        }
                        break;
                }
                // Reached only when parsing succeeded; any exception above skips this, so the
                // chain stops there.
                loadProfile();
            }
            catch(Exception e){
                e.printStackTrace();
                // A parse failure goes to the caller as status 0 with null JSON, and the session
                // is not published.
                VCastSessionLoader.this.profileHandler.handleDataError(0, null);
            }
        }

        @Override
        public void handleDataError(int statusCode, JSONObject json) {
            // A 409 on the first request (the user endpoint) is recorded as ERROR_MUST_CONFIRM_EMAIL;
            // any other data error that has not already set a code becomes ERROR_UNKNOWN.
            if (profileLoaderIndex == 0 && statusCode == 409)
                session.errorCode = VCastSession.ERROR_MUST_CONFIRM_EMAIL;
            // A code set earlier, such as ERROR_NO_USER_STORAGES from step 0, is kept rather than
            // overwritten.
            if (session.errorCode == 0)
                session.errorCode = VCastSession.ERROR_UNKNOWN;
            // Ends the chain early: the remaining requests are not started.
            profileLoaded();
        }

        @Override
        public void handleError(Exception e) {
            System.out.println("PROFILE ERROR");
            e.printStackTrace();
            VCastSessionLoader.this.profileHandler.handleError(e);
        }

        @Override
        public void handleRedirect(String location) {
        }

        /**
         * Reads each object's provider field as both id and name. If any element fails to parse,
         * the loop stops and returns the entries read so far.
         */
        private ArrayList<VCastUserStorage> parseStorages(JSONArray j, boolean enabled){
            ArrayList<VCastUserStorage> list = new ArrayList<>();
            try{
                for(int i=0; i < j.length(); i++){
                    JSONObject o = j.getJSONObject(i);
                    VCastUserStorage storage = new VCastUserStorage();
                    storage.id = o.getString("provider");
                    storage.name = o.getString("provider");
                    storage.enabled = true;
                    list.add(storage);
                }
            }
            catch(Exception e){}
            return list;
        }
    }
}
