package com.selvomex.cobblemon_smartphone.api

/**
 * Registry used by Smartphone Links. Link rules are kept in registration order.
 */
object SmartphoneStorageLinkRegistry {
    private val links = mutableListOf<SmartphoneStorageLink>()

    fun register(link: SmartphoneStorageLink) {
        links.add(link)
    }

    /**
     * Returns the live backing list, so later registrations show up in a list already handed out.
     */
    fun getAll(): List<SmartphoneStorageLink> = links
}
