package com.selvomex.cobblemon_smartphone.api

/**
 * The apps the home screen can show: the built-in and other mods' apps, registered once, and the
 * apps of the server's datapacks, replaced at each sync and dropped on logout.
 */
object SmartphoneActionRegistry {
    private val actions = mutableListOf<SmartphoneAction>()
    private val datapackActions = mutableListOf<SmartphoneAction>()

    /** A later action with the same id replaces the earlier one. */
    fun registerAction(action: SmartphoneAction) {
        actions.removeIf { it.id == action.id }
        actions.add(action)
    }

    /**
     * Same replace-by-id rule as registerAction, applied within the datapack list only.
     */
    fun registerDatapackAction(action: SmartphoneAction) {
        datapackActions.removeIf { it.id == action.id }
        datapackActions.add(action)
    }

    fun clearDatapackActions() {
        datapackActions.clear()
    }

    /**
     * Registered apps come before datapack apps. If an id is in both lists, getActionById returns
     * the registered one.
     */
    fun getAllActions(): List<SmartphoneAction> = actions + datapackActions

    fun getEnabledActions(): List<SmartphoneAction> = getAllActions().filter { it.isEnabled() }

    fun getActionById(id: String): SmartphoneAction? = getAllActions().firstOrNull { it.id == id }
}
