/*
 * Static facade that keeps all SDK state in a BeaconDatastore and hands it to the rest of the
 * library. init(Context) must run first, because it creates the datastore and drafts provider that
 * the other static methods read; before that they fail with a NullPointerException. Building a
 * Builder then writes the Beacon ID and logging flag, login stores the visitor's identity, and the
 * attribute, token and override setters write further values. getRepositoryInstance lazily wires
 * an OkHttp client, API service and CoreApiClient into one cached BeaconRepository.
 */
package com.melvinia.beacon;

import android.content.Context;

import com.melvinia.beacon.internal.core.api.BeaconApiService;
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder;
import com.melvinia.beacon.internal.core.api.CoreApiClient;
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor;
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider;
import com.melvinia.beacon.internal.core.data.BeaconPreferences;
import com.melvinia.beacon.internal.core.model.BeaconAuthType;
import com.melvinia.beacon.internal.core.model.BeaconConfigOverrides;
import com.melvinia.beacon.internal.core.model.PreFilledForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class Beacon {

  public static final int ARTICLE_SUGGESTION_LIMIT = 5 ;
  
  private static Beacon INSTANCE;
  /**
   * Null until init(Context) assigns it, and shared by every static accessor.
   */
  private static BeaconDatastore datastore;
  private static BeaconDraftsProvider draftsProvider;
  /**
   * Created on the first getRepositoryInstance call and reused afterwards, so settings it reads,
   * such as logsEnabled, are taken only at that moment.
   */
  private static BeaconRepository repository;
  private static final int SERVER_LIMIT_OF_USER_ATTRIBUTES = 30;

  /**
   * Reached only through Builder.build. An empty ID is rejected before anything is written, while
   * a null ID fails at isEmpty with a NullPointerException.
   */
  private Beacon(Builder builder) {
    if (builder.beaconId.isEmpty()) {
      throw new SDKInitException("A Beacon ID is required to initialize the library");
    }
    initDatastoreValues(builder);
  }

  public static BeaconDatastore datastore() {
    return datastore;
  }

  public static BeaconDraftsProvider draftsProvider() { return draftsProvider; }

  public static String beaconId() {
    if (!isEnabled()) {
      throw new SDKInitException("Beacon Id must be set");
    }
    return datastore.getBeaconId();
  }

  /**
   * Enabled means the datastore holds a non-empty Beacon ID; beaconId, login and
   * getRepositoryInstance all guard on this.
   */
  public static boolean isEnabled() {
    return !datastore.getBeaconId().isEmpty();
  }

  /**
   * An empty stored e-mail means no visitor is logged in, and that is treated as an error here
   * rather than returning the empty value.
   */
  public static String email() {
    if (datastore.getEmail().isEmpty()) {
      throw new SDKInitException("user Id must be set, call Beacon.login()");
    }
    return datastore.getEmail();
  }
  
  public static String signature() {
    return datastore.getSignature();
  }

  public static Boolean docsEnabled() {
    return datastore.getDocsEnabled();
  }

  public static BeaconAuthType authType() {
    return datastore.getAuthType();
  }

  public static void init(Context appContext) {
    BeaconApiService.Factory.setSettings(appContext.getResources());
    datastore = new BeaconPreferences(appContext);
    datastore.setAppId(appContext.getPackageName());
    draftsProvider = new BeaconDraftsProvider(appContext);
  }

  public static void login(String email) {
    login(email, "");
  }

  public static void login(String email, String name) {
    if (!isEnabled()) {
      throw new SDKInitException("Beacon must be initialised, use Beacon.Builder()");
    }
    if (email == null || email.isEmpty()) {
      throw new SDKInitException("Login called with null or empty email. Call logout instead!");
    }
    // Turning null into an empty string lets the comparison below and the stored value treat a
    // missing name the same as an empty one.
    name = name == null ? "" : name;
    // A new e-mail or name is sent to the help desk (identify customer) with the next config load.
    if (!email.equals(datastore.getEmail()) || !name.equals(datastore.getName())) {
      datastore.setShouldIdentifyCustomer(true);
    }
    datastore.setName(name);
    datastore.setEmail(email);
  }

  public static void logout() {
    datastore().logout();
  }

  public static void clear() {
    datastore().clear();
  }

  public static void setFirebaseCloudMessagingToken(String token) {
    // A null or empty token throws instead of clearing the stored token. Passing the current token
    // again leaves the registered flag as it was, so no second registration is triggered.
    if (token != null && !token.isEmpty()) {
      //A new token has to be registered again
      if (!token.equals(datastore.getPushToken())) {
        datastore.setPushTokenRegistered(false);
        datastore.setPushToken(token);
      }
    } else {
      throw new SDKInitException("Firebase Token can't be null or empty");
    }
  }

  public static boolean addAttributeWithKey(String key, String value) {
    Map<String, String> currentAttributes = datastore.getUserAttributes();
    // The limit is checked before the put, so even replacing an existing key fails once 30
    // attributes are stored; with 29 stored, a new key is accepted and the map reaches 30.
    if (currentAttributes.size() < SERVER_LIMIT_OF_USER_ATTRIBUTES) {
      currentAttributes.put(key, value);
      datastore.setUserAttributes(currentAttributes);
      return true;
    }

    return false;
  }

  public static boolean removeAttributeremoveAttribute(String key) {
    Map<String, String> currentAttributes = datastore.getUserAttributes();
    // An absent key returns false without writing the map back.
    if (currentAttributes.containsKey(key)) {
      currentAttributes.remove(key);
      datastore.setUserAttributes(currentAttributes);
      return true;
    }

    return false;
  }

  public static void clearAttributes() {
    HashMap<String, String> freshMap = new HashMap<>();
    datastore.setUserAttributes(freshMap);
  }

  public static void addPreFilledForm(PreFilledForm preFilledForm) {
    datastore.setPreFilledForm(preFilledForm);
  }

  public static void setConfigOverrides(BeaconConfigOverrides configOverrides) {
    datastore().setBeaconConfigOverrides(configOverrides);
  }

  public static void setOverrideMessagingEnabled(boolean enabled) {
    datastore.setOverrideMessagingEnabled(enabled);
  }

  public static void setOverrideSuggestedArticles(List<String> articles) {
    datastore.setSuggestionArticles(articles);
  }

  public static void resetSuggestedArticlesOverrides(){
    // An empty list, rather than null, is stored to reset the override.
    datastore.setSuggestionArticles(new ArrayList<String>());
  }
  
  public static Boolean logsEnabled() {
    return datastore.getLogsEnabled();
  }

  /**
   * @return whether an existing visitor is logged in.
   */
  public static boolean isLoggedIn() {
    return !datastore.getEmail().isEmpty();
  }

  public static BeaconRepository getRepositoryInstance() {
    if (!isEnabled()) {
      throw new SDKInitException("beacon Id must be set");
    }
    // The first call builds the network stack. The OkHttp client uses the logging flag as
    // currently stored plus a DeviceIdInterceptor over the datastore; it feeds the API service,
    // which together with the datastore backs CoreApiClient and then the repository.
    if (repository == null) {
      OkHttpClient okHttpClient = new BeaconOkHttpClientBuilder()
          .withLogsEnabled(logsEnabled())
          .withDeviceIdInterceptor(new DeviceIdInterceptor(Beacon.datastore()))
          .build();
      BeaconApiService apiService = BeaconApiService.Factory.create(okHttpClient);
      CoreApiClient apiClient = new CoreApiClient(datastore, apiService);
      repository = new BeaconRepository(apiClient);
    }

    return repository;
  }

  /**
   * Called from the constructor, so each Builder.build overwrites both stored values.
   */
  private void initDatastoreValues(Builder builder) {
    datastore.setBeaconId(builder.beaconId);
    datastore.setLogsEnabled(builder.logsEnabled);
  }

  public static void contactFormReset() {
    datastore.clearContactFormDraft();
  }

  public static String version() {
    return "0.2.9";
  }

  /**
   * Defaults to an empty ID with logging off, so calling build without withBeaconId throws
   * SDKInitException.
   */
  public static final class Builder {
    private String beaconId;
    private boolean logsEnabled;

    public Builder() {
      beaconId = "";
      logsEnabled = false;
    }

    public Beacon.Builder withBeaconId(String beaconId) {
      this.beaconId = beaconId;
      return this;
    }

    public Beacon.Builder withLogsEnabled(boolean logsEnabled) {
      this.logsEnabled = logsEnabled;
      return this;
    }

    public Beacon build() {
      // Every call constructs a new Beacon and replaces INSTANCE, so the constructor's check and
      // datastore writes run each time.
      INSTANCE = new Beacon(this);
      return INSTANCE;
    }
  }

}
