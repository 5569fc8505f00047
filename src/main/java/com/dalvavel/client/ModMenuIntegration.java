/*
 * Gives Mod Menu a factory that builds a DalvaVelConfigScreen for the supplied parent screen,
 * using the config manager from DalvaVelClient.
 */
package com.dalvavel.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Bridges com.dalvavel.client.DalvaVelConfigScreen with Mod Menu.
 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new DalvaVelConfigScreen(
                parent, DalvaVelClient.getConfigManager());
    }
}
