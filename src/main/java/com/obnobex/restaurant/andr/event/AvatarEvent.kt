package com.obnobex.restaurant.andr.event

/**
 * Posted when a new avatar has been chosen; path is the local file of the compressed image.
 */
class AvatarEvent(val path: String?)
