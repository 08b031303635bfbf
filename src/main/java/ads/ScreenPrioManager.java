/*
 * Keeps one ScreenPrio in memory, backed by a JSON string in the "calldorado.screenPrio"
 * preferences, and builds the effective user Setting from the client and server configs. Reads and
 * writes of the cached ScreenPrio go through a single lock, and the stored object is loaded lazily
 * on the first read.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.settings.data_models.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenPrioManager {
  private static final String TAG = "l3C";
  private Context context = null;
  private ScreenPrio screenPrio = null;
  private Object lock = new Object();

  public String getScreenPrioId() {
    if (getScreenPrio() != null) {
      return getScreenPrio().getId();
    }

    // With no stored ScreenPrio, the id falls back to "0".
    return "0";
  }

  public ScreenPrioManager(Context context) {
    this.context = context;
  }

  public Setting getMergedSetting() {
    Setting clientSetting = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getClientSetting();

    // When the locally edited revision differs from the synced one, the client's settings are
    // returned whole. Otherwise the call-screen flags come from the server, and location,
    // tutorials and notifications come from the client.
    if (CalldoradoApplication.getInstance(context).getConfigs().getSettingsConfig().getLocalSettingsRevision() != CalldoradoApplication.getInstance(context).getConfigs().getSettingsConfig().getSyncedSettingsRevision()) {
      Logger.debug(TAG, "Settings were changed while offline -Using client settings");
      return clientSetting;
    }
    else {

      Setting serverSetting = CalldoradoApplication.getInstance(context).getConfigs().getServerConfig().getServerSetting();
      Setting actualSetting = new Setting(
          serverSetting.isNoAnswer(),
          serverSetting.isNoAnswerInContacts(),
          serverSetting.isMissedCall(),
          serverSetting.isMissedCallInContacts(),
          serverSetting.isCompletedCall(),
          serverSetting.isCompletedCallInContacts(),
          serverSetting.isUnknownCaller(),
          clientSetting.isLocationEnabled(),
          clientSetting.isTutorialsEnabled(),
          clientSetting.isNotificationsEnabled()
      );

      Logger.debug(TAG, "clientSetting = " + clientSetting.toString());
      Logger.debug(TAG, "serverSetting = " + serverSetting.toString());
      Logger.debug(TAG, "actualSetting = " + actualSetting.toString());

      return actualSetting;
    }
  }


  public ScreenPrio getScreenPrio() {
    synchronized (lock) {
      if (screenPrio == null) {

        try {
          SharedPreferences prefs= context.getSharedPreferences("calldorado.screenPrio", Context.MODE_PRIVATE);
          String js = prefs.getString("screenPrio", "");

          // An empty string is how setScreenPrio records null. Malformed JSON leaves the field
          // null, so the load is tried again on the next call.
          if (js != null && !js.isEmpty()) {
            JSONObject json = new JSONObject(js);
            screenPrio = ScreenPrio.fromJson(json);
          }

        } catch (JSONException e) {
          e.printStackTrace();
          screenPrio = null;
        }
      }
    }


    return screenPrio;
  }

  public void setScreenPrio(ScreenPrio screenPrio) {
    synchronized (lock) {
      this.screenPrio = screenPrio;
      SharedPreferences prefs = context.getSharedPreferences(
          "calldorado.screenPrio", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      if(this.screenPrio != null) {
        editor.putString("screenPrio", String.valueOf(ScreenPrio.toJson(screenPrio)));
      }
      else {
        editor.putString("screenPrio", "");
      }
      // commit writes synchronously, so the value is on disk before the lock is released.
      editor.commit();
    }
  }
}
