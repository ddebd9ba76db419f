/*
 * Builds a JSON fragment under the name googleAdvertisingId from a settable advertising identifier
 * and its tracking flag, filling it only when the injected device identifier config enables it and
 * otherwise returning an empty object.
 */
package galnofen.android.impl.vars;

import galnofen.android.impl.services.DeviceIdentifierConfig;

import org.json.JSONObject;

public class GoogleAdvertisingIDModvarsProducer extends ModvarsProducer {

  private String advertisingId;
  /**
   * Defaults to false, so produce reports tracking as allowed before any setter call.
   */
  private Boolean limitedAdTrackingEnabled = false;

  private final DeviceIdentifierConfig deviceIdentifierConfig;

  public GoogleAdvertisingIDModvarsProducer(DeviceIdentifierConfig deviceIdentifierConfig) {
    this.deviceIdentifierConfig = deviceIdentifierConfig;
  }

  @Override
  protected String getName() {
    return "googleAdvertisingId";
  }

  public void setAdvertisingId(String advertisingId) {
    this.advertisingId = advertisingId;
  }

  public void setLimitedAdTrackingEnabled(Boolean limitedAdTrackingEnabled) {
    this.limitedAdTrackingEnabled = limitedAdTrackingEnabled;
  }

  @Override
  protected JSONObject produce()
      throws Exception {
    JSONObject json = new JSONObject();
    if (deviceIdentifierConfig.shouldEnableGoogleAdvertiserId()) {
      json.put("googleAdvId", advertisingId);
      json.put("advId", advertisingId);
      // Inverts the limit flag, so a limited value of true yields googleAdvIdTrack false.
      json.put("googleAdvIdTrack", !limitedAdTrackingEnabled);
    }
    return json;
  }

}
