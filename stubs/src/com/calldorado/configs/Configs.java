// Stand-in for the Calldorado SDK's configs: the client's and the server's after-call settings,
// the settings revisions (local and last synced), and the ad config.
package com.calldorado.configs;

import com.calldorado.ui.settings.data_models.Setting;

public class Configs {
    private final ClientConfig clientConfig = new ClientConfig();
    private final ServerConfig serverConfig = new ServerConfig();
    private final SettingsConfig settingsConfig = new SettingsConfig();

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public SettingsConfig getSettingsConfig() {
        return settingsConfig;
    }

    public static class ClientConfig {
        private Setting clientSetting = new Setting(true, true, true, true, true, true, true, true, true, true);

        public Setting getClientSetting() {
            return clientSetting;
        }

        public void setClientSetting(Setting clientSetting) {
            this.clientSetting = clientSetting;
        }
    }

    public static class ServerConfig {
        private Setting serverSetting = new Setting(true, true, true, true, true, true, true, true, true, true);

        public Setting getServerSetting() {
            return serverSetting;
        }

        public void setServerSetting(Setting serverSetting) {
            this.serverSetting = serverSetting;
        }
    }

    public static class SettingsConfig {
        private int localSettingsRevision;
        private int syncedSettingsRevision;

        public int getLocalSettingsRevision() {
            return localSettingsRevision;
        }

        public void setLocalSettingsRevision(int localSettingsRevision) {
            this.localSettingsRevision = localSettingsRevision;
        }

        public int getSyncedSettingsRevision() {
            return syncedSettingsRevision;
        }

        public void setSyncedSettingsRevision(int syncedSettingsRevision) {
            this.syncedSettingsRevision = syncedSettingsRevision;
        }
    }

    public static class AdConfig {
    }
}
