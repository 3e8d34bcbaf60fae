/*
 * Registers the device with a remote push service and keeps its per-category notification
 * preferences in sync with it. init does nothing on feature phones or when the app config has no
 * push config. Otherwise it hands GcmUtil a provider that supplies the sender id and, for a
 * registration id not yet persisted, posts the user record and then an initial preference set
 * built from config defaults. updatePrefs turns a PushPreferences into a request, and
 * getPushPreferences rebuilds one from the server's reply. Both read the shared push config and
 * identify the device by package name and GcmUtil's device id.
 */
package com.miritix.push;

import android.app.Activity;

import com.miritix.Callback;
import com.miritix.StringUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.miritix.ui.services.AppService;

import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.ArrayList;

public class PushManager extends AppService {

    public static final String PREF_PUSH_PREFS = "pushprefs.prefcache";
    /**
     * Sent as the version path segment of every PushService call, so all three endpoints are
     * addressed under the same API version.
     */
    public static final String PUSH_VERSION = "3_0";
    /**
     * Preference key for the last registration id the server accepted. It is written only in the
     * success callback, so a failed upload leaves the old value and the same id is sent again the
     * next time onRegistered sees it.
     */
    private static final String PREF_REGID = "pushmanager.regid";
    /**
     * Resolved once, when the class is initialised, from a string resource.
     */
    private static final String PUSH_SERVICE_URL = App.string(com.miritix.ui.R.string.pushServiceUrl);

    /**
     * Obtains a PushService client for the configured URL through the inherited restService
     * helper; every network call in this class goes through it.
     */
    public static PushService pushService() {
        return restService(PUSH_SERVICE_URL, PushService.class);
    }

    public static void init(Activity context) {
        if (App.isFeaturePhone()) {
            App.log().debug(PushManager.class, "Push Notifications disabled on feture phones");
        } else {
            if (CmsApp.config().getPushConfig() == null) {
                App.log().debug(PushManager.class, "NO Push Config so push notifications arent supported");
            } else {
                App.log().debug(PushManager.class, "SenderId: %s", CmsApp.config().getPushConfig().getGcmSenderId());
                // The provider's callbacks hold the whole registration flow: onRegistered filters
                // out ids already persisted, persist uploads the user, and only after that
                // succeeds are the id stored and the initial preferences sent.
                GcmUtil.init(context, new GcmUtil.GcmProvider() {
                    @Override
                    public void persist(final String regid, final String deviceId) {
                        App.log().debug(PushManager.class, "persist: regId:%s deviceId:%s", regid, deviceId);

                        // The user must exist on the server before preferences for its device id
                        // are posted, which is why updatePrefs is called from inside success
                        // rather than alongside this call.
                        pushService().createOrUpdateUser(PUSH_VERSION,
                                new CreateOrUpdateUserRequest(deviceId, App.packageName(), regid, CmsApp.config().getPushConfig().isEnabled()),
                                new retrofit.Callback<Void>() {
                                    @Override
                                    public void success(Void aVoid, Response response) {
                                        App.log().debug(PushManager.class, "Persisted successfully");
                                        App.prefs().set(PREF_REGID, regid);


                                        // initial persist of prefs
                                        PushPreferences prefs = new PushPreferences(CmsApp.config().getPushConfig().getPreferences(), null);
                                        // The preferences keep their enabled flags from the
                                        // config, and the frequency is null, so updatePrefs falls
                                        // back to the config's default frequency.
                                        updatePrefs(prefs, new com.miritix.Callback<Void>() {
                                            @Override
                                            public void onResult(Void value) {
                                                App.log().debug(PushManager.class, "persisted initial prefs");
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                App.log().debug(PushManager.class, "failed to persist initial prefs");
                                                App.log().error(PushManager.class, e);
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        error.printStackTrace();
                                        App.log().error(PushManager.class, "FAILED TO PERSIST TO PUSHSERVICE REGISTER: %s", error.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onRegistered(String regid, String deviceId) {
                        App.log().debug(PushManager.class, "onRegistered: regId:%s deviceId:%s", regid, deviceId);
                        // Skips both network calls when the id equals the last persisted one, so
                        // repeated registrations with an unchanged id cost nothing.
                        if (!regid.equals(App.prefs().get(PREF_REGID, ""))) {
                            persist(regid, deviceId);
                        }
                    }

                    @Override
                    public void onFailedToRegister(String reason) {
                        App.log().debug(PushService.class, "FAILED TO REGISTER: %s", reason);
                    }

                    @Override
                    public String getSenderId() {
                        return CmsApp.config().getPushConfig().getGcmSenderId();
                    }
                });
            }
        }
    }


    /**
     * Flattens prefs into a request. For example, with a (enabled), b (disabled) and breaking-news
     * entry bn (enabled), breakingNews is 1, categories is [a], and the frequency is prefs'
     * frequency id or the config default. callback may be null: success is then silent and failure
     * is only logged.
     */
    public static void updatePrefs(PushPreferences prefs, final com.miritix.Callback<Void> callback) {
        CreateOrUpdatePreferenceRequest pushPreferenceRequest = new CreateOrUpdatePreferenceRequest();

        pushPreferenceRequest.setUserActive(CmsApp.config().getPushConfig().isEnabled());
        final PushPreference bn = prefs.getBreakingNews();
        pushPreferenceRequest.setBreakingNews(bn != null && bn.isEnabled() ? 1 : 0);

        ArrayList<String> categories = new ArrayList<>();
        for (PushPreference p : prefs.getPreferences()) {
            // Breaking news is sent as its own flag, so it is kept out of the category list even
            // when enabled.
            if (bn != null && p.getId().equals(bn.getId())) {
                continue;
            }

            if (p.isEnabled()) {
                categories.add(p.getId());
            }
        }

        pushPreferenceRequest.setCategories(categories);
        PushFrequency f = prefs.getFrequency();
        if(f != null) {
            pushPreferenceRequest.setFrequency(f.getId());
        } else {
            pushPreferenceRequest.setFrequency(CmsApp.config().getPushConfig().getDefaultFrequency());
        }
        // The time block is always sent as null, whatever prefs.getTimeBlock() holds.
        pushPreferenceRequest.setTimeblock(null);
        pushService().createOrUpdatePreferences(PUSH_VERSION, App.packageName(), GcmUtil.getDeviceId(App.instance()), pushPreferenceRequest, new retrofit.Callback<Void>() {
            @Override
            public void success(final Void aVoid, Response response) {
                if (callback != null) {
                    // Both outcomes are posted to the UI thread, so callers can update views
                    // directly in onResult or onError.
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(aVoid);
                        }
                    });
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (callback != null) {
                    Ui.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                } else {
                    App.log().error(PushManager.class, error);
                }
            }
        });
    }

    /**
     * The server reply is turned into PushPreferences by the adapter's cast. Only preferences
     * listed in the config survive, because the result starts from the config's list and category
     * ids the config doesn't know are ignored.
     */
    public static void getPushPreferences(final com.miritix.Callback<PushPreferences> callback) {
        pushService().getUserPreferences(PUSH_VERSION, App.packageName(), GcmUtil.getDeviceId(App.instance()),
                new Request<>(new CallbackAdapter<PreferenceResponse, PushPreferences>(callback) {
                    @Override
                    protected PushPreferences cast(PreferenceResponse result) {
                        PushPreferences prefs = new PushPreferences(CmsApp.config().getPushConfig().getPreferences(), null);

                        // setFrequency only matches ids of configured frequencies, so an unknown
                        // id leaves the frequency null and the next step applies the default.
                        if(StringUtils.isNotEmpty(result.getFrequency())) {
                            prefs.setFrequency(result.getFrequency());
                        }

                        if(prefs.getFrequency() == null) {
                            prefs.setFrequency(CmsApp.config().getPushConfig().getDefaultFrequency());
                        }

                        // Every entry, breaking news included, is enabled exactly when its id is
                        // in the returned categories. Breaking news is never sent as a category,
                        // so the next step overwrites it with the response's separate flag.
                        for (PushPreference p : prefs.preferences) {
                            p.setEnabled(result.getCategories().contains(p.getId()));
                        }

                        PushPreference bn = prefs.getBreakingNews();
                        if (bn != null) {
                            bn.setEnabled(result.getBreakingNews());
                        }
                        return prefs;
                    }
                }));
    }
}
