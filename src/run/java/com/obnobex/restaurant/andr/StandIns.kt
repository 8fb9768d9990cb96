package com.obnobex.restaurant.andr

import standin.server.StandInServer
import java.net.URI

/** Starts the backend stand-in (stubs/server) in this process, on the address the app's base-URL setting names. */
object StandIns {
    fun start() {
        val base = URI(System.getProperty("restaurant.api.base", "http://127.0.0.1:8089/"))
        StandInServer.start(if (base.port > 0) base.port else 80)
    }

    fun stop() = StandInServer.stop()
}
