/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the SDK's saved
 * settings (work mode, the emulator-check configuration the server sends), kept in its database.
 */
package com.tencent.assistant;

import com.alibaba.fastjson.JSON;
import com.tencent.assistant.db.table.DbTableTwo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SimulatorInfoConfig;

public class ConfigManager {
    private static final String KEY_MODE = "mode";
    private static final String KEY_SIMULATOR = "simulator_info_config";
    private static ConfigManager instance;
    private SimulatorInfoConfig simulatorInfoConfig;
    private Integer mode;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public synchronized int getMode() {
        if (mode == null) {
            String saved = DbTableTwo.get(KEY_MODE);
            mode = saved == null ? 0 : Integer.parseInt(saved);
        }
        return mode;
    }

    public synchronized void saveMode(int mode) {
        this.mode = mode;
        DbTableTwo.put(KEY_MODE, String.valueOf(mode));
    }

    /** Null until the server has sent one. */
    public synchronized SimulatorInfoConfig getSimulatorInfoConfig() {
        if (simulatorInfoConfig == null) {
            String saved = DbTableTwo.get(KEY_SIMULATOR);
            if (saved != null) {
                simulatorInfoConfig = JSON.parseObject(saved, SimulatorInfoConfig.class);
            }
        }
        return simulatorInfoConfig;
    }

    public synchronized void saveSimulatorInfoConfig(SimulatorInfoConfig config) {
        simulatorInfoConfig = config;
        DbTableTwo.put(KEY_SIMULATOR, JSON.toJSONString(config));
    }
}
